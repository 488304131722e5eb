/*
 * Prefers the live registered map, so a running cache sees the change at once. It falls back to
 * the saved file only when nothing is registered. Either way the map is written to disk before the
 * answer goes out. The service runs in the foreground under its own id, with the notification the
 * saver builds.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that finished for a cache other than the current one in that cache's saved
 * state (action SET_DOWNLOADED): KEY is marked downloaded and pinned, with the file at PATH, in the
 * map registered under AUDIO_CACHE_FILENAME, or else in the map read from that app file (a fresh
 * one when there is no file), and the map is written back. The answer is a local SAVED, ERROR or
 * CANCELLED (the service was stopped first) broadcast that carries the request's extras, so KEY,
 * PATH, AUTOPLAY and AUTOPLAY_INTENT. It is started with startForegroundService, so it is in the
 * foreground while it runs.
 */
public class AudioCacheUpdater extends IntentService {

    /**
     * Volatile for the same main-to-worker-thread handoff as in the saver. It is checked only
     * before any work starts.
     */
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_update_notification, AudioCacheSaver.foregroundNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.PATH");
        String result = "SAVED";
        if (cancelled) {
            result = "CANCELLED";
        } else {
            try {
                AudioCacheMap map = AudioCacheService.getCache(fileName);
                if (map == null) {
                    // This fallback map is never registered with AudioCacheService, so only the
                    // written file carries the change.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    try {
                        map.read(this, fileName);
                    } catch (FileNotFoundException e) {
                        // a cache that was never saved starts empty
                    }
                }
                // Only the last name segment of PATH is stored, and getFilePath later joins it to
                // the cache folder. Example: a PATH ending in audio/ab.mp3 is stored as ab.mp3.
                map.setFileName(key, new File(path).getName());
                map.setItemFlag(key, true);
                // The status is set last, so a status callback on a registered map already sees
                // the file name and pin. The callback fires only if the entry was not already
                // DOWNLOADED.
                map.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);
                map.write(this, fileName);
            } catch (IOException | RuntimeException e) {
                result = "ERROR";
            }
        }
        Intent reply = new Intent("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
