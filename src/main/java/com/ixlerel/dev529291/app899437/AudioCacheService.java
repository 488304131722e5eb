/*
 * Keeps one in-memory audio cache map as the current cache and drives separate helper services
 * around it: FileDownloader fetches files, AudioCacheLoader and AudioCacheSaver read and write a
 * named cache, and AudioCacheUpdater records a finished download in a cache that is not current.
 * Requests come in as onStartCommand actions or as direct calls through the binder, and every
 * result comes back as a local broadcast. Four inner receivers, registered in onCreate, handle
 * those broadcasts: they update the current map and the pending-download set, then send
 * AudioCache.broadcast.* events to listeners. The main shared state is currentCache and
 * currentCacheName, the static audioCaches registry that hands maps to other components by file
 * name, the in-flight markers pendingSaveName, loadingFileName and queuedFileName, and the
 * lastChangeTime and lastSavedTime pair that decides whether a save is needed. A foreground
 * notification stays up while activeDownloads is above zero.
 */
package com.ixlerel.dev529291.app899437;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Background cache service for audio file
 */
public class AudioCacheService extends Service implements CacheHandle {

    /**
     * SharedPreferences file that markNotFound writes to and mergeAndDelete reads from.
     */
    private final static String PREFS_NAME = "AudioCacheService";
    /**
     * The prefix plus a cache file name forms a boolean key. A true value makes mergeAndDelete
     * skip that name from then on.
     */
    private final static String PREF_KEY_NOT_FOUND_PREFIX = "notfound_";

    /**
     * Assigned in onCreate. Every broadcast helper and every receiver registration uses it, so
     * none of them can run before onCreate.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * URIs whose download was started here, or whose DOWNLOADING broadcast was seen, and that have
     * no final result yet. The set is created on first add and set back to null by removePending
     * once it empties. download() returns early for a URI already in it.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of download() calls that took the foreground notification, minus the number of
     * finished downloads counted by onDownloadFinished. It is clamped so it never goes below zero.
     */
    private int activeDownloads;
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and reused, so progress updates change the same
     * notification instead of building a new one each time.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * File name the current map is loaded from and saved to. It stays empty until the first
     * selectCache call. Receivers compare broadcast extras against it to decide whether an event
     * belongs to the current cache.
     */
    private String currentCacheName = "";
    @NonNull
    private String queuedFileName = "";
    /**
     * Set to the current time by every item status change and every applied load or merge. It is
     * compared against lastSavedTime.
     */
    private long lastChangeTime;
    private long lastSavedTime;
    /**
     * Time at which the running save was started. It is copied into lastSavedTime only when that
     * save reports SAVED.
     */
    private long saveStartTime;

    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the save currently running, or empty. startSaving will not start a second save for
     * the same name, and saver results for any other name are ignored.
     */
    private String pendingSaveName;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the normal load currently running, or empty. startLoading will not restart a load
     * for it, and loader CANCELLED or ERROR results for other names are dropped.
     */
    private String loadingFileName;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    @Nullable
    private CacheHandle.StatusCallback externalStatusListener;

    /**
     * Attached to every map this service makes current. It turns the map's delete outcomes into a
     * DELETED broadcast, or into an ERROR broadcast that carries the failed path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onFileDeleted(String uri, String path, boolean success) {
            if (success) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Field initializers run in declaration order, so deleteListener above is already assigned
     * when this map is built. Moving this line above it would pass null. onCreate attaches the
     * status callback to this map.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

    /**
     * Installed as the statusCallback of whichever map is current. Each change bumps
     * lastChangeTime, which makes hasUnsavedChanges true, then broadcasts STATUS_CHANGE and then
     * forwards the change to the external listener.
     */
    private CacheHandle.StatusCallback cacheStatusListener = new CacheHandle.StatusCallback() {
        @Override
        public void onStatusChanged(String uri, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(uri, status);
            if (externalStatusListener != null) {
                externalStatusListener.onStatusChanged(uri, status);
            }
        }
    };

    /**
     * Returns 1024. Every AudioCacheMap created in this service is built with this value.
     */
    static int getDefaultCacheSize() {
        return 1024 * 1;
    }

