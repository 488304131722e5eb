/*
 * Static helpers that read the screen orientation, a dimension, and colours or resource ids from
 * theme attributes. Each attribute read goes through a one-entry TypedArray that is recycled
 * before returning.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean isLandscape(Context context) {
        // Square screens and an undefined orientation count as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the width in pixels that a grid's columns share at its default span count.
     */
    public static int getReferenceWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.reference_width);
    }

    /** The colour a theme attribute gives, or 0 when the theme has none. */
    public static int getAttrColor(Context context, int attr) {
        // The fallback 0 is also the transparent colour, so a caller cannot tell a missing
        // attribute from a transparent one.
        return getColor(context, attr, 0);
    }

    /** The resource a theme attribute refers to, or 0 when the theme has none. */
    public static int getAttrResourceId(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Index 0 is the only attribute requested.
            return values.getResourceId(0, 0);
        } finally {
            // Recycled in finally, so the array is returned even when reading it throws.
            values.recycle();
        }
    }

    public static Context getThemedContext(Context context, int themeRes) {
        // The wrapper lays themeRes over the base context's theme, and everything else comes from
        // context.
        return new ContextThemeWrapper(context, themeRes);
    }

    /** The primary text colour of a themed context. */
    public static int getPrimaryColor(Context themed) {
        return getColor(themed, android.R.attr.textColorPrimary, 0);
    }

    /** The secondary text colour of a themed context, or the fallback when it has none. */
    public static int getSecondaryColor(Context themed, int fallback) {
        return getColor(themed, android.R.attr.textColorSecondary, fallback);
    }

    private static int getColor(Context context, int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            // For a colour state list such as textColorPrimary, this gives the list's default
            // colour.
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
