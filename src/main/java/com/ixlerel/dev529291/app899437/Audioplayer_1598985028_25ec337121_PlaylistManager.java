/*
 * Runs playlist requests one at a time on the IntentService worker thread: loading a saved
 * playlist from a file, expanding it with track data from string-array resources, and saving it
 * back, with each outcome reported as a local broadcast. LOAD and EXPAND store their result in a
 * static field, and EXPAND and SAVE then work on that field, so the playlist they act on comes
 * from an earlier step or from setCurrentPlaylist. A cancel request is handled in onStartCommand
 * on the main thread, where it marks the loader and builder that the worker checks. Every status
 * change is also written to shared preferences, so the static isLoading, isExpanding and isSaving
 * helpers can read it through any ContextWrapper.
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

public class Audioplayer_1598985028_25ec337121_PlaylistManager extends IntentService
{
	private static final String PACKAGE_NAME = "com.ixlerel.dev529291.app899437";
	private static final String BASE_NAME = "Audioplayer_1598985028_25ec337121";
	
	private static final String ACTION_PREFIX = PACKAGE_NAME + "." + BASE_NAME + ".PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra.";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * Key under which the status name is stored in this service's shared preferences file.
	 */
	private static final String ITEM_STATUS = "STATUS";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Static, so the playlist outlives each service instance and passes from LOAD to a later
	 * EXPAND or SAVE request, even one handled by a new instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns these fields while onStartCommand and onDestroy
	 * read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Kept in step with the stored preference by setStatus; broadcasts include its name so
	 * receivers can tell failure causes apart.
	 */
	private volatile ExpandStatus status = ExpandStatus.UNKNOWN;
	
	public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
	
	public Audioplayer_1598985028_25ec337121_PlaylistManager() {
		super("Audioplayer_1598985028_25ec337121_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs
	 * when maxAge > 0.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598985028_25ec337121_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);		
	}
	
	@Override 
	public void onDestroy() {
		// savePlaylist reuses playlistLoader to write, so it is not marked cancelled while the
		// status is SAVING.
		if (
				status != ExpandStatus.SAVING
				&& playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Cancel is caught here because onStartCommand runs at once on the main thread, while
		// onHandleIntent only gets an intent after the requests queued before it finish. The
		// cancelled flag then stays true for the rest of this instance's life.
		if (intent != null) {
        	if (ACTION_CANCEL.equals(intent.getAction())) {
        		cancelled = true;
        		if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    			if (playlistExpander != null) playlistExpander.cancel();
        		stopSelf();
        	}
		}
   
		// The cancel intent is still queued, and its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
            	setStatus(ExpandStatus.LOADING);
            	
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Without the extra the limit is one day; newLoadIntent passes 0, so its loads
            	// never count as stale.
            	final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            	if (filename == null || "".equals(filename)) {
            		setStatus(ExpandStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	
            	final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
    			// A cancel can arrive while loading runs, so a loaded playlist is thrown away and
    			// reported as CANCELLED_LOADING.
    			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) 
    					|| (playlistExpander != null && playlistExpander.isCancelled())) {
    				setStatus(ExpandStatus.CANCELLED_LOADING);
    				broadcastError(filename, null);
    				return;
    			}
            	
    			// Null covers stale, missing and unreadable files; the status name in the
    			// broadcast tells which one it was.
    			if (playlist == null) {
    				final Intent broadcastIntent = new Intent();
    	            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	            broadcastIntent.putExtra(EXTRA_FILENAME, filename); 
    	            broadcastManager.sendBroadcast(broadcastIntent);    		
    				return;
    			}
    			
    			if (playlist != null) {
    				final Intent broadcastIntent = new Intent();
    	            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	            // Stored before the broadcast is sent, so a receiver that calls
    	            // getCurrentPlaylist sees the new playlist.
    	            currentPlaylist = playlist;
    	            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    	            broadcastManager.sendBroadcast(broadcastIntent);    		
    	            return;
    			}
			
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(ExpandStatus.EXPANDING);
            	// Expansion works on the playlist set by an earlier LOAD or by setCurrentPlaylist;
            	// without one it fails with ERROR_EXPANDING.
            	final Playlist playlist = currentPlaylist;
            	if (playlist == null) {
            		setStatus(ExpandStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	
            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing filename is let through; saving then reports the error
            	final boolean hasValidFilename = !"".equals(filename);
            	boolean saveAfterExpanding;
            	// An empty filename turns off saving even if SAVE_AFTER_EXPANDING is true.
            	if (hasValidFilename) {
                	saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	} else {
            		saveAfterExpanding = false;
            	}
            	
            	final Playlist expandedPlaylist;
            	if (cancelled) {
	                setStatus(ExpandStatus.CANCELLED_EXPANDING);
	                broadcastError(null, playlist.id);
	                expandedPlaylist = null;
        		} else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Kept in a field so a cancel or onDestroy on the main thread can reach
                        // the builder. The new playlist keeps the source's id, title, description,
                        // artist, thumbnail and color, and its tracks come from four parallel
                        // string arrays.
                        playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (playlistExpander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descResId);
                            final String[] trackTypes = res.getStringArray(trackTypeResId);
                            final Playlist.PlaylistBuilder expander = playlistExpander;
                            expander.description = playlist.description;
                            expander.artist = playlist.artist;
                            expander.thumbnail = playlist.thumbnail;
                            expander.color = playlist.color;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                } else {
                	expandedPlaylist = null;
                }
            	
            	// Cancelling through the builder is checked only after build returns; any result
            	// is dropped and CANCELLED_EXPANDING is reported.
            	if ((playlistExpander != null && playlistExpander.isCancelled())) { 
        			setStatus(ExpandStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlist.id);
        			return;
        		}
            	
				if (expandedPlaylist != null) {
					setStatus(ExpandStatus.EXPANDED);   		     	    	
		     	    // AudioService gets the expanded playlist before any broadcast is sent.
		     	    AudioService.onPlaylistExpanded(expandedPlaylist);
				} else {
					setStatus(ExpandStatus.ERROR_EXPANDING);
					broadcastError(null, playlist.id);
			    	return;
				}
				
    			if (expandedPlaylist != null) {
    				Intent broadcastIntent = new Intent();
    	            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	            currentPlaylist = expandedPlaylist;
    	            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    	            broadcastManager.sendBroadcast(broadcastIntent);
    			}
			
				// Runs after the EXPANDED broadcast, so receivers get it before the SAVED or ERROR
				// broadcast.
				if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);

            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(ExpandStatus.SAVING);
            	// A null current playlist or an empty filename makes savePlaylist report
            	// ERROR_SAVING.
            	final Playlist playlist = currentPlaylist;
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	
            	savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Handled in onStartCommand
            }
        }
		
	}

	/**
	 * Reads the file header first and reads the full playlist only if the header's timestamp is
	 * recent enough. Example: with maxAge of one day (86,400,000 ms), a header written two days
	 * ago gives age 172,800,000, which is greater than maxAge, so the status becomes STALE and
	 * null is returned. A timestamp in the future gives a negative age and is also stale. The
	 * method returns null when the file is missing (NOT_FOUND) or unreadable (ERROR_LOADING).
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before the header is read and used as "now" in the age check.
				final long timestamp = System.currentTimeMillis();			
				
				playlistLoader.readHeader(this, filename);
				
				// If the loader was cancelled or failed, the playlist stays null and the status is
				// left unchanged.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					final long age = timestamp - playlistLoader.timestamp;
					if (maxAge > 0
							&& (age < 0 || age > maxAge)) {
						setStatus(ExpandStatus.STALE);
						return null;
					}
					
					playlist = playlistLoader.readPlaylist(this);
					setStatus(ExpandStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				
		    } catch (FileNotFoundException fnfe) {
	         	// FileNotFoundException is a subclass of IOException, so it must be caught first
	         	// to get its own status.
	         	setStatus(ExpandStatus.NOT_FOUND);
		    } catch (IOException ioe) {
		    	ioe.printStackTrace();
		    	setStatus(ExpandStatus.ERROR_LOADING);
		    }
		}
		return playlist;
	}

	/**
	 * Writes through a new PlaylistLoader built from the playlist. Success sets SAVED and sends
	 * the saved broadcast. A null playlist, a null or empty filename, or an IOException all lead
	 * to ERROR_SAVING and an error broadcast carrying the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(ExpandStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
		    try {
				playlistLoader.write(this, filename);
				setStatus(ExpandStatus.SAVED);
				broadcastSaved(filename);
			    return;    
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		setStatus(ExpandStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastSaved(String filename) {
		final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The status name is always included; the filename and playlist id are added only when they
	 * are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The field and the stored preference are updated together, so the in-memory status and the
	 * one the static helpers read stay the same.
	 */
	private void setStatus(final ExpandStatus status) {
		this.status = status;		
		saveStatus(ITEM_STATUS, status);
	}
	
	private void saveStatus(final String key, final ExpandStatus status) {
        // The file name must match the one in readStatus.
        final SharedPreferences sharedPrefs = getSharedPreferences(PACKAGE_NAME + "." + BASE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step runs.
                editor.commit();
            }
        }
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static private ExpandStatus readStatus(ContextWrapper context) {
		ExpandStatus status = ExpandStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PACKAGE_NAME + "." + BASE_NAME
    			+ ".PlaylistManager", Context.MODE_PRIVATE); 
        if (sharedPrefs != null && sharedPrefs.contains(ITEM_STATUS)) {
            status = ExpandStatus.valueOf(
            		sharedPrefs.getString(ITEM_STATUS, ExpandStatus.UNKNOWN.name()));
        }
        return status;
	}
	
	static boolean isLoading(ContextWrapper context) {
		final ExpandStatus status = readStatus(context);
		// EXPANDING also counts as loading here.
		return (status == ExpandStatus.LOADING || status == ExpandStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == ExpandStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		final ExpandStatus status = readStatus(context);
		// EXPANDING counts as saving too, since an expand may be followed by a save.
		return (status == ExpandStatus.SAVING || status == ExpandStatus.EXPANDING);
	}
}
