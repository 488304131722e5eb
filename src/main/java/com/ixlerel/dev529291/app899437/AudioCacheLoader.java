/*
 * An IntentService handles requests one at a time on its worker thread, and each request ends in
 * one local broadcast whose action suffix gives the outcome.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app file FILENAME (as AudioCacheSaver wrote it) into a fresh AudioCacheMap on the
 * worker thread and registers that map with AudioCacheService.putCache before it answers with a
 * local LOADED broadcast. FILE_NOT_FOUND, ERROR (unreadable) and CANCELLED (the service was
 * stopped first) register nothing. Every answer carries the request's extras, FILENAME and
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    /**
     * onDestroy sets this on the main thread and the worker thread reads it, hence volatile. It is
     * checked only after the whole file has been read.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
        String result = "LOADED";
        try {
            // The map is registered only after it is fully read, so no other thread sees a
            // half-filled cache.
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            map.read(this, fileName);
            if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.putCache(fileName, map);
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        Intent reply = new Intent("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // All request extras are copied so that a receiver can match the answer to its own
        // request.
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