    /**
     * Handles AudioCacheSaver results. It only acts when FILENAME equals pendingSaveName, so late
     * results from an earlier save of another name change nothing. Each handled outcome clears
     * pendingSaveName and then starts any load waiting in queuedFileName.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
                if (fileName != null && fileName.equals(pendingSaveName)) {
                    // Only SAVED advances lastSavedTime, to the start of that save, so changes made
                    // while it ran still count. After CANCELLED or ERROR the cache still counts as
                    // changed, so the next saveIfChanged retries.
                    lastSavedTime = saveStartTime;
                    broadcastSaved(fileName);

                    // Cleared before any queued load starts, so that a later startSaving for this
                    // same name is no longer skipped as a duplicate.
                    pendingSaveName = "";

                    // A load that was queued while this save ran is started now. queuedFileName is
                    // then emptied so it cannot start a second time.
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoading(queuedFileName);
                        queuedFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
                if (fileName != null && fileName.equals(pendingSaveName)) {
                    broadcastCancelled(fileName);
                    pendingSaveName = "";

                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoading(queuedFileName);
                        queuedFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
                if (fileName != null && fileName.equals(pendingSaveName)) {
                    broadcastError();
                    pendingSaveName = "";

                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoading(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results for two kinds of load: normal loads started by
     * startLoading, and merge loads started by mergeAndDelete, which carry MERGE_AND_DELETE=true.
     * Merge loads never touch loadingFileName, because mergeAndDelete does not set it.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    final boolean removeMergedCache = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.MERGE_AND_DELETE", false);

                    // For a merge, mergeCache looks up the loaded map in audioCaches under
                    // fileName and folds the current items into it. LOADED is broadcast and the
                    // change time moved only when that merge actually happened.
                    if (removeMergedCache) {
                        if (mergeCache(fileName)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else if (fileName.equals(currentCacheName)) {
                        setCurrentCache(fileName, true);
                        if (fileName.equals(queuedFileName)) {
                            queuedFileName = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    } else if (fileName.equals(loadingFileName)) {
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");

                // For a merge load, a missing file is recorded in preferences so that
                // mergeAndDelete never asks for this name again. For a normal load of the loading
                // name it is reported as an error.
                final boolean removeMergedCache = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.MERGE_AND_DELETE", false);
                if (removeMergedCache) {
                    markNotFound(AudioCacheService.this, fileName);
                } else if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
                final boolean removeMergedCache = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.MERGE_AND_DELETE", false);
                // ERROR results for merge loads are dropped and the name is not marked, so a later
                // mergeAndDelete tries that name again.
                if (!removeMergedCache && fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Android creates the service through this public no-argument constructor. All setup is done
     * in onCreate.
     */
    public AudioCacheService() {
    }

