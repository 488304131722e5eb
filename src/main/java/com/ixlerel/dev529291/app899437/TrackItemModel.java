/*
 * Adds a title and an icon resource to the item's listener state, with a helper that sets an icon
 * on an image view.
 */
package com.ixlerel.dev529291.app899437;

/**
 * A track item's title and icon; a change is announced with notifyPropertyChanged(0).
 */
public class TrackItemModel extends TrackItemState {

    public String title;
    /** Drawable resource id of the icon; 0 shows none. */
    public int icon;

    public static void applyIcon(TintableImageView view, int icon) {
        view.setImageResource(icon);
    }
}
