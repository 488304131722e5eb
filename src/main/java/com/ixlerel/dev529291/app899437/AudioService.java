package com.ixlerel.dev529291.app899437;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service the player screens bind to.
 */
public class AudioService extends Service {

    /** Sent by name in broadcasts and preferences, so the spelling is exact. */
    public enum PlaybackState { Preparing, Stopped, Playing, Paused }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }
}
