package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.content.res.Configuration;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the width in pixels that a grid's columns share at its default span count.
     */
    public static int getReferenceWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.reference_width);
    }
}
