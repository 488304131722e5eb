/*
 * Static helpers that read app-wide values from resources and the theme through the given context;
 * they keep no state of their own.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;

public final class AppUtils {

    /** The app's name, as a share text names the app when no track is playing. */
    public static String getAppName(Context context, int color) {
        return context.getString(R.string.app_name);
    }

    /** The theme's primary colour, which the screens use until another is given. */
    public static int getDefaultColor(Context context) {
        return ThemeUtils.getAttrColor(context, R.attr.colorPrimary);
    }
}
