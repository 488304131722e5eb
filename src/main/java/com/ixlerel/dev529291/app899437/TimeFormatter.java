/*
 * Formats a playback position or duration as minutes and seconds, dropping the leftover
 * milliseconds.
 */
package com.ixlerel.dev529291.app899437;

import java.util.Locale;

public final class TimeFormatter {

    /** Milliseconds as minutes and seconds, e.g. 75000 gives "1:15". */
    public static String format(int millis) {
        int seconds = millis / 1000;
        // Minutes are not split into hours: 3600000 gives "60:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
