package com.ixlerel.dev529291.app899437;

/** Gets the result of a FileInfoTask or AssetInfoTask once, on the UI thread, and not after cancel. */
public interface TrackInfoListener {

    /** @param info the track's tags, or null when it has none */
    void onTrackInfo(TrackInfo info);
}
