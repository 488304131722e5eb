/*
 * Runs playlist loading, expanding and saving as queued work on the IntentService worker thread,
 * one intent at a time, and reports each outcome through local broadcasts. LOAD reads a playlist
 * file's header and marks the file stale when it is older than the requested max age; otherwise it
 * reads the whole playlist and keeps it in the static current playlist. EXPAND rebuilds that
 * current playlist with tracks from four string-array resources and can then save it, while SAVE
 * writes the current playlist to a file. Each step stores its status in private preferences, where
 * the static status checks read it. A CANCEL request flags the loader and builder at once instead
 * of waiting in the queue.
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

public class Audioplayer_1598984723_0cc875601d_PlaylistManager
	extends IntentService {

	/**
	 * Returned by getActionPrefix; every action and broadcast name below begins with this string.
	 */
	private static final String ACTION_PREFIX = 
			"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.";

	private static final String ACTION_LOAD = "com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.CANCEL";

	/**
	 * Each broadcast is sent through the local broadcast manager with CATEGORY_DEFAULT.
	 */
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = 
			"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
					"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED =
			"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR =
			"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.ERROR";

	/**
	 * Shared by saveStatus and readStatus, so the static checks can see the worker's progress
	 * without a service instance.
	 */
	private static final String PREFS_NAME =
			"com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	public static final String	EXTRA_FILENAME = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME";
	/**
	 * Milliseconds; zero or less turns off the staleness check, and onHandleIntent uses one day
	 * when the extra is absent.
	 */
	public static final String	EXTRA_MAX_AGE = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * String-array resource ids used by EXPAND; each defaults to 0 when the extra is absent.
	 */
	public static final String	EXTRA_FILES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID";
	public static final String	EXTRA_TITLES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID";
	public static final String
		EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String
		EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the filename extra is not the empty string.
	 */
	public static final String
		EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String	EXTRA_STATUS = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Static, so it outlives any one service instance; it is replaced by a successful load or
	 * expand and by setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * uses these fields on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Once set, it stays true for the life of this instance, so any later EXPAND handled by it
	 * reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status; error and not-loaded broadcasts carry its name.
	 */
	private volatile ExpandStatus status = ExpandStatus.UNKNOWN;

	private LocalBroadcastManager broadcaster;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 skips the staleness check, so the file is loaded whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598984723_0cc875601d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	static boolean isLoading(ContextWrapper context) {
		ExpandStatus value = readStatus(context);
		return (value == ExpandStatus.LOADING || value == ExpandStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == ExpandStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as saving too, because an expand may end with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		ExpandStatus value = readStatus(context);
		return (value == ExpandStatus.SAVING || value == ExpandStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives UNKNOWN when nothing is stored; a stored name that matches no ExpandStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	private static ExpandStatus readStatus(ContextWrapper context) {
		ExpandStatus value = ExpandStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_STATUS)) {
			String name = prefs.getString(PREF_STATUS, ExpandStatus.UNKNOWN.name());
			value = ExpandStatus.valueOf(name);
		}
		return value;
	}

	public Audioplayer_1598984723_0cc875601d_PlaylistManager() {
		super("Audioplayer_1598984723_0cc875601d_PlaylistManager");
	}

	@Override
	public void onCreate ()
	{
		super.onCreate();
		// onCreate runs before any intent is handled, so the broadcast helpers can rely on this
		// being set.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// Cancel requests take effect at once instead of waiting in the work queue
			if (ACTION_CANCEL.equals(action)) {

				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// Stops the service even if intents are still queued; onDestroy then cancels
				// whatever is still pending or running.
				stopSelf();
			}
		}
		// The cancel intent still reaches the queue; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// While saving, savePlaylist has put its writer in the loader field, so the loader is left
		// alone.
		if (status != ExpandStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(ExpandStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is missing; createLoadIntent always sends 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns, so a playlist read just before a cancel is
					// dropped and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(ExpandStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist == null) {
						Intent new_intent = new Intent();
						new_intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						new_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the header read failed without an
						// exception.
						new_intent.putExtra(EXTRA_STATUS, status.name());
						new_intent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(new_intent);
					}
					else {
						if (playlist != null) {
							Intent new_intent = new Intent();
							new_intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
							new_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can fetch it through
							// getCurrentPlaylist.
							currentPlaylist = playlist;
							new_intent.putExtra(EXTRA_FILENAME, filename);
							new_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(new_intent);
						}
					}
				}
				else {
					setStatus(ExpandStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(ExpandStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlist_id = playlist.id;

					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
							(!"".equals(filename) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(ExpandStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder keeps the playlist's id and title and copies its
							// metadata, but its tracks come only from the resource arrays. Keeping
							// it in the field lets onStartCommand cancel the build.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (expander != null) {
								// With the default id 0, getStringArray throws
								// Resources.NotFoundException.
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								expander.description = playlist.description;
								expander.artist = playlist.artist;
								expander.thumbnail = playlist.thumbnail;
								expander.color = playlist.color;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, track_types).build();
							}
						}
					}

					// A cancel during the build wins over any built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(ExpandStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					}
					else if (expandedPlaylist != null) {
						setStatus(ExpandStatus.EXPANDED);
						// AudioService hears of the new playlist before currentPlaylist is
						// replaced and the broadcast goes out.
						AudioService
								.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent new_intent = new Intent();
							new_intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							new_intent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							new_intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(new_intent);
						}

						// Runs within the same intent, so status moves from EXPANDED to SAVING and
						// then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(ExpandStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				}
				else {
					// With no current playlist, a load or setCurrentPlaylist must come before an
					// expand.
					setStatus(ExpandStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(ExpandStatus.SAVING);
				// Whatever the current playlist holds is written; a null playlist becomes
				// ERROR_SAVING in savePlaylist.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * commit writes synchronously, so the worker waits until the new status is readable by
	 * readStatus.
	 */
	private void setStatus(ExpandStatus value) {
		status = value;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, ExpandStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns null when the file is stale, missing, unreadable or cancelled. Example: maxAge is
	 * one day, 86,400,000 ms, and the header timestamp is 90,000,000 ms before now, so age is
	 * greater than maxAge and the result is STALE without a full read. A timestamp in the future
	 * gives a negative age and is also stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		ExpandStatus new_status = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before readHeader, so the time spent reading the header is not added to
				// the age.
				long now = System.currentTimeMillis();
				loader.readHeader(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = (now - loader.timestamp);
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						new_status = ExpandStatus.STALE;
					} else {
						playlist = loader.readPlaylist(this);
						// AudioService is told of the playlist before onHandleIntent stores it and
						// sends the loaded broadcast.
						setStatus(ExpandStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e) {
				new_status = ExpandStatus.NOT_FOUND;
			}
			catch (IOException e) {
				e.printStackTrace();
				new_status = ExpandStatus.ERROR_LOADING;
			}
			if (new_status != null) {
				setStatus(new_status);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist or an empty or missing filename ends as ERROR_SAVING with an error
	 * broadcast; a write with no IOException ends as SAVED with a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		boolean ok = true;

		if (playlist == null || filename == null || "".equals(filename)) {
			ok = false;
		}
		else {
			setStatus(ExpandStatus.SAVING);
			// Replaces the loader field; onDestroy leaves this writer alone while status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			else {
				try {
					loader.write(this, filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}

		if (ok) {
			setStatus(ExpandStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		else {
			setStatus(ExpandStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {

		Intent new_intent = new Intent();
		new_intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		new_intent.addCategory(Intent.CATEGORY_DEFAULT);
		new_intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(new_intent);
	}

	/**
	 * Carries the current status name so receivers can tell which stage failed; filename and id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {

		Intent new_intent = new Intent();
		new_intent.setAction(ACTION_BROADCAST_ERROR);
		new_intent.addCategory(Intent.CATEGORY_DEFAULT);
		new_intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			new_intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlist_id != null) {
			new_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}

		broadcaster.sendBroadcast(new_intent);
	}
}
