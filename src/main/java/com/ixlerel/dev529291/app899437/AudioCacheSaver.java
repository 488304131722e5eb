/*
 * Takes the map registered in AudioCacheService under the request's name and writes it with
 * AudioCacheMap.write. The write holds the map's lock, so it waits for any change in progress on
 * another thread. The notification built here also serves AudioCacheUpdater.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered under FILENAME (AudioCacheService.putCache) to the app file of that
 * name on the worker thread, and answers with a local SAVED, ERROR or CANCELLED (the service was
 * stopped first) broadcast that carries FILENAME. It is started with startForegroundService, so it
 * is in the foreground while it runs.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * onDestroy sets this on the main thread and the worker thread reads it. It is checked once
     * before writing, so a write already under way still finishes.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The notification of the cache's helper services, in the channel AudioCacheService made.
     */
    static Notification foregroundNotification(Context context) {
        // The channel id must match the channel AudioCacheService creates; otherwise, on Android 8
        // and later, the notification has no channel to be posted in.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setShowWhen(false)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs for each start before the request is queued, so startForeground follows
        // startForegroundService promptly. Its id differs from the updater's, so each service has
        // its own notification.
        startForeground(R.id.audio_save_notification, foregroundNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCache(fileName);
        String result = "SAVED";
        if (cancelled) {
            result = "CANCELLED";
        } else if (map == null) {
            result = "ERROR";
        } else {
            try {
                map.write(this, fileName);
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        Intent reply = new Intent("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Only FILENAME is copied back, unlike the loader and updater, which return every request
        // extra.
        reply.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