    /**
     * Handles AudioCacheUpdater results. The updater is started by startUpdater for downloads that
     * finished under a cache other than the current one. KEY holds the download's URI.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.PATH");

                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
                    // The autoplay PendingIntent is fired before the bookkeeping below. If it has
                    // already been cancelled, the CanceledException is swallowed and processing
                    // goes on.
                    if (autoPlay) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }

                    // Only a download counted in pendingDownloads lowers activeDownloads. An
                    // uncounted one just produces the DOWNLOADED broadcast.
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, path);
                        onDownloadFinished();
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.KEY");
                if (key != null && key.length() > 0) {
                    // A cancelled or failed update only releases the pending slot. No broadcast is
                    // sent for it.
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    /**
     * Applies FileDownloader broadcasts. An event is treated as belonging here when its
     * AUDIO_CACHE_FILENAME equals currentCacheName (sameCache) or when the current map already
     * contains the URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.AUDIO_CACHE_FILENAME");
            // Example: a download started under "a", and the user then selected "b". sameCache is
            // false, but if b's map also holds the URI the event is still applied to it.
            boolean sameCache = (cacheName != null && cacheName.equals(currentCacheName));
            if ("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (sameCache || currentCache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH");
                        // Marks the item as having a cached file before setting its status, so
                        // listeners notified of DOWNLOADED already see the flag.
                        currentCache.setItemFlag(fromUri, true);
                        currentCache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADED);

                        boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
                        if (autoPlay) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore
                                }
                            }
                        }

                        // Read before removePending, which would erase the answer. When sameCache
                        // is true the download counts as finished even if it is missing from the
                        // set.
                        boolean pending = (sameCache || isPending(fromUri));
                        removePending(fromUri);
                        broadcastDownloaded(fromUri, toPath);

                        if (pending) {
                            onDownloadFinished();
                        }
                    }

                    // A download made for another named cache is always written into that cache
                    // through AudioCacheUpdater, whether or not the current map was updated above.
                    // startUpdater does nothing when cacheName is null or empty.
                    if (!sameCache) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH");
                        startUpdater(cacheName, fromUri, toPath, intent);
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (sameCache || currentCache.containsItem(fromUri)) {
                        // Missing byte-count extras default to 0. Both values are cast to int for
                        // setProgress.
                        long progressBytes = intent.getLongExtra("com.ixlerel.dev529291.app899437.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev529291.app899437.extra.TOTAL_BYTES", 0L);
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH");

                        String fileName = "";
                        if (toPath != null) {
                            fileName = AudioCacheService.fileNameOf(toPath);
                        }
                        Notification notification = getNotificationBuilder()
                                .setContentText(fileName)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();
                        // Uses the same id as the foreground notification, so the progress bar
                        // replaces that notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (sameCache || currentCache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH");
                        // A DOWNLOADING broadcast also adds the URI to the pending set. Adding it
                        // again is harmless because the collection is a set.
                        currentCache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                        addPendingDownload(fromUri);

                        broadcastDownloading(fromUri, toPath);
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (sameCache || currentCache.containsItem(fromUri)) {
                        // CANCELLED is written to the item before the pending slot is released.
                        // That release can trigger the final save in onDownloadFinished, and the
                        // save should include this status.
                        currentCache.setItemStatus(fromUri, CacheItem.CacheState.CANCELLED);
                        if (sameCache || isPending(fromUri)) {
                            removePending(fromUri);
                            onDownloadFinished();
                        }
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (sameCache || currentCache.containsItem(fromUri)) {
                        currentCache.setItemStatus(fromUri, CacheItem.CacheState.ERROR);
                        String message = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE");
                        // A downloader error message is sent in the FILE extra. Without a message,
                        // broadcastError is used, which sends an empty FILE.
                        if (message != null && message.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FILE", message);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }
                        if (sameCache || isPending(fromUri)) {
                            removePending(fromUri);
                            onDownloadFinished();
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the download notification into the foreground on every call. Each call must later be
     * matched by one onDownloadFinished.
     */
    private void showForegroundNotification(Notification notification) {
        // Each download() that starts the downloader raises this count. onDownloadFinished lowers
        // it and leaves foreground at zero.
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Starts AudioCacheUpdater to record a finished download in the cache named cacheName. It
     * copies every extra from the downloader broadcast, including AUTOPLAY and AUTOPLAY_INTENT,
     * and then overrides the cache name, key and path. It does nothing if any of the three is null
     * or empty.
     */
    private void startUpdater(String cacheName, String key, String path, @Nullable Intent from) {
        if (cacheName == null || cacheName.isEmpty() || key == null || key.isEmpty() || path == null || path.isEmpty()) {
            return;
        }
        Intent service = new Intent("com.ixlerel.dev529291.app899437.AudioCacheUpdater.action.SET_DOWNLOADED", null, this.getApplicationContext(), AudioCacheUpdater.class);
        if (from != null) {
            service.putExtras(from.getExtras());
        }
        service.putExtra("com.ixlerel.dev529291.app899437.extra.AUDIO_CACHE_FILENAME", cacheName);
        service.putExtra("com.ixlerel.dev529291.app899437.extra.KEY", key);
        service.putExtra("com.ixlerel.dev529291.app899437.extra.PATH", path);
        ContextCompat.startForegroundService(this, service);
    }

    /**
     * Static registry of cache maps by file name, created on first put. It outlives a single
     * service instance. startSaving puts a map here before starting AudioCacheSaver, which
     * receives only the name.
     */
    private static Map<String, AudioCacheMap> audioCaches;

    /**
     * An empty or null key is ignored. A null cache removes the entry for that key.
     */
    public static void putCache(@Nullable String key, @Nullable AudioCacheMap cache) {
        if (key != null && key.length() > 0) {
            if (audioCaches == null) {
                audioCaches = new ConcurrentHashMap<>();
            }
            if (audioCaches != null) {
                if (cache != null) {
                    audioCaches.put(key, cache);
                } else {
                    audioCaches.remove(key);
                }
            }
        }
    }

    @Nullable
    public static AudioCacheMap getCache(@Nullable String key) {
        if (key != null && key.length() > 0) {
            if (audioCaches != null) {
                return audioCaches.get(key);
            }
        }
        return null;
    }

    /**
     * Records fileName as having no cache file. apply() writes asynchronously, so an immediate
     * read may still see the old value.
     */
    private static void markNotFound(@NonNull Context context, @Nullable String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    String key = PREF_KEY_NOT_FOUND_PREFIX + fileName;
                    editor.putBoolean(key, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Registers map under fileName and starts AudioCacheSaver for that name. If a save of the same
     * name is already running it returns without doing anything. The start time is recorded here
     * so that hasUnsavedChanges still counts changes made while the save runs.
     */
    private void startSaving(@Nullable String fileName, @Nullable AudioCacheMap map) {
        if (fileName != null && fileName.length() > 0 && map != null) {
            if (fileName.equals(pendingSaveName)) {
                return;
            }
            Intent saver = new Intent(this, AudioCacheSaver.class);
            putCache(fileName, map);
            saver.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
            pendingSaveName = fileName;
            saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, saver);
        }
    }

    /**
     * When fileName has no registered map, a fresh map is made (optionally seeded with the
     * previous items), registered, and a load is started to fill it. When a map exists, it gets
     * this service's listeners, optionally absorbs the current items, and becomes current. Either
     * way currentCacheName becomes fileName.
     */
    private void setCurrentCache(@Nullable String fileName, boolean copyPrevious) {
        AudioCacheMap cache = getCache(fileName);
        if (cache == null) {
            AudioCacheMap previous = currentCache;
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            if (copyPrevious && previous != null) {
                currentCache.merge(previous);
            }
            currentCache.statusCallback = cacheStatusListener;
            putCache(fileName, currentCache);

            // start loading cache from saved state
            startLoading(fileName);
        } else {
            cache.deleteListener = deleteListener;
            cache.statusCallback = cacheStatusListener;
            if (copyPrevious && currentCache != null && cache != currentCache) {
                cache.merge(currentCache);
            }
            currentCache = cache;
        }
        currentCacheName = fileName;
    }

    /**
     * Returns true only when a registered map exists for a name other than the current one. That
     * map absorbs the current items and becomes current under currentCacheName. The merged file is
     * then deleted in the background, marked as not found, and removed from the registry, so the
     * same name cannot be merged twice.
     */
    private boolean mergeCache(@Nullable String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return false;
        }
        if (fileName.equals(currentCacheName)) {
            return false;
        }

        AudioCacheMap globalCache = getCache(fileName);
        if (globalCache == null) {
            // no cache info found
            return false;
        }

        if (globalCache != null) {
            globalCache.deleteListener = deleteListener;
            globalCache.statusCallback = cacheStatusListener;
            if (globalCache != currentCache && currentCache != null) {
                globalCache.merge(currentCache);
            }
            currentCache = globalCache;
            // The merged map is re-registered under the current name, so a later save or lookup of
            // currentCacheName finds it.
            putCache(currentCacheName, currentCache);
        }

        // Cache files live in the app's private files directory. The delete result is ignored, and
        // the name is marked as not found even if deletion fails.
        File file = getFileStreamPath(fileName);
        final String path = file.getAbsolutePath();
        if (file.exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onResult(boolean success) {
                }
            }).execute(new String[]{path});
        }
        markNotFound(this, fileName);

