/*
 * Shows a playlist of audio tracks in a RecyclerView, with play, pause, previous, next, seek,
 * shuffle and repeat controls. Playback runs through a bound AudioService and per-track cache
 * state through a bound AudioCacheService. onCreate builds the playlist from resource arrays, or
 * asks the playlist manager service to load or expand it, in which case PlaylistManagerReceiver
 * installs the result. onStart binds both services and registers the local broadcast receivers,
 * and onStop undoes both, so service fields are only live between those calls. Track context menus
 * offer caching, playback, a track info dialog, sharing, and setting the track as a system sound
 * behind write-settings and storage permission prompts.
 */
package com.ixlerel.dev529291.app899437;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1598984439_f6e6c7739c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	/**
	 * REQUEST_CODE_UNKNOWN marks that no sound request is pending. Codes 1 to 3 travel through
	 * requestPermissions and the write-settings round trip, and are mapped back to RingtoneManager
	 * types in applySoundWithPermission and onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE_UNKNOWN = -1;
	private static final int REQUEST_CODE_RINGTONE = 1;
	private static final int REQUEST_CODE_NOTIFICATION_SOUND = 2;
	private static final int REQUEST_CODE_ALARM_SOUND = 3;
	/**
	 * Used only as the startActivityForResult code for the system write-settings screen;
	 * onActivityResult handles no other code itself.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * Group ids for track context-menu entries. onContextItemSelected switches on the group id and
	 * reads the track position from the item id, so every group value here must stay distinct.
	 */
	private static final int SOUND_TRACK_TYPE1 = 1;
	private static final int SOUND_TRACK_TYPE2 = 2;
	private static final int SOUND_TRACK_TYPE3 = 3;
	private static final int SOUND_TRACK_TYPE_SHARE = 4;
	private static final int MENU_GROUP_SHOW_TRACK_INFO = 6;
	private static final int MENU_GROUP_PLAY_TRACK_FROM_CACHE = 11;
	private static final int MENU_GROUP_CACHE_TRACK = 12;
	private static final int MENU_GROUP_STOP_CACHING_TRACK = 13;
	private static final int MENU_GROUP_PLAY_TRACK = 14;
	private static final int MENU_GROUP_PLAY_TRACK_NOW = 15;
	private static final int MENU_GROUP_PAUSE_TRACK = 16;
	private static final int MENU_GROUP_STOP_TRACK = 17;
	private static final int MENU_GROUP_REWIND_TRACK = 18;
	private static final int MENU_GROUP_DELETE_CACHED_TRACK = 19;

	/**
	 * Ids for the managed dialog flow: the progress dialog is shown first, its onPrepareDialog
	 * starts the metadata lookup, and the lookup result then shows the track info dialog.
	 */
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_PROGRESS = 3;

	private static boolean firstRun = true;

	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle. It is saved and restored across recreation and compared
	 * with the no_track string to decide whether the title still needs filling from the service.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheSyncTask;

	/**
	 * Pending sound request, kept while a permission dialog or the settings screen is open. Every
	 * cancel, denial or completion path resets it to REQUEST_CODE_UNKNOWN and pendingItemId to -1.
	 */
	private int permissionRequestCode = REQUEST_CODE_UNKNOWN;
	private int pendingItemId = -1;

	private View trackInfoView;
	/**
	 * True when the track resources describe a playlist that the playlist manager must load or
	 * expand, rather than one built directly from the resource arrays.
	 */
	private boolean playlistExpandable;

	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * startProgressWhenReady records a spinner request made before the refresh menu item existed,
	 * and onCreateOptionsMenu honours it. needRefreshAction decides whether the refresh item stays
	 * in the menu at all.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	private boolean autoPlayFirst;

	private Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * -1 means not yet computed; onCreate fills it once from AppUtils.getDefaultColor.
	 */
	int defaultColor = -1;

	private int activeIconColor = -536870913;
	private int inactiveIconColor = -536870913;

	/**
	 * serviceBound becomes true in onServiceConnected. serviceBinding is set as soon as
	 * bindService is called, so onStart does not bind twice and onStop still unbinds a bind that
	 * has not connected yet.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate the context-menu entries and the share toolbar action;
	 * onContextItemSelected rechecks them before acting.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Toggled by titleBlinker on each tick to alternate the current-time view between visible and
	 * invisible.
	 */
	private boolean titleVisible = false;

	private final Handler handler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra, where -1 means none.
	 * It is consumed once, when both the service and the playlist are present.
	 */
	private int lastRotation = -1;
	private int autoPlayTrack = -1;

	// Handle service connection
	private ServiceConnection playerConnection = new ServiceConnection() {

		// Runs once the AudioService bind completes. serviceRef.get() can yield null, which is why
		// the later steps test audioService again before using it.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to AudioService, cast the IBinder and get the AudioService instance
			LocalBinder binder = (LocalBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;
			// The controls are refreshed before the playlists are reconciled, so a service already
			// playing this playlist shows its position straight away.
			refreshPlaybackUi();
			// A paused service on this playlist is shown by blinking the current-time text.
			if (audioService != null && isPlayingThisPlaylist() &&
				audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (titleBlinker != null)
					titleBlinker.start();
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds the same logical playlist, its instance is adopted
				// so the activity and the service share one current index and order. If the
				// service holds nothing, this playlist is handed over. A different non-empty
				// service playlist is left untouched so other playback is not replaced.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.resumePosition = 0;
						audioService.setResumeEnabled(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.resumePosition = 0;
					audioService.setResumeEnabled(false);
				}
				// An explicit autoPlayTrack takes priority over autoPlayFirst. Both are cleared so
				// auto play fires only once per connection.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrackAt(0);
					autoPlayFirst = false;
				}
			}

			// Icons are refreshed here because getShuffleMode and getRepeatMode can fall back to
			// the service's modes.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the system detects that service has been disconnected
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService. On connect it selects the shared cache store, calls
	 * mergeAndDelete with this activity's own cache file name, and then reconciles cache state
	 * with syncCache now that the service is available.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
			LocalBinder binder = (LocalBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.mergeAndDelete("Audioplayer_1598984439_f6e6c7739c_cache.dat");
			syncCache();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the system detects that service has been disconnected
			cacheBound = false;
			cacheHandle = null;
		}
	};

	private CacheHandle cacheHandle;

	/**
	 * Each tick flips the current-time view between visible and invisible. The task is started
	 * while playback is paused, and stopTitleBlink stops it and forces the view visible.
	 */
	private PeriodicTask titleBlinker = new PeriodicTask(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (titleVisible)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);

				titleVisible = !titleVisible;
			}
		}
	});

	/**
	 * Updates the seek bar and current time from the service, then reposts itself every 1000 ms
	 * only while the service is playing, so the loop ends by itself on pause or stop. A position
	 * of -1 is shown as "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null && seekBar != null) {
				int playingPosition = audioService.getCurrentPosition();
				if (playingPosition != -1) {
					seekBar.setProgress(playingPosition);

					// show the current playing time below
					String playingTime = TimeFormatter.format(playingPosition);
					setCurrentTimeText(playingTime);
				} else {
					seekBar.setProgress(playingPosition);
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					// update the progress 1 second from now
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Builds share text from the track's metadata. A title comes first, followed by the non-empty
	 * artist, album and year in parentheses, comma-separated; a web stream also gets its URI
	 * appended. Example: title "Song", artist "A", year "1999" gives "Song (A, 1999)". With no
	 * title only the URI is used. The result is wrapped in the listening_to string.
	 */
	private String buildListeningText(AudioItem item) {
		String text = "";
		String artist, album, year;
		if (item != null) {
			text = item.title;
			if (text != null && text.length() > 0) {
				artist = item.artist;
				album = item.album;
				year = item.year;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if (artist != null && artist.length() > 0)
					hasArtist = true;
				if (album != null && album.length() > 0)
					hasAlbum = true;
				if (year != null && year.length() > 0)
					hasYear = true;
				if (hasArtist || hasAlbum || hasYear) {
					// if we have any useful metadata append it in parentheses after the title
					text += " (";
					if (hasArtist) {
						text += artist; // already known to be non-null
						if (hasAlbum)
							text += ", " + album; // already known to be non-null
						if (hasYear)
							text += ", " + year; // already known to be non-null
					} else if (hasAlbum) {
						text += album; // already known to be non-null
						if (hasYear)
							text += ", " + year; // already known to be non-null
					} else if (hasYear) {
						text += year; // already known to be non-null
					}
					text += ")";
				}
				if (item.isWebStream()) {
					// if the track url is a web stream include it
					if (text.length() > 0)
						text += " ";
					text += item.uri;
				}
			} else {
				// if we have no track title include the url, it may be useful to copy and paste it somewhere.
				text = item.uri;
				if (text == null || text.length() == 0)
					text = "";
				else
					text = item.uri;
			}
		}
		text = getString(com.ixlerel.dev529291.app899437.R.string.listening_to, text);
		return text;
	}

	/**
	 * If storage permission is already granted, the sound is applied at once and the pending
	 * request cleared. Otherwise the request stays pending, and a rationale dialog or a direct
	 * permission request leads to onRequestPermissionsResult, which reads pendingItemId.
	 */
	private void applySoundWithPermission(int requestCode, int itemId) {
		// Remember the request until the permission result arrives.
		permissionRequestCode = requestCode;
		pendingItemId = itemId;
		boolean finishAfterRequest = true;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user asynchronously; after the user
				// sees the explanation, try again to request the permission.
				showConfirmDialog(getString(com.ixlerel.dev529291.app899437.R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The field permissionRequestCode is used here because the
										// dialog answer arrives later, after this method has
										// returned.
										ActivityCompat
												.requestPermissions(
														Audioplayer_1598984439_f6e6c7739c.this,
														new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										// Clear the pending request.
										permissionRequestCode = REQUEST_CODE_UNKNOWN;
										pendingItemId = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Clear the pending request.
								permissionRequestCode = REQUEST_CODE_UNKNOWN;
								pendingItemId = -1;
							}
						});
				// The pending request must survive until the dialog or the system permission
				// result arrives, so it is not cleared below.
				finishAfterRequest = false;
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
				// The callback method gets the
				// result of the request.
				finishAfterRequest = false;
			}
		} else {
			// permission has been granted, continue as usual.
			switch (requestCode) {
				case REQUEST_CODE_RINGTONE:
					setTrackAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case REQUEST_CODE_NOTIFICATION_SOUND:
					setTrackAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case REQUEST_CODE_ALARM_SOUND:
					setTrackAsSound(itemId, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
		}
		if (finishAfterRequest) {
			// Clear the pending request.
			permissionRequestCode = REQUEST_CODE_UNKNOWN;
			pendingItemId = -1;
		}
	}

	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	Cancellable trackInfoTask;
	boolean showingTrackInfo;

	volatile String lastBadHtml;

	/**
	 * Fills the track info fields from a stream resolution and shows the info dialog. The work is
	 * posted to the handler so it runs on the main thread after the resolver's callback. The
	 * stream title, if any, follows the item title after a blank line. A non-zero status selects
	 * the online text, and listener counts and bitrate are formatted into separate lines. Artist,
	 * album and year are blanked because streams have none here.
	 */
	private void showTrackInfo(final AudioItem item, final ResolvedItem resolved) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// clear old dialog
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_ID_PROGRESS);

					String stream = "";
					String newLine = System.getProperty("line.separator");
					if (resolved != null && resolved != ResolvedItem.empty()) {
						if (resolved.getStreamTitle().length() > 0)
							trackInfoTitle = item.title + newLine + newLine + resolved.getStreamTitle();
						else
							trackInfoTitle = item.title;
						stream = getString(resolved.status != 0
								? com.ixlerel.dev529291.app899437.R.string.metadata_status_online
								: com.ixlerel.dev529291.app899437.R.string.metadata_status_offline) + newLine +
								getString(com.ixlerel.dev529291.app899437.R.string.metadata_current_listeners,
										resolved.currentListeners, resolved.uniqueListeners) + newLine +
								getString(com.ixlerel.dev529291.app899437.R.string.metadata_peak_listeners,
										resolved.peakListeners) + newLine +
								getString(com.ixlerel.dev529291.app899437.R.string.metadata_max_listeners,
										resolved.maxListeners) + newLine +
								getString(com.ixlerel.dev529291.app899437.R.string.metadata_bitrate,
										resolved.bitrate);
					} else {
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = stream;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";

					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_ID_TRACK_INFO);

					isDifferentFromLastHtml(item.uri);
				}
			});
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it with the active color. SEQUENTIAL and any
	 * other mode reset the shuffle drawable and tint it with the inactive color.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton shuffleView = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(
							com.ixlerel.dev529291.app899437.R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(
							com.ixlerel.dev529291.app899437.R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and, if present, to the service's playlist. The
	 * service copy is reshuffled only when its order differs from the local one, so a shared
	 * instance that was just shuffled is not shuffled twice. The mode is then committed to
	 * preferences, which getShuffleMode reads first.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE &&
					(playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
				servicePlaylist.shuffle();
		}
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		updateShuffleIcon(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0)
			showToast(toastMsg);
	}

	/**
	 * OFF shows the repeat drawable with the inactive tint. ONE_TRACK shows the repeat-one
	 * drawable with the active tint. ALL_TRACKS shows the repeat drawable with the active tint.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
				case OFF:
					repeatView.setImageDrawable(getResources().getDrawable(
							com.ixlerel.dev529291.app899437.R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(
							com.ixlerel.dev529291.app899437.R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(
							com.ixlerel.dev529291.app899437.R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(ThemeUtils.getAttrColor(this, com.ixlerel.dev529291.app899437.R.attr.colorPrimary));
					repeatView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatView.setImageDrawable(getResources().getDrawable(
							com.ixlerel.dev529291.app899437.R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the local playlist, updates the icon, and commits
	 * it under REPEAT_MODE so later getRepeatMode calls return it.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0)
			showToast(toastMsg);
	}

	/**
	 * OK and Cancel share one click listener, which tells them apart by the which argument. The
	 * cancel listener covers back-press and outside-touch dismissal, where no button fires.
	 */
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener dialogClickListener,
								   DialogInterface.OnCancelListener cancelListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, dialogClickListener)
				.setNegativeButton(android.R.string.cancel, dialogClickListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * The pause button is shown only when the caller asks for it and the service is on this
	 * playlist; otherwise the play button is shown. The buttons are looked up lazily because
	 * onStop does not keep them in sync.
	 */
	private void updatePlayPauseVisibility(boolean show) {
		if (show && isPlayingThisPlaylist()) {
			show = true;
		} else {
			show = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the file the cache service keeps for this path exists on disk.
	private boolean cachedFileExists(String path) {
		// An empty or null path, or an unbound cache service, counts as not cached.
		return audioCacheService != null && path != null && path.length() > 0 &&
				new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * lastBadHtml holds the URI whose stream resolution last failed, so onPrepareDialog skips
	 * resolving it again. A null URI returns false.
	 */
	private boolean isDifferentFromLastHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Stores the pending request and offers the system write-settings screen. onActivityResult
	 * rechecks canWriteSettings and continues the stored request; a negative answer or cancel
	 * clears it.
	 */
	private void requestWriteSettingsPermission(int requestCode, int itemId) {
		// Remember the request until the settings screen returns.
		permissionRequestCode = requestCode;
		pendingItemId = itemId;
		showConfirmDialog(getString(com.ixlerel.dev529291.app899437.R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package URI is written out in full here and must match the
								// application package for the settings screen to open on this app.
								intent.setData(Uri.parse("package:com.ixlerel.dev529291.app899437"));
								startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Clear the pending request.
								permissionRequestCode = REQUEST_CODE_UNKNOWN;
								pendingItemId = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Clear the pending request.
						permissionRequestCode = REQUEST_CODE_UNKNOWN;
						pendingItemId = -1;
					}
				});
	}

	// Hands the given playlist to the service, keeping the track the service is on selected.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Playlist.prepareComparison is called before the comparisons below. A service playlist
		// that is a different instance and a different logical playlist makes the method return
		// without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if it still points at the service's current
					// item. Otherwise the item is searched for in the new list, first by identity
					// and then by URI. Example: the service plays X at index 3, the new list holds
					// X at 5, so index 5 is selected.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state before it is handed to
				// the service. resumePosition is reset so no earlier position is reused.
				newPlaylist.playerState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.resumePosition = 0;
		}
	}

	/**
	 * A single Toast is reused, so quick successive messages replace the text instead of queuing
	 * separate toasts.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * A color of -1 means the active color is derived from the toolbar theme's primary color. The
	 * inactive color is the theme's secondary color computed from the active one, or equals the
	 * active color when no toolbar theme is set. Both are then applied to every control tint and
	 * text color.
	 */
	private void applyToolbarColor(int color) {
		if (color == -1) {
			int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
				activeIconColor = color;
			}
		} else {
			activeIconColor = color;
		}
		inactiveIconColor = activeIconColor;
		int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			inactiveIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), activeIconColor);
		}

		ImageView imageView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.play);
		if (imageView != null)
			imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView) findViewById(com.ixlerel.dev529291.app899437.R.id.track_title);
		if (textView != null)
			textView.setTextColor(activeIconColor);
		textView = (TextView) findViewById(com.ixlerel.dev529291.app899437.R.id.time_current);
		if (textView != null)
			textView.setTextColor(activeIconColor);

		imageView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.prev);
		if (imageView != null)
			imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.next);
		if (imageView != null)
			imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.indicator_shuffle);
		if (imageView != null)
			imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView) findViewById(com.ixlerel.dev529291.app899437.R.id.indicator_repeat);
		if (imageView != null)
			imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);

		textView = (TextView) findViewById(com.ixlerel.dev529291.app899437.R.id.time_total);
		if (textView != null)
			textView.setTextColor(activeIconColor);
	}

	/**
	 * Checks, in order, external storage, the playlist, the index, that the item is not a live
	 * stream, and for ringtones that the device has telephony. Each failure shows its own toast.
	 * On success SetRingtoneService receives the item, the playlist folder and the RingtoneManager
	 * type.
	 */
	private void setTrackAsSound(int itemId, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemId)) {
					item = playlist.getItem(itemId);
				}
				if (item != null) {
					if (item.source.isLiveStream()) {
						Toast.makeText(this,
								getString(com.ixlerel.dev529291.app899437.R.string.unable_to_set_live_stream,
										getSoundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!isCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								com.ixlerel.dev529291.app899437.R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);
					serviceIntent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_ITEM", item);
					serviceIntent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					serviceIntent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_TYPE", type);
					startService(serviceIntent);
				} else {
					Toast.makeText(this,
							com.ixlerel.dev529291.app899437.R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						com.ixlerel.dev529291.app899437.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(com.ixlerel.dev529291.app899437.R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up on first use and cached; if the layout lacks it, the text is silently
	 * dropped.
	 */
	private void setTotalTimeText(String displayText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(com.ixlerel.dev529291.app899437.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(displayText);
		}
	}

	/**
	 * Selects the position locally, then sends the play command with TRACK_INDEX through
	 * startService, since binding alone does not deliver a command. Nothing happens while
	 * audioService is null. trackTitleView is cleared so refreshPlaybackUi treats the title as
	 * unset and refills it from the service.
	 */
	private void playTrackAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null)
			item = adapter.getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resumePosition = 0;
				audioService.setResumeEnabled(false);
				Intent playIntent = new Intent(
						audioService.getActionPlay(), null, this,
						audioService.getClass());
				playIntent.putExtra(
						"com.ixlerel.dev529291.app899437.extra.TRACK_INDEX",
						position);
				startService(playIntent);
				trackTitleView = null;
				// If the service is not bound yet, a bind with the same intent is issued and the
				// UI refreshes in onServiceConnected; otherwise it refreshes now.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * The view is looked up on first use and cached; onStop does not clear it.
	 */
	private void setCurrentTimeText(String displayText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(com.ixlerel.dev529291.app899437.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(displayText);
		}
	}

	/**
	 * Builds the event suffix "audio_event" from the activity type name.
	 */
	private static String getEventSuffix() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Negative positions, such as a click on a row no longer bound to an item, are ignored.
	 */
	@Override
	public void onTrackClick(final int position) {

		if (position < 0)
			return;
		playTrackAt(position);
		//-- Track and log
		getEventSuffix();
		getActivityTitleForAnalytics();
	}

	/**
	 * Every entry carries the track position as its item id, which onContextItemSelected reads
	 * back. The ringtone entry appears only on devices with telephony, matching the check in
	 * setTrackAsSound.
	 */
	@Override
	public void onCreateTrackMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(MENU_GROUP_SHOW_TRACK_INFO, position, 0,
						com.ixlerel.dev529291.app899437.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(com.ixlerel.dev529291.app899437.R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && isCellularDevice())
				menu.add(SOUND_TRACK_TYPE1, position, 0,
						com.ixlerel.dev529291.app899437.R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(SOUND_TRACK_TYPE2, position, 0,
						com.ixlerel.dev529291.app899437.R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(SOUND_TRACK_TYPE3, position, 0,
						com.ixlerel.dev529291.app899437.R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(SOUND_TRACK_TYPE_SHARE, position, 0,
						com.ixlerel.dev529291.app899437.R.string.audio_context_menu_share);
			if (item != null)
				addCacheMenuItems(menu, position, item);
		}
	}

	/**
	 * Adds the cache and playback entries, each only where its handler in onContextItemSelected
	 * acts on the track.
	 */
	private void addCacheMenuItems(ContextMenu menu, int position, AudioItem item) {
		// A track without a cache entry is treated as an empty CacheItem. Play-from-cache and
		// cache entries appear only for cacheable, non-live tracks without a file on disk. The
		// delete entry appears only when the file exists.
		CacheItem cacheItem = audioCacheService != null && audioCacheService.containsItem(item.uri) ?
				audioCacheService.getCacheItem(item.uri) : CacheItem.empty();
		boolean cached = cachedFileExists(cacheItem.fileName);
		// serviceTrack means the service is on this playlist and this row is the current track.
		// Only such a track gets the pause, stop and rewind entries.
		boolean serviceTrack = isPlayingThisPlaylist() && playlist.isCurrentIndex(position);
		if (item.isCacheable() && !item.source.isLiveStream() && !cached) {
			menu.add(MENU_GROUP_PLAY_TRACK_FROM_CACHE, position, 0, R.string.audio_context_menu_play_from_cache);
			menu.add(MENU_GROUP_CACHE_TRACK, position, 0, R.string.audio_context_menu_cache_track);
		}
		if (cacheItem.state == CacheItem.CacheState.QUEUED || cacheItem.state == CacheItem.CacheState.DOWNLOADING)
			menu.add(MENU_GROUP_STOP_CACHING_TRACK, position, 0, R.string.audio_context_menu_stop_caching_track);
		if (audioService != null) {
			// Play now interrupts another playing track; the playing track itself can be paused.
			if (!audioService.isPlaying())
				menu.add(MENU_GROUP_PLAY_TRACK, position, 0, R.string.audio_context_menu_play_track);
			else if (!serviceTrack)
				menu.add(MENU_GROUP_PLAY_TRACK_NOW, position, 0, R.string.audio_context_menu_play_track_now);
			else
				menu.add(MENU_GROUP_PAUSE_TRACK, position, 0, R.string.audio_context_menu_pause_track);
			if (serviceTrack && !audioService.isStopped())
				menu.add(MENU_GROUP_STOP_TRACK, position, 0, R.string.audio_context_menu_stop_track);
			if (serviceTrack && audioService.isTrackLoaded())
				menu.add(MENU_GROUP_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind_track);
		}
		if (cached)
			menu.add(MENU_GROUP_DELETE_CACHED_TRACK, position, 0, R.string.audio_context_menu_delete_cached_track);
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other type throws
	 * IllegalArgumentException; callers pass only the three handled types.
	 */
	private String getSoundTypeName(final int type) {
		final int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				resId = com.ixlerel.dev529291.app899437.R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				resId = com.ixlerel.dev529291.app899437.R.string.notification_sound;
				break;
			}

			case RingtoneManager.TYPE_ALARM: {
				resId = com.ixlerel.dev529291.app899437.R.string.alarm_sound;
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * statusText is recorded even when the view is missing, so the text still survives a save and
	 * restore of the instance state.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.ixlerel.dev529291.app899437.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist from its resource arrays. The builder's
	 * playlist is registered with setCurrentPlaylist before the service starts, because the intent
	 * carries only resource ids and the file name. The spinner runs until a PLAYLIST_EXPANDED or
	 * expansion-error broadcast stops it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1598984439_f6e6c7739c_PlaylistManager.class);
		final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.source = "Audioplayer_1598984439_f6e6c7739c/playlist_2";
		builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();
		Audioplayer_1598984439_f6e6c7739c_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1598984439_f6e6c7739c_track_files);
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1598984439_f6e6c7739c_track_titles);
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1598984439_f6e6c7739c_track_descriptions);
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1598984439_f6e6c7739c_track_types);
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME",
				"Audioplayer_1598984439_f6e6c7739c_playlist.json");
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		// Start PlaylistManager
		startService(intent);

		startRefreshSpinner();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position and resyncs cache state. Auto play starts only if the service
	 * is stopped, or paused on a different playlist, so ongoing playback of this list is not
	 * restarted. autoPlayTrack is consumed even when nothing is played.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null) {
			// specify an adapter
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, com.ixlerel.dev529291.app899437.R.layout.audio_list_row_audioplayer_1598984439_f6e6c7739c);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		restoreListPosition();
		syncCache();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList))
					playTrackAt(autoPlayTrack);
				autoPlayTrack = -1;
			} else if (autoPlayFirst) {
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList))
					playTrackAt(0);
			} else {
				return;
			}
			autoPlayFirst = false;
		}
	}

	/**
	 * Reconciles the cache with this playlist, once both the cache service and a playlist are here.
	 */
	private void syncCache() {
		// Any running sync is cancelled so only one task works at a time. A new task is created
		// each call because an AsyncTask can execute only once. Nothing happens until both the
		// cache service and a playlist exist.
		if (audioCacheService != null && playlist != null) {
			if (cacheSyncTask != null)
				cacheSyncTask.cancel(true);
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * Handles the playlist manager's results. Loaded and expanded playlists replace the local one,
	 * get the persisted repeat and shuffle modes, are synced to the service, and refresh the list
	 * and icons. A not-loaded result triggers expansion, and an expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// needExtend is computed against the old playlist, before it is replaced. It is
				// true only when the service has no playlist or already plays this one, and never
				// true without a service, which keeps the audioService use below from running on
				// null.
				boolean needExtend = false;
				if (audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
						needExtend = true;
					}
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist cachedPlaylist = Audioplayer_1598984439_f6e6c7739c_PlaylistManager.getCurrentPlaylist();
				if (cachedPlaylist != null) {
					playlist = cachedPlaylist;
					// Set current playlist option states.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					// Restore RecyclerView adapter and position.
					refreshPlaylistView();
					// Update the indicators.
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// A loaded playlist is saved back to the file at once.
					savePlaylistToFile();
					// Hand the new playlist to the service.
					if (needExtend) {
						audioService.setPlaylist(playlist);
						audioService.resumePosition = 0;
					}
					// Refresh the player controls.
					refreshPlaybackUi();
					if (audioService != null && isPlayingThisPlaylist() &&
						audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (titleBlinker != null)
							titleBlinker.start();
					}
				}

				return;
			}

			if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();

				return;
			}

			if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				boolean needExtend = false;
				if (audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
						needExtend = true;
					}
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist cachedPlaylist = Audioplayer_1598984439_f6e6c7739c_PlaylistManager.getCurrentPlaylist();
				if (cachedPlaylist != null) {
					playlist = cachedPlaylist;
					// Set current playlist option states.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					// Restore RecyclerView adapter and position.
					refreshPlaylistView();
					// Update the indicators.
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// Hand the new playlist to the service.
					if (needExtend) {
						audioService.setPlaylist(playlist);
						audioService.resumePosition = 0;
					}
				}
				stopRefreshSpinner();
				return;
			}

			if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The status extra must name an ExpandStatus constant, since valueOf throws
					// for any other string.
					ExpandStatus playlistStatus = ExpandStatus.valueOf(statusString);
					switch (playlistStatus) {
						default:
							break;
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives the ringtone service's success and error broadcasts but takes no action on either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR".equals(action)) {
				return;
			}
		}
	}

	/**
	 * Updates the player controls from AudioService broadcasts. Every broadcast is ignored unless
	 * the service is on this playlist, so another player's events never change this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED"
					.equals(action)) {
				String state = intent
						.getStringExtra("com.ixlerel.dev529291.app899437.extra.STATE");

				intent.getIntExtra(
						"com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);

				// The STATE extra must be present and name a PlaybackState constant, since valueOf
				// throws otherwise.
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing: {
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseVisibility(true);
						stopTitleBlink();
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
					}
					case Stopped: {
						if (seekBar == null)
							seekBar = (SeekBar) findViewById(com.ixlerel.dev529291.app899437.R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");

						updatePlayPauseVisibility(false);
						stopTitleBlink();
						// On stop the title is blanked, unless it already shows the no_track text.
						if (statusText != null &&
								!statusText.equals(getString(com.ixlerel.dev529291.app899437.R.string.no_track)))
							setTrackTitle("");
						break;
					}
					case Playing: {
						refreshPlaybackUi();
						updatePlayPauseVisibility(true);
						stopTitleBlink();
						break;
					}
					case Paused: {
						updatePlayPauseVisibility(false);
						if (titleBlinker != null)
							titleBlinker.start();
						break;
					}
					default:
						break;
				}
				// Each state change refreshes the whole list so row indicators follow the new
				// playback state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev529291.app899437.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					String playingTime = TimeFormatter.format(seekPosition);
					setCurrentTimeText(playingTime);
				}
			} else if ("com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String displaytext = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to no_track. While the service is stopped, a new text is
				// blanked so a stale title does not reappear.
				if (displaytext == null || displaytext.length() == 0) {
					displaytext = getString(com.ixlerel.dev529291.app899437.R.string.no_track);
				} else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
						statusText != null && !statusText.equals(getString(com.ixlerel.dev529291.app899437.R.string.no_track)))
					displaytext = "";
				setTrackTitle(displaytext);
			} else if ("com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.ixlerel.dev529291.app899437.broadcast.ERROR".equals(action)) {
				String displaytext = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE");
				if (displaytext != null)
					setTrackTitle(displaytext);
			}
		}
	}

	/**
	 * Registered in onStart for the cache service's status broadcasts, but takes no action on
	 * them.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Reconciles each playlist track's cache entry with the files on disk, the caching policy and
	 * the service's playback state. It runs in the background and reads the activity's fields
	 * directly. The result tells onPostExecute whether the list must be redrawn.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

		Audioplayer_1598984439_f6e6c7739c activity;

		@Override
		protected Object doInBackground(Object... params) {

			boolean changed = false;
			if (activity.playlist != null && activity.audioCacheService != null) {

				// A set item flag is cleared when caching is not allowed or the file is gone. A
				// DOWNLOADED entry is reset to NONE in that case and otherwise has its flag set.
				boolean allowCaching = CachePolicy.isKeepCachedEnabled();
				boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean equalPlaylists = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service is on another playlist, serviceTrack is an empty item, so
					// no track here counts as the service's track.
					AudioItem serviceTrack = equalPlaylists ? activity.audioService.getCurrentItem() :
							AudioItem.empty();
					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount; i++) {
						if (isCancelled())
							break;
						AudioItem track = activity.playlist.getItem(i);
						if (track != null) {
							String itemKey = track.uri;
							boolean serviceItem = track.isSameAs(serviceTrack);
							if (activity.audioCacheService.containsItem(itemKey)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemKey);
								if (cacheItem.pinned) {
									if (!allowCaching ||
											!activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemFlag(itemKey, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (!allowCaching ||
											!activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemStatus(itemKey, CacheItem.CacheState.NONE);
									} else {
										activity.audioCacheService.setItemFlag(itemKey, true);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued entries are enqueued again only when auto-download is on
								// and the track can still be cached. Entries left PLAYING or
								// STREAMING for anything other than the service's current track
								// become STOPPED.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (track.isCacheable() && !track.source.isLiveStream()) {
										activity.audioCacheService.enqueueDownload(track.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) &&
										(!equalPlaylists || !serviceItem)) {
									activity.audioCacheService.setItemStatus(itemKey, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The service's current track takes its cache status from the live
							// player: STREAMING or PLAYING while playing, PAUSED while paused.
							if (equalPlaylists && serviceItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming())
										activity.audioCacheService.setItemStatus(itemKey, CacheItem.CacheState.STREAMING);
									else
										activity.audioCacheService.setItemStatus(itemKey, CacheItem.CacheState.PLAYING);
									changed = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setItemStatus(itemKey, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without a bound player only the file and policy checks run. A flagged entry
					// whose file still exists is skipped with continue.
					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount; i++) {
						if (isCancelled())
							break;
						AudioItem track = activity.playlist.getItem(i);
						if (track != null) {
							String itemKey = track.uri;
							if (activity.audioCacheService.containsItem(itemKey)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemKey);
								if (cacheItem.pinned) {
									if (!allowCaching ||
											!activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemFlag(itemKey, false);
									} else {
										continue;
									}
									changed = true;
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (!allowCaching ||
											!activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemStatus(itemKey, CacheItem.CacheState.NONE);
									} else {
										activity.audioCacheService.setItemFlag(itemKey, true);
									}
									changed = true;
								}
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Object result) {

			// A cancelled task leaves the UI alone; syncCache or onStop cancelled it.
			if (isCancelled())
				return;
			if ((Boolean) result && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.ixlerel.dev529291.app899437.R.string.Audioplayer_1598984439_f6e6c7739c_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.ixlerel.dev529291.app899437.R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Static, so all instances of this activity share one checker.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Only the write-settings result is handled here. If permission was granted, the stored
	 * request resumes through applySoundWithPermission, which may still ask for storage
	 * permission. Otherwise the pending request is dropped. Every result is forwarded to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_WRITE_SETTINGS:
				if (canWriteSettings()) {
					// Permission has been granted, go and finish the job.
					if (permissionRequestCode != REQUEST_CODE_UNKNOWN &&
							pendingItemId != -1)
						applySoundWithPermission(permissionRequestCode, pendingItemId);
				} else {
					// Clear the pending request.
					permissionRequestCode = REQUEST_CODE_UNKNOWN;
					pendingItemId = -1;
				}
				break;
		}
		// Forward results to superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands this playlist to the service and starts its current index, or 0 when
			// there is no playlist, even if the service was on another playlist.
			if (id == com.ixlerel.dev529291.app899437.R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.resumePosition = 0;
					Intent playIntent = new Intent(audioService
							.getActionPlay(), null, this, audioService
							.getClass());
					playIntent
							.putExtra(
									"com.ixlerel.dev529291.app899437.extra.TRACK_INDEX",
									playlist != null ?
											playlist.getCurrentIndex() : 0);
					playIntent.putExtra(
							"com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE",
							0);
					startService(playIntent);

					//-- Track and log
					getEventSuffix();
					getActivityTitleForAnalytics();
				}
				return;
			}
			if (id == com.ixlerel.dev529291.app899437.R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService
							.getActionPause(), null, this, audioService
							.getClass());
					startService(pauseIntent);
				}
				return;
			}
			if (id == com.ixlerel.dev529291.app899437.R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService
							.getActionStop(), null, this, audioService
							.getClass());
					startService(stopIntent);
				}
				return;
			}
			if (id == com.ixlerel.dev529291.app899437.R.id.prev) {
				// Previous and next go to the service only when it is on this playlist. Otherwise
				// only the local selection moves and the list redraws.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService
							.getActionPrevious(), null, this, audioService
							.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this,
							com.ixlerel.dev529291.app899437.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			if (id == com.ixlerel.dev529291.app899437.R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService
							.getActionNext(), null, this, audioService
							.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this,
							com.ixlerel.dev529291.app899437.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
			// ALL_TRACKS and back to OFF, each with a toast.
			if (id == com.ixlerel.dev529291.app899437.R.id.indicator_shuffle) {
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(com.ixlerel.dev529291.app899437.R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(com.ixlerel.dev529291.app899437.R.string.audio_shuffle_is_off));
				}
				return;
			}
			if (id == com.ixlerel.dev529291.app899437.R.id.indicator_repeat) {
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF: {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(com.ixlerel.dev529291.app899437.R.string.repeating_current_song));
						break;
					}

					case ONE_TRACK: {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(com.ixlerel.dev529291.app899437.R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(com.ixlerel.dev529291.app899437.R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
				return;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Track entries always carry a position of 0 or more as the item id. An id of -1 belongs
		// to another menu and goes to the superclass.
		int playlistItemId = item.getItemId();
		if (playlistItemId == -1)
			return super.onContextItemSelected(item);

		int groupId = item.getGroupId();

		switch (groupId) {

			// Downloads the track and asks for playback when the download is ready. The play
			// intent is wrapped in a PendingIntent handed to the cache service. It carries the
			// track index, the playlist id, the manager prefix, the title, and a second
			// PendingIntent that loads the saved playlist file. Separate RequestCodes.next()
			// values keep the two PendingIntents from matching each other.
			case MENU_GROUP_PLAY_TRACK_FROM_CACHE: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistItemId);
					if (audioItem != null && audioItem.isCacheable() &&
							!audioItem.source.isLiveStream()) {
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.ixlerel.dev529291.app899437.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", playlistItemId);
						playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1598984439_f6e6c7739c_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1598984439_f6e6c7739c_PlaylistManager.createLoadIntent(this,
								"Audioplayer_1598984439_f6e6c7739c_playlist.json");
						playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
							} else {
								final Intent downloadIntent = new Intent(
										"com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT",
										playPendingIntent);
								startService(downloadIntent);
							}
							//-- Track and log
							getEventSuffix();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this,
									com.ixlerel.dev529291.app899437.R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			// Play-now and play share one path; playTrackAt interrupts whatever the service is
			// playing.
			case MENU_GROUP_PLAY_TRACK_NOW:
			case MENU_GROUP_PLAY_TRACK: {
				playTrackAt(playlistItemId);
				//-- Track and log
				getEventSuffix();
				getActivityTitleForAnalytics();
				break;
			}
			case MENU_GROUP_CACHE_TRACK: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistItemId);
					if (audioItem != null && audioItem.isCacheable() &&
							!audioItem.source.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService
									.enqueueDownload(audioItem.uri);
						} else {
							final Intent intent = new Intent(
									"com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			case MENU_GROUP_STOP_CACHING_TRACK: {
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(playlistItemId);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			case MENU_GROUP_PAUSE_TRACK: {
				// Pause and stop recheck that the service is on this playlist and the row is its
				// current track, since playback may have moved on since the menu opened.
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistItemId)) {
					audioService.resumePosition = 0;
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getActionPause(), null, this, audioService.getClass()));
				}
				break;
			}
			case MENU_GROUP_STOP_TRACK: {
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistItemId)) {
					audioService.resumePosition = 0;
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
				}
				break;
			}
			case MENU_GROUP_REWIND_TRACK: {
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// Rewind on the current track seeks the service to 0 and resets the cached
					// size. For any other track only the cached size is reset, when the cache
					// service is bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistItemId)) {
						audioService.resumePosition = 0;
						audioService.setResumeEnabled(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemUri(playlistItemId), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getItemUri(playlistItemId), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case MENU_GROUP_DELETE_CACHED_TRACK: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistItemId);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCacheFile(audioItem.uri);
						} else {
							final Intent deleteIntent = new Intent(
									"com.ixlerel.dev529291.app899437.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			case MENU_GROUP_SHOW_TRACK_INFO: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistItemId);
					if (audioItem != null) {
						// Stores the item and shows the progress dialog; its onPrepareDialog
						// starts the metadata lookup for trackInfoItem.
						trackInfoItem = audioItem;
						showDialog(DIALOG_ID_PROGRESS);
					}
				}
				break;
			}

			// Write-settings access is checked first; applySoundWithPermission then handles the
			// storage permission.
			case SOUND_TRACK_TYPE1: {
				if (ringtoneMenuEnabled) {
					if (canWriteSettings())
						applySoundWithPermission(REQUEST_CODE_RINGTONE, playlistItemId);
					else
						requestWriteSettingsPermission(REQUEST_CODE_RINGTONE, playlistItemId);
				}
				break;
			}
			case SOUND_TRACK_TYPE2: {
				if (notificationMenuEnabled) {
					if (canWriteSettings())
						applySoundWithPermission(REQUEST_CODE_NOTIFICATION_SOUND, playlistItemId);
					else
						requestWriteSettingsPermission(REQUEST_CODE_NOTIFICATION_SOUND, playlistItemId);
				}
				break;
			}
			case SOUND_TRACK_TYPE3: {
				if (alarmMenuEnabled) {
					if (canWriteSettings())
						applySoundWithPermission(REQUEST_CODE_ALARM_SOUND, playlistItemId);
					else
						requestWriteSettingsPermission(REQUEST_CODE_ALARM_SOUND, playlistItemId);
				}
				break;
			}
			case SOUND_TRACK_TYPE_SHARE: {
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistItemId);
						if (audioItem != null) {
							String listeningText = buildListeningText(audioItem);
							// If the built text is empty, the share text names the app instead.
							if (listeningText.length() == 0) {
								String appName = AppUtils.getAppName(this, defaultColor);
								listeningText = getString(com.ixlerel.dev529291.app899437.R.string.listening_to, appName);
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(this, com.ixlerel.dev529291.app899437.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, com.ixlerel.dev529291.app899437.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the controls and list, restores saved dialog and title state, reads the
		// auto-play extra, and then obtains the playlist. Building it from the resource arrays
		// happens here synchronously. Loading or expanding it is left to the playlist manager,
		// whose broadcasts arrive after onStart registers the receiver.
		super.onCreate(savedInstanceState);

		// get BroadcastManager
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(com.ixlerel.dev529291.app899437.R.string.Audioplayer_1598984439_f6e6c7739c_activity_title);

		ViewStub contentStub = (ViewStub) findViewById(R.id.music_controls);
		if (contentStub != null) {
			contentStub.setLayoutResource(com.ixlerel.dev529291.app899437.R.layout.music_controls);
			// The inflated controls keep the id from their own layout.
			contentStub.setInflatedId(View.NO_ID);
			View controlsView = contentStub.inflate();
			if (controlsView == null)
				contentStub.setVisibility(View.GONE);
		}

		playButton = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		pauseButton = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.indicator_shuffle);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(com.ixlerel.dev529291.app899437.R.id.indicator_repeat);
		if (button != null)
			button.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(com.ixlerel.dev529291.app899437.R.id.recycler);

		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (defaultColor == -1)
			defaultColor = AppUtils.getDefaultColor(this);

		// Check whether we are recreating a previously destroyed instance.
		if (savedInstanceState != null) {
			// Restore value of members from saved state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// May be null if not set.
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Get ready for auto play
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;

		// The manager is started only if it is not already loading or expanding this playlist.
		// Otherwise its pending broadcast delivers the result, and only a spinner for a running
		// expansion is restarted.
		if (!Audioplayer_1598984439_f6e6c7739c_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists are loaded by the playlist manager, others are built from resources.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598984439_f6e6c7739c_track_types,
					R.array.Audioplayer_1598984439_f6e6c7739c_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The load uses a one-day maximum age, unless a track info dialog is being
				// restored, in which case it passes 0.
				long maxAgeMillis = !showingTrackInfo &&
						!(trackInfoItem != null) ?
						DateUtils.DAY_IN_MILLIS : 0;
				// Load playlist from collection or expand it from the sources
				Intent loadIntent = new Intent(
						"com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.action.LOAD", null, this, Audioplayer_1598984439_f6e6c7739c_PlaylistManager.class);
				loadIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME",
						"Audioplayer_1598984439_f6e6c7739c_playlist.json");
				loadIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				// Start PlaylistManager
				startService(loadIntent);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.source = "Audioplayer_1598984439_f6e6c7739c/playlist_2";
				Playlist.PlaylistBuilder tracksBuilder = builder.fromResources(this,
						R.array.Audioplayer_1598984439_f6e6c7739c_track_files,
						R.array.Audioplayer_1598984439_f6e6c7739c_track_titles,
						R.array.Audioplayer_1598984439_f6e6c7739c_track_descriptions,
						R.array.Audioplayer_1598984439_f6e6c7739c_track_types);
				tracksBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
				tracksBuilder.shuffleMode = getShuffleMode();
				tracksBuilder.repeatMode = getRepeatMode();
				tracksBuilder.id = getClass().getName();
				playlist = tracksBuilder.build();
				refreshPlaylistView();
			}
		} else {
			// Expandability is recomputed only on a fresh start; after recreation the restored
			// value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598984439_f6e6c7739c_track_types,
						R.array.Audioplayer_1598984439_f6e6c7739c_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1598984439_f6e6c7739c_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();

		// The theme's colors are applied until onToolbarSwatchReady supplies a toolbar color.
		applyToolbarColor(-1);
	}

	/**
	 * The progress dialog's cancel stops the running lookup and removes the dialog, so the next
	 * showDialog builds a new one. The info dialog's OK and cancel both clear showingTrackInfo so
	 * the dialog is not restored after recreation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_ID_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(com.ixlerel.dev529291.app899437.R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_ID_PROGRESS);
						}
					}
				});
				break;
			case DIALOG_ID_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(com.ixlerel.dev529291.app899437.R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).create();
				break;
			default:
				return super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.ixlerel.dev529291.app899437.R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(com.ixlerel.dev529291.app899437.R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(com.ixlerel.dev529291.app899437.R.id.share);
		}
		// The refresh item stays only for expandable playlists. A spinner request made before the
		// menu existed starts now that refreshMenuItem is set.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(com.ixlerel.dev529291.app899437.R.id.refresh);
			if (startProgressWhenReady)
				startRefreshSpinner();
		} else {
			refreshMenuItem = null;
			menu.removeItem(com.ixlerel.dev529291.app899437.R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();
	}

	@Override
	public void onDestroy() {
		// Any running lookup is cancelled so its callback does not reach a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Share prefers the service's now-playing text when a track is loaded, adding the URI for web
	 * streams. Otherwise it uses the local current item, and finally the app name. The shuffle
	 * entries leave processed false, so the superclass also receives them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case com.ixlerel.dev529291.app899437.R.id.share: {
				String listeningText = "";
				if (audioService != null && audioService.isTrackLoaded()) {
					String text = audioService.getNowPlayingText();
					if (text != null && text.length() > 0 &&
							!text.equals(getString(com.ixlerel.dev529291.app899437.R.string.no_track)))
						listeningText = getString(com.ixlerel.dev529291.app899437.R.string.listening_to, text);
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isWebStream()) {
						// if the track url is a web stream include it
						if (listeningText.length() > 0)
							listeningText += " ";
						listeningText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					listeningText = buildListeningText(playlist.getCurrentItem());
				}
				if (listeningText.length() == 0) {
					String appName = AppUtils.getAppName(this, defaultColor);
					listeningText = getString(com.ixlerel.dev529291.app899437.R.string.listening_to, appName);
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
				startActivity(shareIntent);
				processed = true;
				break;
			}

			case com.ixlerel.dev529291.app899437.R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService
							.getActionStop(), null, this, audioService
							.getClass());
					startService(stopIntent);
				}
				processed = true;
				break;
			}
			case com.ixlerel.dev529291.app899437.R.id.goto_current_track: {
				Toast.makeText(this,
						com.ixlerel.dev529291.app899437.R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
			case com.ixlerel.dev529291.app899437.R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				//-- Track and log
				getEventSuffix();
				getActivityTitleForAnalytics();
				processed = true;
				break;
			}
			case com.ixlerel.dev529291.app899437.R.id.shuffle_mode_on: {

				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				processed = false;
				break;
			}
			case com.ixlerel.dev529291.app899437.R.id.shuffle_mode_off: {

				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				processed = false;
				break;
			}

			// Repeat entries do nothing without a playlist and then fall through to the
			// superclass.
			case com.ixlerel.dev529291.app899437.R.id.repeat_mode_off: {
				if (playlist == null)
					break;

				setRepeatMode(Playlist.RepeatMode.OFF, null);
				processed = true;
				break;
			}
			case com.ixlerel.dev529291.app899437.R.id.repeat_mode_single: {
				if (playlist == null)
					break;

				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				processed = true;
				break;
			}

			case com.ixlerel.dev529291.app899437.R.id.repeat_mode_all: {
				if (playlist == null)
					break;

				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				processed = true;
				break;

			}
		}
		return processed || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Save the current playlist view position to shared preferences.
		saveListPosition();
		// Cleared on every pause; onRetainCustomNonConfigurationInstance sets it again during a
		// configuration change.
		retainingInstance = false;
	}

	/**
	 * Runs each time a managed dialog is shown. For the progress dialog it starts the lookup that
	 * later shows the info dialog. For the info dialog it fills each section from the trackInfo
	 * fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_ID_PROGRESS: {
				final AudioItem item = trackInfoItem;
				if (item != null) {
					// Live streams are resolved with ItemResolver unless their URI last failed. A
					// failure only records the URI in lastBadHtml. A URI that failed before goes
					// straight to showTrackInfo with an empty result.
					if (item.source.isLiveStream()) {
						if (isDifferentFromLastHtml(item.uri)) {
							trackInfoItem = item;
							ItemResolver resolver = new ItemResolver(new ItemResolver.ItemResolverListener() {
								@Override
								public void onResolved(ResolvedItem resolved) {
									showTrackInfo(item, resolved);
								}

								@Override
								public void onError(String uri, int code) {
									lastBadHtml = uri;
								}
							});
							trackInfoTask = resolver;
							resolver.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, ResolvedItem.empty());
						}
					} else {
						trackInfoItem = item;
						TrackInfoListener callback = new TrackInfoListener() {
							@Override
							public void onTrackInfo(TrackInfo tags) {
								trackInfoTask = null;
								trackInfoItem = null;
								removeDialog(DIALOG_ID_PROGRESS);
								trackInfoTitle = tags != null && tags.displayName != null && tags.displayName.length() > 0
										? tags.displayName : item.title;
								trackInfoArtist = tags != null ? tags.artist : "";
								trackInfoAlbum = tags != null ? tags.album : "";
								trackInfoYear = tags != null ? tags.year : "";
								trackInfoShoutcast = "";
								trackInfoDescription = item.description;
								trackInfoScrollY = 0;
								showingTrackInfo = true;
								showDialog(DIALOG_ID_TRACK_INFO);
							}
						};
						// Assets are opened under the playlist folder when one is set, for example
						// folder "music" and file "a.mp3" give "music/a.mp3". If the file cannot
						// be opened, the info dialog is shown from the item alone.
						if (item.isAsset()) {
							final AssetInfoTask assetTask = new AssetInfoTask(callback);
							trackInfoTask = assetTask;
							try {
								String fileName = item.uri;
								String folder = playlist.folder;
								String path;
								if (folder != null &&
										!"".equals(folder))
									path = folder + "/" + fileName;
								else
									path = fileName;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							} catch (final IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											showTrackInfo(item, ResolvedItem.empty());
										}
									});
								}
							}

						} else {
							FileInfoTask fileTask = new FileInfoTask(callback);
							trackInfoTask = fileTask;
							fileTask.execute(new String[]{item.uri});
						}
					}
				} else {
					// With no item to look up, the progress dialog is removed through a posted
					// task, which runs after this preparation has returned.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_ID_PROGRESS);
							}
						});
					}
				}
				break;
			}
			case DIALOG_ID_TRACK_INFO:
				// Each section shows its heading, divider and text only when its value is
				// non-empty, and hides all three otherwise.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							titleText.setText(trackInfoTitle);
						else
							titleText.setText(getString(com.ixlerel.dev529291.app899437.R.string.track_has_no_title));
					}

					TextView subTitleText = null;
					View viewLine = null;
					View viewHeading = null;
					viewHeading = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.artist_heading);
					viewLine = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.artist_line);
					subTitleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (viewHeading != null)
							viewHeading.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (subTitleText != null) {
							subTitleText.setText(trackInfoArtist);
							subTitleText.setVisibility(View.VISIBLE);
						}
					} else {
						if (viewHeading != null)
							viewHeading.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (subTitleText != null)
							subTitleText.setVisibility(View.GONE);
					}

					viewHeading = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.album_heading);
					viewLine = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.album_line);
					subTitleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (viewHeading != null)
							viewHeading.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (subTitleText != null) {
							subTitleText.setText(trackInfoAlbum);
							subTitleText.setVisibility(View.VISIBLE);
						}
					} else {
						if (viewHeading != null)
							viewHeading.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (subTitleText != null)
							subTitleText.setVisibility(View.GONE);
					}

					viewHeading = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.year_heading);
					viewLine = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.year_line);
					subTitleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (viewHeading != null)
							viewHeading.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (subTitleText != null) {
							subTitleText.setText(trackInfoYear);
							subTitleText.setVisibility(View.VISIBLE);
						}
					} else {
						if (viewHeading != null)
							viewHeading.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (subTitleText != null)
							subTitleText.setVisibility(View.GONE);
					}

					viewHeading = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.shoutcast_heading);
					viewLine = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.shoutcast_line);
					subTitleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (viewHeading != null)
							viewHeading.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (subTitleText != null) {
							subTitleText.setText(trackInfoShoutcast);
							subTitleText.setVisibility(View.VISIBLE);
						}
					} else {
						if (viewHeading != null)
							viewHeading.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (subTitleText != null)
							subTitleText.setVisibility(View.GONE);
					}

					viewHeading = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.description_heading);
					viewLine = trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.description_line);
					subTitleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (viewHeading != null)
							viewHeading.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (subTitleText != null) {
							subTitleText.setText(trackInfoDescription);
							subTitleText.setVisibility(View.VISIBLE);
							final ScrollView scrollView =
									(ScrollView) trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after layout, when the
								// description's height is known; trackInfoScrollY comes from the
								// saved state.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (viewHeading != null)
							viewHeading.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (subTitleText != null)
							subTitleText.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	/**
	 * Checks the submenu entries that match the current modes. Any repeat mode not listed falls
	 * back to the OFF entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Update the state of menu items to reflect
		// the current ShuffleMode and RepeatMode
		MenuItem item;

		SubMenu subMenu;

		item = menu.findItem(com.ixlerel.dev529291.app899437.R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				item = subMenu
						.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
								com.ixlerel.dev529291.app899437.R.id.shuffle_mode_off :
								com.ixlerel.dev529291.app899437.R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(com.ixlerel.dev529291.app899437.R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int subMenuItemId = com.ixlerel.dev529291.app899437.R.id.repeat_mode_off;
				switch (repeatMode) {

					default:
					case OFF: {
						subMenuItemId = com.ixlerel.dev529291.app899437.R.id.repeat_mode_off;
						break;
					}

					case ONE_TRACK: {
						subMenuItemId = com.ixlerel.dev529291.app899437.R.id.repeat_mode_single;
						break;
					}

					case ALL_TRACKS: {
						subMenuItemId = com.ixlerel.dev529291.app899437.R.id.repeat_mode_all;
						break;
					}
				}
				item = subMenu
						.findItem(subMenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		switch (requestCode) {
			case REQUEST_CODE_RINGTONE: {

				// An empty result array means the request was cancelled, which is treated like a
				// denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setTrackAsSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case REQUEST_CODE_NOTIFICATION_SOUND: {

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setTrackAsSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case REQUEST_CODE_ALARM_SOUND: {

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setTrackAsSound(pendingItemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		// Clear the pending request.
		permissionRequestCode = REQUEST_CODE_UNKNOWN;
		pendingItemId = -1;
	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// Ads resume here only for expandable playlists.
		if (playlistExpandable) {
			AdManager.resumeAds();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the task is running, track its progress.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the info dialog is showing;
		// otherwise the last stored value is written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView =
					trackInfoView.findViewById(com.ixlerel.dev529291.app899437.R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService with a START intent unless a bind is already connected or pending, and
	 * binds the cache service. cacheBound takes the bindService result, so a failed bind is
	 * retried on the next start. Each receiver is registered only when its field is null, and
	 * onStop nulls them, so each start registers each receiver once.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent(
					"com.ixlerel.dev529291.app899437.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra(
					"com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, playerConnection,
					BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		if (audioCacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(audioCacheServiceReceiver, cacheFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED");
			audioServiceFilter
					.addAction("com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter
					.addAction("com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED");
			audioServiceFilter
					.addAction("com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev529291.app899437.broadcast.ERROR");
			audioServiceFilter
					.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(
						audioServiceReceiver,
						audioServiceFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				broadcastManager.registerReceiver(setRingtoneReceiver,
						ringtoneFilter);
		}

		if (playlistReceiver == null) {
			IntentFilter plFilter = new IntentFilter("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_LOADED");
			plFilter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			plFilter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_SAVED");
			plFilter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			plFilter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.broadcast.ERROR");
			plFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				// Register to receive messages
				broadcastManager.registerReceiver(
						playlistReceiver,
						plFilter);
			}
		}
		// The controls show their idle state until onServiceConnected refreshes them.
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
	 * the cache sync, unbinds both services and unregisters all receivers. The cached title and
	 * seek bar views are dropped so they are looked up again. The spinner and title blinking are
	 * stopped.
	 */
	@Override
	public void onStop() {

		super.onStop();

		if (playlistExpandable &&
				!Audioplayer_1598984439_f6e6c7739c_PlaylistManager.isSavingOrExpanding(this)) {
			// time to save the playlist because we may have modified it
			savePlaylistToFile();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioCacheServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
		stopTitleBlink();
	}

	/**
	 * A color of -1 leaves the controls background unchanged. The icon color always goes to
	 * applyToolbarColor, where -1 again means derive from the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int iconColor) {
		if (color != -1) {
			toolbarColor = color;
			LinearLayout controls = (LinearLayout) findViewById(com.ixlerel.dev529291.app899437.R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(toolbarColor);
		}
		applyToolbarColor(iconColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(com.ixlerel.dev529291.app899437.R.layout.audio_main);
	}

	/**
	 * The playlist is registered with the manager before the intent is sent, because the intent
	 * carries only the file name.
	 */
	private void savePlaylistToFile() {
		Intent intent = new Intent(
				"com.ixlerel.dev529291.app899437.Audioplayer_1598984439_f6e6c7739c.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1598984439_f6e6c7739c_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME",
				"Audioplayer_1598984439_f6e6c7739c_playlist.json");
		Audioplayer_1598984439_f6e6c7739c_PlaylistManager.setCurrentPlaylist(playlist);
		// Start PlaylistManager
		startService(intent);
	}

	/**
	 * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE. It is separate from the
	 * activity's own getPreferences file used for the list position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev529291.app899437.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * A stored name that is not a RepeatMode constant makes valueOf throw. Because the default is
	 * OFF, null comes back only when no preferences object exists.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			String preferred = preferences.getString(
					"REPEAT_MODE",
					Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(preferred);
		}
		return repeatMode;
	}

	/**
	 * The stored preference wins. The playlist, the service and finally OFF are used only when
	 * loadRepeatMode returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * A stored name that is not a ShuffleMode constant makes valueOf throw. With the SEQUENTIAL
	 * default, null comes back only when no preferences object exists.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			String preferred = preferences.getString(
					"PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(preferred);
		}
		return shuffleMode;
	}

	/**
	 * The stored preference wins. The playlist, the service and finally SEQUENTIAL are fallbacks
	 * for a null result.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the index stored under "listIndex" in the activity-private preferences, or to 0
	 * if none is stored.
	 */
	private void restoreListPosition() {
		//Restore the position
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when no row is fully visible (-1). With a playlist,
	 * the player state name and current track index are stored as well.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;

			//To save list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Forces the time view visible so it cannot stay hidden mid-blink. Does nothing until
	 * currentTimeView has been looked up.
	 */
	private void stopTitleBlink() {
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Most UI paths test this before reacting to or commanding the service. It is true only when
	 * the service's playlist is the same logical playlist as this one.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Write-settings access needs a runtime check only from Android M on.
	 */
	private boolean canWriteSettings() {
		boolean canWrite;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(Audioplayer_1598984439_f6e6c7739c.this);
		} else {
			// Always writable below Android M.
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
	 * device without it.
	 */
	private boolean isCellularDevice() {
		boolean hasPhone = false;
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasPhone = true;
		}
		return hasPhone;
	}

	/**
	 * Only the fully mounted state counts; read-only and every other state return false.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media.
			return true;
		}
		// Something else is wrong. It may be one of many other states,
		// but all we need to know is we can neither read nor write.
		return false;
	}

	/**
	 * Expands the refresh item's action view to show progress. Without the item the request is
	 * recorded, and onCreateOptionsMenu starts it later.
	 */
	private void startRefreshSpinner() {

		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			// the refresh action has not yet been created, start later
			startProgressWhenReady = true;
		}
	}

	/**
	 * The deferred flag is cleared even when the menu item does not exist yet, so a cancelled spin
	 * does not start later.
	 */
	private void stopRefreshSpinner() {

		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Rebuilds the player controls from the service. When the service is on this playlist, the
	 * seek bar range, position, times and title follow the live track, and progressUpdater is
	 * scheduled while playing. Otherwise every control is reset and the title shows no_track.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(com.ixlerel.dev529291.app899437.R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (!audioService.isTrackLoaded()) {
					seekBar.setProgress(0);
				} else {
					seekBar.setMax(audioService.getDuration());
					// The title is filled from the service only when no title view is cached, no
					// status is set, or it still shows no_track, so a newer text is not
					// overwritten.
					if (trackTitleView == null || statusText == null ||
							statusText.equals(getString(com.ixlerel.dev529291.app899437.R.string.no_track))) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int playingPosition = audioService.getCurrentPosition();
					String playingTime;
					if (playingPosition != -1) {
						seekBar.setProgress(playingPosition);
						playingTime = TimeFormatter.format(playingPosition);
					} else {
						seekBar.setProgress(0);
						playingTime = "0:00";
					}
					setCurrentTimeText(playingTime);

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// update the progress 1 second from now
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				// A new listener is attached on every refresh. Only user drags are handled, and
				// they seek the service only while it is on this playlist.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						String playingTime;
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist())
								audioService
										.seekTo(progress);
							playingTime = TimeFormatter.format(progress);
							setCurrentTimeText(playingTime);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				updatePlayPauseVisibility(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseVisibility(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(com.ixlerel.dev529291.app899437.R.string.no_track));
				stopTitleBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

}
