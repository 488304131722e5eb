/*
 * Runs playlist work on an IntentService worker thread. A LOAD intent reads a stored playlist into
 * the static cachedPlaylist. An EXPAND intent rebuilds that cached playlist with tracks from four
 * string-array resources and can then save it, and a SAVE intent writes the cached playlist to a
 * file. Each step records an ExpandStatus both in a volatile field and in SharedPreferences, so
 * the static isLoading, isExpanding and isSaving checks can read progress from any context, and
 * outcomes go out as local broadcasts carrying filename, playlist id or status extras. CANCEL is
 * acted on in onStartCommand on the main thread, by flagging the cancelled field, loader and
 * builder that the worker checks.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598985302_d9d227988b_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.PLAYLIST_ID";

    private static final String PREFS_NAME = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager";
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile.
     */
    private volatile boolean cancelled;
    private volatile ExpandStatus status = ExpandStatus.UNKNOWN;
    /**
     * The current loader and builder are kept in fields so onStartCommand and onDestroy can cancel
     * work running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    private LocalBroadcastManager localBroadcast;

    /**
     * Shared across instances: LOAD and EXPAND replace it, and EXPAND and SAVE read it, so an
     * EXPAND or SAVE before any LOAD or setCachedPlaylist finds null and reports an error.
     */
    private static Playlist cachedPlaylist;

    /** Creates an intent that loads a playlist from storage by filename. */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598985302_d9d227988b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the age check in loadPlaylist, which only tests ages when maxAgeMillisecs >
        // 0; an intent without this extra gets the one-day default in onHandleIntent instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no max age check
        return intent;
    }

    /**
     * Loads and returns a Playlist.
     * Returns null if the file couldn't be loaded or is older than maxAgeMillisecs.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                Playlist playlist = null;
                long start = System.currentTimeMillis();
                // The age check runs between readHeader and readPlaylist, so this method never
                // reads the tracks of a stale file.
                loader.readHeader(this, filename);
                // If the loader was cancelled or failed, the method returns null without changing
                // status, so the status stays LOADING for onHandleIntent to report.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age is the start time minus the header timestamp; with a max age of
                    // 86400000, a file stamped two days earlier gives 172800000 and is STALE, and
                    // a negative age (a timestamp in the future) is also treated as stale.
                    long elapsed = start - loader.timestamp;
                    if (maxAgeMillisecs > 0) {
                        if (elapsed < 0 || elapsed > maxAgeMillisecs) {
                            setStatus(ExpandStatus.STALE);
                            return null;
                        }
                    }
                    playlist = loader.readPlaylist(this);
                    setStatus(ExpandStatus.FRESH);

                    // AudioService is told about the playlist before onHandleIntent caches and
                    // broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(ExpandStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ExpandStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCachedPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    static Playlist getCachedPlaylist() {
        return cachedPlaylist;
    }

    public Audioplayer_1598985302_d9d227988b_PlaylistManager() {
        super("Audioplayer_1598985302_d9d227988b_PlaylistManager");
    }

    /**
     * Writes through a PlaylistLoader that wraps the playlist. A null playlist or a null or empty
     * filename ends as ERROR_SAVING with an error broadcast, and success ends as SAVED with
     * ACTION_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(ExpandStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the write so that onDestroy leaves this loader running instead of
        // marking it cancelled.
        setStatus(ExpandStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.write(this, filename);
                setStatus(ExpandStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ExpandStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * saveStatus uses commit(), which writes synchronously; the static status checks read only
     * this stored copy, never the field.
     */
    private void setStatus(ExpandStatus status) {
        this.status = status;
        saveStatus(status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Reads the status stored by saveStatus, returning UNKNOWN when no value has been stored yet.
     */
    private static ExpandStatus getStatus(ContextWrapper ctx) {
        ExpandStatus status = ExpandStatus.UNKNOWN;
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(STATUS_PREF_KEY)) {
                String statusStr = sp.getString(STATUS_PREF_KEY, ExpandStatus.UNKNOWN.name());
                // valueOf throws on an unknown name, so renaming ExpandStatus constants breaks
                // status strings already stored.
                status = ExpandStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    private void saveStatus(ExpandStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field as EXTRA_STATUS, so callers must set the failure status
     * first; filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so while an expansion runs all
     * three checks return true.
     */
    static boolean isLoading(ContextWrapper ctx) {
        ExpandStatus status = getStatus(ctx);
        return status == ExpandStatus.LOADING || status == ExpandStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        ExpandStatus status = getStatus(ctx);
        return status == ExpandStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx) {
        ExpandStatus status = getStatus(ctx);
        return status == ExpandStatus.SAVING || status == ExpandStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, and onCreate runs before any onHandleIntent
        // call, so it is set by the time work starts.
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so a write in progress is not flagged CANCELLED;
        // otherwise pending or running loads and builds are cancelled as the service goes away.
        if (status != ExpandStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent == null) {
            return;
        }
        final String action = workIntent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Status becomes LOADING before the filename check, so even a rejected intent leaves a
            // stored status, ERROR_LOADING.
            setStatus(ExpandStatus.LOADING);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // one day
            final long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(ExpandStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // A CANCEL received during the load wins over any result.
            if (cancelled) {
                setStatus(ExpandStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A loader or builder cancelled elsewhere ends as CANCELLED_LOADING. Otherwise a null
            // playlist means stale, missing, failed or cancelled-in-loader input, and the
            // NOT_LOADED broadcast carries whatever status loadPlaylist left.
            if ((loader == null || !loader.isCancelled()) && (builder == null || !builder.isCancelled())) {
                if (playlist != null) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The cache is set before the broadcast is sent, so a receiver can read the
                    // new playlist through getCachedPlaylist.
                    cachedPlaylist = playlist;
                    intent.putExtra(EXTRA_FILENAME, filename);
                    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcast.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_STATUS, status.name());
                    intent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcast.sendBroadcast(intent);
                }
            } else {
                setStatus(ExpandStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(ExpandStatus.EXPANDING);
            // Expansion works only on a playlist already cached by LOAD or setCachedPlaylist.
            Playlist cached = getCachedPlaylist();
            if (cached == null) {
                setStatus(ExpandStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = cached.id;
            Playlist orig = cached;
            Playlist expanded = null;
            String[] files, titles, descriptions;
            // All four resource ids are required; 0 is not a valid resource id, so for a missing
            // extra getStringArray throws Resources.NotFoundException.
            final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off, but a null one does not: with the flag set, a
            // null filename reaches savePlaylist, which records ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(ExpandStatus.CANCELLED_EXPANDING);
                broadcastError(null, cached.id);
            } else if (orig != null) {
                // expand tracks
                Resources res = getResources();
                if (res != null) {
                    // The new playlist keeps the original's id and title and copies its
                    // description, artist, thumbnail and color; only the tracks come from the
                    // resource arrays.
                    builder = new Playlist.PlaylistBuilder(orig.id, orig.title);
                    if (builder != null) {
                        files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        builder.description = orig.description;
                        builder.artist = orig.artist;
                        builder.thumbnail = orig.thumbnail;
                        builder.color = orig.color;
                        expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A builder cancelled during the build ends here, and the cache keeps the unexpanded
            // playlist.
            if (builder != null && builder.isCancelled()) {
                setStatus(ExpandStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded != null) {
                // After a successful build the order is: EXPANDED status, AudioService notified,
                // cache replaced and broadcast, then the optional save, which moves the status on
                // to SAVED or ERROR_SAVING.
                setStatus(ExpandStatus.EXPANDED);

                AudioService.onPlaylistExpanded(expanded);

                if (expanded != null) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_EXPANDED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    cachedPlaylist = expanded;
                    intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    localBroadcast.sendBroadcast(intent);
                }
                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }

            } else {
                setStatus(ExpandStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again and rejects a null cache or a missing filename with
            // ERROR_SAVING.
            setStatus(ExpandStatus.SAVING);
            savePlaylist(cachedPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));

        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // IntentService runs intents one at a time on its worker thread, so CANCEL is handled here
        // on the main thread to reach work already in progress instead of waiting in the queue.
        if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            // stopSelf asks the service to stop, which leads to onDestroy. The CANCEL intent is
            // still passed to super and queued, and onHandleIntent then ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
