/*
 * ImageView that has only the constructor a layout inflater uses, so it can be declared in XML
 * with its attributes.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a track item's icon; a layout tints it with android:tint.
 */
public class TintableImageView extends ImageView {

    /**
     * LayoutInflater calls this two-argument constructor when it builds the view from XML.
     */
    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
