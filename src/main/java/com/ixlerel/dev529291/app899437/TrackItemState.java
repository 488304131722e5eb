package com.ixlerel.dev529291.app899437;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * Observable state of a track item: the listeners its click and long click are handed to.
 */
public class TrackItemState extends BaseObservable {

    public interface OnItemClickListener {
        void onItemClick(View view, ItemData data);
    }

    public interface OnItemLongClickListener {
        /** Returns whether the long click was handled. */
        boolean onLongClick();
    }

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
}