        if (fileName != null && fileName.length() > 0) {
            if (audioCaches != null) {
                audioCaches.remove(fileName);
            }
        }
        return true;
    }

    /**
     * Saves the current map under currentCacheName only if something changed since the last
     * completed save.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaving(currentCacheName, currentCache);
        }
    }

    /**
     * The AudioCache.broadcast.* helpers below all send local broadcasts in CATEGORY_DEFAULT, with
     * fixed extra names that listeners must read.
     */
    final void broadcastLoaded(String fileName) {
        Intent outIntent = new Intent();
        outIntent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.LOADED");
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(outIntent);
    }

    final void broadcastCancelled(String fileName) {
        Intent outIntent = new Intent();
        outIntent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.CANCELLED");
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(outIntent);
    }

    private void broadcastSaved(String fileName) {
        Intent outIntent = new Intent();
        outIntent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.SAVED");
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(outIntent);
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when download() finds the file already present, instead of starting a download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * ERROR reaches listeners in three shapes. Here FILE is empty. broadcastErrorMessage puts the
     * URI in FILE and the text in ERROR_MESSAGE. The downloader-error path puts the message itself
     * in FILE.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * status.name() is sent as a string, so status must not be null.
     */
    void broadcastStatusChange(String fromUri, CacheItem.CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * lastChangeTime moves on every item status change and on every load. lastSavedTime moves only
     * when a save completes, to the time that save started.
     */
    private boolean hasUnsavedChanges() {
        // Example: a save starts at t=100, an item changes at t=150, and SAVED arrives.
        // lastSavedTime becomes 100, which is still below 150, so the result is true and the next
        // saveIfChanged saves again.
        return lastChangeTime > lastSavedTime;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the service object through LocalBinder and call its public methods directly.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The field initializer has normally already built a map. This only replaces a null map or
        // the shared EMPTY instance before the status callback is attached.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        currentCache.statusCallback = cacheStatusListener;

        // listener for download status
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // listener for 'save cache' done
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // A save that may have been running before this registration cannot be matched any
                // more, so the marker starts empty.
                pendingSaveName = "";
            }
        }
        // listener for 'load cache' done
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        // listener for cache updater results
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev529291.app899437.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            pendingSaveName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (currentCache != null) {
            currentCache.statusCallback = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev529291.app899437.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev529291.app899437.AudioCache.action.SAVE_CACHE")) {
            String key = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
            if (key == null || key.length() == 0) {
                if (currentCacheName != null && currentCacheName.length() > 0) {
                    key = currentCacheName;
                }
            }
            final boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCurrent(key);
            }
        } else if (action.equals("com.ixlerel.dev529291.app899437.AudioCache.action.LOAD_CACHE")) {
            String key = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FILENAME");
            if (key == null || key.length() == 0) {
                if (currentCacheName != null && currentCacheName.length() > 0) {
                    key = currentCacheName;
                }
            }
            startLoading(key);
        } else if (action.equals("com.ixlerel.dev529291.app899437.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT");
            download(fromUri, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.ixlerel.dev529291.app899437.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
            deleteCacheFile(fromUri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Selecting a different name first saves the current map under its own name. The very first
     * selection (currentCacheName still empty) instead keeps the in-memory items by merging them
     * into the new cache. Example: the first selectCache("a") merges; a later selectCache("b")
     * saves "a" and switches to "b" without copying items.
     */
    public final void selectCache(String fileName) {
        if (fileName.length() > 0) {
            if (currentCache != null) {
                if (fileName.equals(currentCacheName)) {
                    return;
                }

                if (currentCacheName != null && currentCacheName.length() > 0) {
                    putCache(currentCacheName, currentCache);
                    saveCurrent(currentCacheName);
                } else {
                    // load for the first
                    setCurrentCache(fileName, true);
                    return;
                }
            }
            setCurrentCache(fileName, false);
        }
    }

    /**
     * Saves the current map under fileName; startSaving ignores an empty name.
     */
    private void saveCurrent(@Nullable String fileName) {
        startSaving(fileName, currentCache);
    }

    /**
     * Returns "" once onDestroy has cleared the map.
     */
    public final String getFilePath(@Nullable String fromUri) {
        String result = "";
        if (currentCache != null) {
            result = currentCache.getFilePath(fromUri);
        }
        return result;
    }

    /**
     * Returns true as soon as the map has a cached file for the URI, before the asynchronous
     * delete finishes. The real outcome arrives as a DELETED or ERROR broadcast. If the file is
     * already gone, the item is reset at once and no broadcast is sent.
     */
    public final boolean deleteCacheFile(@Nullable final String fromUri) {
        boolean result = false;
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            if (CachePolicy.isCacheAvailable()) {
                if (currentCache.hasCachedFile(fromUri)) {
                    String fromPath = currentCache.getFilePath(fromUri);
                    if (fromPath != null && fromPath.length() > 0) {
                        File file = new File(fromPath);
                        if (file.exists()) {
                            final String path = fromPath;
                            // The map is captured now, so the callback updates the map that was
                            // current when the delete was requested, even if selectCache has
                            // switched since.
                            final AudioCacheMap cache = currentCache;
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        cache.setItemFlag(fromUri, false);
                                        cache.setItemStatus(fromUri, CacheItem.CacheState.READY);
                                        broadcastDeleted(fromUri, path);
                                    } else {
                                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            }).execute(new String[]{fromPath});
                        } else {
                            currentCache.setItemFlag(fromUri, false);
                            currentCache.setItemStatus(fromUri, CacheItem.CacheState.READY);
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. Their status changes later, when
     * FileDownloader answers with a CANCELLED broadcast.
     */
    public final void cancelDownload(@Nullable String fromUri) {
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.CacheState state = currentCache.getStatus(fromUri);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                Intent service = new Intent("com.ixlerel.dev529291.app899437.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                service.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
                service.putExtra("com.ixlerel.dev529291.app899437.extra.TIMESTAMP", System.currentTimeMillis());
                service.putExtra("com.ixlerel.dev529291.app899437.extra.AUDIO_CACHE_FILENAME", currentCacheName);

                startService(service);
            }
        }
    }

    public final boolean enqueueDownload(@Nullable String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Returns true if the URI is already pending, already cached with its file present, or a new
     * download was started. It returns false when no map exists, the URI is empty, or CachePolicy
     * reports that the cache is unavailable. A started download takes the foreground notification
     * and joins the pending set.
     */
    public final boolean download(@Nullable String fromUri, boolean overwrite, boolean autoPlay, @Nullable PendingIntent autoPlayIntent) {
        if (isPending(fromUri)) {
            return true;
        }
        boolean result = false;
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            // A map entry whose file has gone missing falls through and is downloaded again.
            // overwrite=true skips this check completely.
            if (!overwrite && currentCache.hasCachedFile(fromUri)) {
                String toPath = currentCache.getFilePath(fromUri);
                File file = new File(toPath);
                if (file.exists()) {
                    // already in cache, so return immediately
                    currentCache.setItemStatus(fromUri, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    return true;
                }
            }

            if (CachePolicy.isCacheAvailable()) {
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                // The service goes into the foreground before FileDownloader is started.
                showForegroundNotification(notification);

                currentCache.setItemStatus(fromUri, CacheItem.CacheState.QUEUED);

                File dest = new File(currentCache.getCacheDirectory());
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                // The file name is assigned first, so the TO_PATH read below already uses the new
                // name.
                currentCache.setFileName(fromUri, currentCache.createFileName(fromUri));

                Intent service = new Intent(this, FileDownloader.class);
                service.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
                service.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", currentCache.getFilePath(fromUri));
                service.putExtra("com.ixlerel.dev529291.app899437.extra.ACCEPT_HEADER", "audio/*");
                service.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", autoPlay);
                service.putExtra("com.ixlerel.dev529291.app899437.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                service.putExtra("com.ixlerel.dev529291.app899437.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoPlayIntent != null) {
                    service.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT", autoPlayIntent);
                }

                // The downloader always receives OVERWRITE false. The overwrite argument only
                // decides whether the cached-file check above is skipped.
                service.putExtra("com.ixlerel.dev529291.app899437.extra.OVERWRITE", false);

                // Downloads served as text/html are rejected by listing that type as unacceptable.
                ArrayList<String> invalidMimeTypes = new ArrayList<>();
                invalidMimeTypes.add("text/html");
                service.putStringArrayListExtra("com.ixlerel.dev529291.app899437.extra.UNACCEPTABLE_MIME_TYPES", invalidMimeTypes);

                startService(service);
                addPendingDownload(fromUri);
                result = true;
            }
        }

        return result;
    }

    private void addPendingDownload(@Nullable String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUri);
    }

    final boolean isPending(@Nullable String fromUri) {
        return (pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri));
    }

    /**
     * Drops the set once it is empty, which keeps the "null means nothing pending" state used by
     * isPending.
     */
    private void removePending(@Nullable String fromUri) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(fromUri);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }

    /**
     * The channel id "audio_cache" must match the channel created in onCreate. setOnlyAlertOnce
     * stops repeated progress updates from alerting again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.status_downloading))
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setTicker("")
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Example: two downloads raise the count to 2. The first finish lowers it to 1 and changes
     * nothing else. The second lowers it to 0, saves any changes, and removes the foreground
     * notification. The count is clamped so stray extra calls cannot drive it negative.
     */
    private void onDownloadFinished() {
        --activeDownloads;
        if (activeDownloads <= 0) {
            activeDownloads = 0;

            saveIfChanged();
            // remove the foreground notification started by download()
            stopForeground(true);
        }
    }

    /**
     * Returns the text after the last '/', or after the last '\' when there is no '/'. Otherwise
     * it returns the whole path. Examples: "/x/song.mp3" gives "song.mp3", "a\b.mp3" gives
     * "b.mp3", and null gives "".
     */
    private static String fileNameOf(@Nullable String path) {
        if (path == null) {
            return "";
        }
        int offset = path.lastIndexOf('/');
        if (offset < 0) {
            // if the file separator is backward slash
            offset = path.lastIndexOf('\\');
        }
        String fileName = path;
        if (offset >= 0) {
            fileName = fileName.substring(offset + 1);
        }
        return fileName;
    }

    @Nullable
    public final CacheItem getCacheItem(@Nullable String fromUri) {
        if (currentCache != null) {
            return currentCache.getCacheItem(fromUri);
        }
        return CacheItem.empty();
    }

    /**
     * This forwarder and the ones below act on whichever map is current at call time. Once
     * currentCache is null they do nothing or return "" or false.
     */
    public final String getCacheDirectory() {
        if (currentCache != null) {
            return currentCache.getCacheDirectory();
        }
        return "";
    }

    public final void setItemFlag(String key, boolean selected) {
        if (currentCache != null) {
            currentCache.setItemFlag(key, selected);
        }
    }

    public final boolean hasCachedFile(String key) {
        boolean result = false;
        if (currentCache != null) {
            result = currentCache.hasCachedFile(key);
        }
        return result;
    }

    public final boolean containsItem(String key) {
        boolean result = false;
        if (currentCache != null) {
            result = currentCache.containsItem(key);
        }
        return result;
    }

    public final String getItemName(String key) {
        String result = "";
        if (currentCache != null) {
            result = currentCache.getItemName(key);
        }
        return result;
    }

    public final void setItemSize(String fromUri, int fileSize) {
        if (currentCache != null) {
            currentCache.setItemSize(fromUri, fileSize);
        }
    }

    public final void setItemStatus(String fromUri, CacheItem.CacheState cacheStatus) {
        if (currentCache != null) {
            currentCache.setItemStatus(fromUri, cacheStatus);
        }
    }

    public final void setItemState(String fromUri, int fileSize, CacheItem.CacheState cacheStatus) {
        if (currentCache != null) {
            currentCache.setItemState(fromUri, fileSize, cacheStatus);
        }
    }

    /**
     * Starts AudioCacheLoader for fileName unless that same name is already loading.
     * loadingFileName is set before the loader starts, so the receiver can match its result. An
     * empty or null name is ignored.
     */
    final void startLoading(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
            Intent loader = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            loader.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
            loadingFileName = fileName;
            startService(loader);

            if (fileName.equals(queuedFileName)) {
                queuedFileName = "";
            }
        }
    }

    /**
     * Starts a merge load for fileName unless preferences mark it as not found or it is the
     * current cache. The loaded data is merged by mergeCache when LOADED arrives, and the file is
     * then deleted.
     */
    public final void mergeAndDelete(String fileName) {
        if (fileName.length() > 0) {
            boolean notFound = false;
            if (fileName.length() > 0) {
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                if (prefs != null) {
                    String key = PREF_KEY_NOT_FOUND_PREFIX + fileName;
                    notFound = prefs.getBoolean(key, false);
                }
            }
            if (!notFound && !fileName.equals(currentCacheName)) {
                Intent loader = new Intent(this, AudioCacheLoader.class);
                loader.putExtra("com.ixlerel.dev529291.app899437.extra.FILENAME", fileName);
                loader.putExtra("com.ixlerel.dev529291.app899437.extra.MERGE_AND_DELETE", true);
                startService(loader);
            }
        }
    }
}
