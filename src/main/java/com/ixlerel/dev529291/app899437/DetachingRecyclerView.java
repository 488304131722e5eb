/*
 * A RecyclerView that, once detached from its window, swaps in a null adapter and removes and
 * recycles its current item views, so the list lets go of its adapter whenever it leaves the
 * screen.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }
    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        swapAdapter(null, true); // detach the adapter when we disappear
    }
}
