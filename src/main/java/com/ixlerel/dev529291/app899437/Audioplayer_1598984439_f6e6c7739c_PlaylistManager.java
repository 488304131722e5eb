/*
 * Background IntentService that loads a playlist file, expands the shared current playlist with
 * track arrays from app resources, and saves a playlist to a file, handling one queued intent at a
 * time on its worker thread. Each step records its progress as an ExpandStatus, both in a field
 * and in private SharedPreferences, so the static isExpanding, isLoadingOrExpanding and
 * isSavingOrExpanding checks can read it from any context. Each outcome goes out as a local
 * broadcast carrying the filename, the playlist id or the status. The playlist being worked on
 * lives in a static field: EXPAND builds from it, SAVE writes it, and a successful LOAD or EXPAND
 * replaces it. A CANCEL intent is acted on in onStartCommand on the main thread, which flags the
 * service and cancels the current loader and builder.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598984439_f6e6c7739c_PlaylistManager extends IntentService {
    
    /**
     * Every action and broadcast name below shares this prefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.";

    /** Action: Load a playlist by filename */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /** Action: Save a playlist by filename */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    
    /** Action: Expand a playlist with data resource references */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /** Intent extra name: filename */
    static final String EXTRA_FILENAME = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME";

    /** Intent extra name: max age of playlist file in millisecs */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Intent extra name: array resource id with filenames (for expansion) */
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID";

    /** Intent extra name: array resource id with titles (for expansion) */
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID";

    /** Intent extra name: array resource id with descriptions (for expansion) */
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** Intent extra name: array resource id with track types (for expansion) */
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Intent extra name: save after expanding */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Intent extra name: playlist status */
    static final String EXTRA_STATUS = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS";

    /** Intent extra name: playlist id */
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.PLAYLIST_ID";

    /** Broadcast: Playlist loaded successfully */
    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    
    /** Broadcast: Playlist expanded successfully */
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /** Broadcast: Playlist NOT loaded successfully */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    /** Broadcast: Playlist saved successfully */
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /** Broadcast: Playlist load/expand/save error */
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    
    /**
     * SharedPreferences file and key under which setStatus stores the status name, so the status
     * outlives this service instance and the static checks can read it.
     */
    private static final String PREF_NAME = "com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    
    private LocalBroadcastManager broadcaster;

    /**
     * Written by the worker thread in onHandleIntent and read on the main thread by onStartCommand
     * and onDestroy, hence volatile. Each load or save replaces it with a new loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and never reset here, so while this instance lives, later LOAD and
     * EXPAND intents also end as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Shared across service instances and callers through setCurrentPlaylist and
     * getCurrentPlaylist. EXPAND needs it set and replaces it, a loaded playlist overwrites it,
     * and SAVE writes it out.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Last status passed to setStatus; error and not-loaded broadcasts send its name, and
     * onDestroy checks it for SAVING.
     */
    private volatile ExpandStatus status = ExpandStatus.UNKNOWN;
    
    /**
     * Builds an explicit LOAD intent for this service. The max age of 0 disables the age check in
     * loadPlaylist, whereas an intent without the extra is given a one-day limit by
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {    	
           Intent intent = new Intent(
                   ACTION_LOAD,
                   null,
                   context,
                   Audioplayer_1598984439_f6e6c7739c_PlaylistManager.class);
           intent.putExtra(EXTRA_FILENAME, filename);
           intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no outdate restriction
           return intent;
       }
    
    public Audioplayer_1598984439_f6e6c7739c_PlaylistManager() {
        super("Audioplayer_1598984439_f6e6c7739c_PlaylistManager");
    }
    
    /**
     * Reads the header first, and reads the full playlist only if the header's timestamp lies
     * within maxAgeMill of now. It returns null on a failed or cancelled header, a too-old file or
     * an exception, setting STALE, NOT_FOUND or ERROR_LOADING accordingly. On success the status
     * becomes FRESH and AudioService is told before the caller broadcasts.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMill) {
    	loader = new Playlist.PlaylistLoader();
    	Playlist playlist = null;
    	if (loader != null) {
	        try {
	        	long unixTime = System.currentTimeMillis ();
	            loader.readHeader(this, filename);
	            if (!loader.isCancelled()) {
	        		if (!loader.hasFailed()) {
		        		// Example: with the one-day limit of 86,400,000 ms, a header stamped
		        		// 7,200,000 ms before now loads. One stamped 90,000,000 ms ago, or any
		        		// time after now (negative age), is STALE.
		        		long age = unixTime - loader.timestamp;
			        	// Return null if the playlist file is too old
		        		if ((maxAgeMill <= 0) || ((age >= 0) && (age <= maxAgeMill))) { // files dated in the future count as outdated 
				        	playlist = loader.readPlaylist(this);
				    		setStatus(ExpandStatus.FRESH);
				    		AudioService.onPlaylistLoaded(playlist); 
		        		} else {
		        			setStatus(ExpandStatus.STALE);
		        		}
	        		}
	            }
	        } catch (FileNotFoundException e) {
	        	setStatus(ExpandStatus.NOT_FOUND);
	        } catch (IOException e) {
	            e.printStackTrace();
	            setStatus(ExpandStatus.ERROR_LOADING);
	        }
    	}
        return playlist;
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast. Success returns early after setting SAVED and
     * broadcasting.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !("".equals(filename))) {
            setStatus(ExpandStatus.SAVING);
            // Stored in the field so that onDestroy, seeing status SAVING, leaves this write
            // running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
	        try {
	            loader.write(this, filename);
	        	setStatus(ExpandStatus.SAVED);
	            broadcastPlaylistSaved(filename);
	            return;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
        }
        setStatus(ExpandStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    /**
     * Updates the field and persists the name with commit, which writes before returning. Callers
     * must set the status before broadcastError, because that method reads the field.
     */
    private void setStatus(ExpandStatus status) {
    	this.status = status;
    	saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {        
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Save a status as preference
     * 
     * @param key  Key of preference
     * @param status Status to store
     */
    private void saveStatus(String key, ExpandStatus status) {
        
    	SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = null;
    	
    	if (prefs != null) editor = prefs.edit();
    	if (editor != null) {
    		editor.putString(key, status.name());
    		editor.commit();
    	}
    }
    
    /**
     * Sends BROADCAST_ERROR with the current status name, adding the filename and playlist id only
     * when they are non-null. Receivers tell the failing step apart by EXTRA_STATUS.
     */
    private void broadcastError(String filename, String playlistId) {        
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename!=null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId!=null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Whether the stored status is expanding
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == ExpandStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Reads the stored status, so it reflects the last setStatus made by any instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	ExpandStatus status = readStatus(context);
    	if ((status == ExpandStatus.LOADING) || (status == ExpandStatus.EXPANDING)) {
    		return true;
    	}
    	return false;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	ExpandStatus status = readStatus(context);
    	if ((status == ExpandStatus.SAVING) || (status == ExpandStatus.EXPANDING)) {
    		return true;
    	}
    	return false;
    }
        
    /**
     * Read the stored status
     * 
     * @return Status from storage, UNKNOWN if not available
     */
    private static ExpandStatus readStatus(ContextWrapper context) {
    	
    	// Falls back to UNKNOWN when nothing is stored. The stored string goes to valueOf, so it
    	// must be an ExpandStatus name.
    	ExpandStatus status = ExpandStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            status = ExpandStatus.valueOf(prefs.getString(PREF_STATUS, ExpandStatus.UNKNOWN.name()));
        }
    	return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any intent is handled, since every outcome is reported through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// Keep the loader running while saving so the file still gets written
    	if ((status != ExpandStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
    		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    	}    	
        // The builder is cancelled whatever the status, even during SAVING.
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
        	expander.cancel();
        }
    	super.onDestroy();
    }
    
    /**
     * Runs on the worker thread, one intent at a time in arrival order. Each branch first sets an
     * in-progress status, so the static checks report that status while the branch runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        
        // *** LOAD ***
        if (ACTION_LOAD.equals(action)) {
        	setStatus(ExpandStatus.LOADING);
        	
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, files older than a day count as stale. createLoadIntent passes 0
            // to lift the limit.
            long maxAgeMill = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if ((filename == null) || "".equals(filename)) {
            	setStatus(ExpandStatus.ERROR_LOADING);
            	broadcastError(filename, null);
            	return;
            }
            
	        Playlist playlist = loadPlaylist(filename, maxAgeMill);
	        
	        // Cancellation is checked after loading and wins over the result. Even a playlist that
	        // was read is then not stored in currentPlaylist and is reported as CANCELLED_LOADING.
	        if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
            	setStatus(ExpandStatus.CANCELLED_LOADING);
            	broadcastError(filename, null);
            	return;
	        }
	        
	        if (playlist != null) {
		        Intent broadcastIntent = null;
		        if (playlist != null) {
		            Audioplayer_1598984439_f6e6c7739c_PlaylistManager.currentPlaylist = playlist;
			        
			        broadcastIntent = new Intent();
			        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			        broadcaster.sendBroadcast(broadcastIntent);
		        }
	        } else {
	        	// The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING from
	        	// loadPlaylist, or still LOADING when the header read reported failure without an
	        	// exception.
	        	Intent notLoadedBroadcast = new Intent();
	        	notLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	        	notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        	notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
	        	notLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
	        	broadcaster.sendBroadcast(notLoadedBroadcast);
	        }
	        
        // *** EXPAND ***
        } else if (ACTION_EXPAND.equals(action)) {
        	// Needs currentPlaylist set beforehand, by setCurrentPlaylist or an earlier load.
        	// Without it, the error broadcast carries neither a filename nor an id.
        	setStatus(ExpandStatus.EXPANDING);
        	
        	// Check that current playlist was created beforehand
        	Playlist currentPlaylist = Audioplayer_1598984439_f6e6c7739c_PlaylistManager.currentPlaylist;
        	String currentPlaylistId = null;
        	if (currentPlaylist != null) {
            	currentPlaylistId = currentPlaylist.id;            	
        	} else {
            	setStatus(ExpandStatus.ERROR_EXPANDING);  
            	broadcastError(null, null); 	
            	return;
        	}
            
            // All four ids must name string arrays. A missing extra defaults to 0, which
            // getStringArray cannot resolve and answers with Resources.NotFoundException.
            int fileRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            
            // Saves only when asked and the filename is not empty. A null filename passes this
            // check and then fails in savePlaylist as ERROR_SAVING.
            boolean saveAfterExpand = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            
	    	Playlist playlist = null; 
	    	
	        // Check if already cancelled before expanding starts; the missing playlist is then also reported below
	        if (cancelled) {
            	setStatus(ExpandStatus.CANCELLED_EXPANDING);
            	broadcastError(null, currentPlaylistId);
	        } else {
		    	Resources resources = null; 
		    	
		    	if (currentPlaylist != null) {
		    		resources = this.getResources();
		    	}
		    	
		    	if ((currentPlaylist != null) && (resources != null)) {
		    		
		    		// The builder takes the current playlist's id and title, and the lines below
		    		// pass on its description, artist, thumbnail and color.
		    		expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
			    	
			    	if (expander != null) {
			    		
			    		String[] files = resources.getStringArray(fileRes);
			    		String[] titles = resources.getStringArray(titleRes);
			    		String[] descriptions = resources.getStringArray(descRes);
			    		String[] trackTypes = resources.getStringArray(trackTypeRes);

			    		expander.description = currentPlaylist.description;
			    		expander.artist = currentPlaylist.artist;
			    		expander.thumbnail = currentPlaylist.thumbnail;
			    		expander.color = currentPlaylist.color;
			    		
			    		playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			    	}
		    	}
	        }
    	
    		// Checked after building, so a cancel during addTracks discards the built playlist.
    		if ((expander != null) && expander.isCancelled()) {
            	setStatus(ExpandStatus.CANCELLED_EXPANDING);
            	broadcastError(null, currentPlaylistId);
            	return;
    		}

    		// On success, AudioService is told, currentPlaylist is replaced and the broadcast is
    		// sent, all before the optional save. So a failed save still follows an EXPANDED
    		// broadcast.
    		if (playlist != null) {
    			
    		    setStatus(ExpandStatus.EXPANDED);

    	        // Broadcast expanded playlist
    		    AudioService.onPlaylistExpanded(playlist);
    		    Intent expandedBroadcast = null;    		    
    		    if (playlist != null) {
		            Audioplayer_1598984439_f6e6c7739c_PlaylistManager.currentPlaylist = playlist;
    		    	expandedBroadcast = new Intent();
    		    	expandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
    		    	expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    		    	expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        			broadcaster.sendBroadcast(expandedBroadcast);
    		    }
    		    
    		    // Save playlist if expansion marked so
    		    if (saveAfterExpand) {
    		    	// savePlaylist moves the status on to SAVING and then to SAVED or
    		    	// ERROR_SAVING, so the stored status after this intent reflects the save.
    		    	savePlaylist(playlist, filename);
    		    }
	        } else {
	        	setStatus(ExpandStatus.ERROR_EXPANDING); 
    	    	broadcastError(null, currentPlaylistId);
	        }
	        return; 
	        
    	// *** SAVE ***
        } else if (ACTION_SAVE.equals(action)) {
        	// Writes whatever currentPlaylist holds when this intent is handled, which an EXPAND
        	// queued ahead of it may already have replaced.
        	setStatus(ExpandStatus.SAVING);
	        savePlaylist(Audioplayer_1598984439_f6e6c7739c_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	        
	    // *** CANCEL ***
        } else if (ACTION_CANCEL.equals(action)) {
	    	// Cancelling is handled in onStartCommand
        }
    }
    
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while an earlier intent is still being handled on the worker thread. The cancel
     * intent is still passed on and reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
        	// Cancel other background processes started that are no longer needed
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        	if (expander != null) expander.cancel();
	        // Stopping the service leads to onDestroy, which again cancels any builder still
	        // pending or running.
	        stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
