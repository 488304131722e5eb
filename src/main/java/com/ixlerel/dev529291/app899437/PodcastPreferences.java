/*
 * Tells callers which player plays tracks; the context is not read, and the answer is always
 * STREAM.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;

public final class PodcastPreferences {

    /** Every track is streamed; the app has no other player to choose. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
