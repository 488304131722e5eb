/*
 * Drives a list-based audio player screen. It shows a playlist in a RecyclerView, sends play,
 * pause, stop, next and previous requests to a bound AudioService, and mirrors that service's
 * playback state in a seek bar, time counters and a title line. The playlist is either built at
 * once from resource arrays or loaded and expanded by the playlist manager service, which hands
 * the result back through a static slot and a local broadcast. onStart binds the audio and cache
 * services and registers local receivers, and onStop saves the playlist file and undoes both.
 * onServiceConnected reconciles the activity's playlist with the service's before starting any
 * pending track, while per-track context menus reach track info, sound setting, sharing and
 * AudioCacheService, whose states CacheSyncTask reconciles in the background.
 */
package com.ixlerel.dev529291.app899437;

import android.Manifest;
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

public class Audioplayer_1598985302_d9d227988b extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Read once in onCreate into pendingAutoPlayTrack. The -1 default there means no track was
     * asked for. Any value of 0 or more is started by refreshList or onServiceConnected once both
     * a playlist and the bound service exist.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
    /**
     * Every play request built here puts the list index under this key, whether it is sent
     * directly or wrapped in a PendingIntent. playTrack, onClick and the cache-and-play entry all
     * use it, so the service reads the index the same way from each.
     */
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev529291.app899437.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev529291.app899437.extra.FROM_URI";
    private static final String ACTION_CACHE_DOWNLOAD = "com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD";
    /**
     * The same file name is sent with the LOAD, SAVE and EXPAND requests and to createLoadIntent,
     * so all of them work on one stored copy of this screen's playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1598985302_d9d227988b_playlist.json";
    private static final String EXTRA_MANAGER_FILENAME = "com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME";

    /**
     * Playback broadcasts from the audio service. onStart registers all five actions in one filter
     * for AudioServiceReceiver, which ignores them unless the service is playing this screen's
     * playlist.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev529291.app899437.broadcast.ERROR";

    /**
     * Outcomes of SetRingtoneService, received by SetRingtoneReceiver while the activity is
     * started.
     */
    private static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_RINGTONE_ERROR = "com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR";

    /**
     * Outcomes of the playlist manager, received by PlaylistManagerReceiver. For LOADED and
     * EXPANDED the receiver fetches the playlist from the manager's static cached slot rather than
     * from the intent.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.broadcast.ERROR";

    /**
     * Ids for the managed dialogs opened with showDialog. onCreateDialog builds the dialog for
     * each id and onPrepareDialog fills it.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int PROGRESS_DIALOG = 3;

    /**
     * The three small codes serve two purposes: they are runtime permission request codes, and
     * they choose the sound type in requestStoragePermissionForSet and onRequestPermissionsResult.
     * REQUEST_WRITE_SETTINGS is used only with startActivityForResult for the system
     * write-settings screen.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM_SOUND = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // Context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Each track menu entry is added with one of these as its group id and the list position as
     * its item id. onContextItemSelected switches on the group and reads the index back from the
     * item id.
     */
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_CACHE = 12;
    private static final int MENU_GROUP_CANCEL_CACHE = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_NAME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET = 18;
    private static final int MENU_GROUP_DELETE_CACHE_FILE = 19;

    private static boolean firstLaunch = true;
    /**
     * Static, so one checker serves every instance of this screen. isParentReachable asks it with
     * the "material" key.
     */
    private static AndromoActivity.ParentChecker reachabilityChecker = new AndromoActivity.ParentChecker();
    private int toolbarColor;
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Most methods test it for
     * null because the binding may not have completed yet.
     */
    private AudioService audioService;
    /**
     * Each of the four receivers is null while unregistered. onStart creates and registers one
     * only when it is null, and onStop unregisters it and nulls it again, so no receiver is
     * registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set to the result of bindService in onStart, and set to true again on connection. onStop
     * unbinds only when it is true.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only one reconciliation runs at a time: syncCache cancels the old task before starting a new
     * one, and onStop cancels the task and drops it.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the description in the track info dialog. It is captured in
     * onSaveInstanceState and replayed by refreshTrackInfoViews after a restart.
     */
    int trackInfoScrollY;
    /**
     * The text fields below are what the track info dialog shows. They live on the activity rather
     * than the dialog, so onSaveInstanceState can store them and refreshTrackInfoViews can refill
     * a recreated dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is in flight. It is saved across restarts so onPrepareDialog can
     * start the lookup again. showTrackInfo and a cancel of the progress dialog clear it.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info lookup. It is cancelled when the progress dialog is cancelled or the activity
     * is destroyed.
     */
    Cancellable infoTask;
    /**
     * URI of the last live stream whose resolution failed. ResolverListener.onError writes it, and
     * isNewBadHtml compares against it so that stream is not resolved again.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist comes from the playlist manager instead of being built from
     * resources. It decides whether onStop saves the file and whether onRestart resumes ads.
     * Through needRefreshAction it also decides whether the refresh menu item is kept.
     */
    private boolean playlistExpandable;
    /**
     * When set and no auto-play track is pending, refreshList and onServiceConnected start track
     * 0. Both clear the flag after acting.
     */
    private boolean refreshPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh starts before the options menu exists. onCreateOptionsMenu then starts
     * the animation that could not start earlier. It is saved across restarts.
     */
    private boolean refreshAnimating;
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible. refreshTrackInfoViews fills the
     * views only then, and the flag is saved so a restart can tell the dialog was open.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own list. onServiceConnected may replace it with the service's instance when
     * both describe the same playlist; both sides then share one current index.
     */
    private Playlist playlist;
    private CacheHandle cacheHandle;
    /**
     * The view fields below are found lazily. onStop and playTrack null some of them so the next
     * use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Colour theme index. onCreate fills it from AppUtils.getDefaultColor while it is still -1,
     * and sharing uses it when falling back to the app name.
     */
    int themeIndex = -1;
    /**
     * The sound request and list position waiting on a permission answer. -1 in both means nothing
     * is waiting, and every refusal or cancel resets both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingItemPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new status message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast statusToast = null;
    /**
     * Both colours are overwritten by applyToolbarColors, called from onCreate and again when the
     * toolbar swatch is ready.
     */
    private int accentColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * bindingInProgress covers the gap between bindService and onServiceConnected. onStart
     * therefore does not bind twice, and onStop unbinds even a binding that has not connected yet.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * These flags decide which entries the track menu and the options menu show.
     * onContextItemSelected checks them again before acting.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuAction = true;
    /**
     * Phase of the counter blink. The blinker shows the counter when this is true, hides it when
     * false, and flips it on each run.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts onto the activity's main thread. Dialog changes
     * started from lookup results go through it.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track asked for by the launching intent, held until a playlist and the service are both
     * ready. -1 means none.
     */
    private int pendingAutoPlayTrack = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder iBinder) {
            // The binder is cast to LocalBinder and the service is taken from its serviceRef. This
            // relies on the bound service being an AudioService.
            audioService = (AudioService) ((LocalBinder) iBinder).serviceRef.get();
            serviceBound = true;

            // Runs before the playlist reconciliation, so the controls show the service's state at
            // once. Here isPlayingCurrentPlaylist still compares against the activity's old list.
            refreshPlaybackState();

            // A paused track from this list makes the time counter blink. Playing, preparing or
            // stopping later calls startTrackTitleBlink, which stops the blinking.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                // Not playing: start blinking
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Same playlist on both sides: the activity adopts the service's instance and
                    // hands it to the adapter. The current index and per-track state that the
                    // service updates then appear in the list without copying. resumePosition and
                    // the resume flag are reset as in playTrack.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.resumePosition = 0;
                        audioService.setResumeEnabled(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no list, or an empty one, so it takes the activity's list. A
                    // different non-empty list on the service is left alone and keeps playing.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setResumeEnabled(false);
                }

                // If we were waiting for the service to start, we're ready now
                if (pendingAutoPlayTrack >= 0) {
                    // pendingAutoPlayTrack takes precedence over refreshPending. refreshPending is
                    // also cleared, so a later reconnect does not start track 0 as well.
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }

            // The indicators read the modes through getShuffleMode and getRepeatMode, which prefer
            // the saved preference over the service's value.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
            // Only the flag is cleared here. audioService keeps its old reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder iBinder) {
            // The cache service reference is kept so the menus and CacheSyncTask can call it
            // directly. While it is null, cache actions fall back to startService intents.
            audioCacheService = (AudioCacheService) ((LocalBinder) iBinder).serviceRef.get();
            cacheServiceBound = true;
            // selectCache and then mergeAndDelete with this screen's own cache file name are
            // called before syncCache, so the reconciliation runs against the cache prepared here.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeAndDelete("Audioplayer_1598985302_d9d227988b_cache.dat");
            // syncCache acts only if a playlist already exists. Otherwise refreshList starts it
            // once the playlist arrives.
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
            // Also clears cacheHandle. audioCacheService keeps its reference, so
            // restoreExistingFile can still reach it.
            cacheServiceBound = false;
            cacheHandle = null;
        }
    };

    /**
     * Flips the time counter between visible and invisible on each run. Starting with blinkVisible
     * false, the first run hides the counter and sets the flag, and the second run shows it again.
     * startTrackTitleBlink stops the blinker and leaves the counter visible.
     */
    private PeriodicTask blinker = new PeriodicTask(new Runnable() {
        @Override
        public final void run() {
            // Blink the time counter
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it reports playing. When playback stops, the runnable
     * does not post itself again, so no separate cancel is needed to end the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Skips everything if the service is gone or the seek bar has not been looked up yet,
            // which also ends the polling chain.
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when there is no position. In that case the
                    // bar is given that value and the counter shows 0:00.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Attached to the progress dialog, not the info dialog. Cancelling the wait stops the running
     * lookup and forgets the item, so it is not saved for a restart. It also removes the progress
     * dialog, so a fresh one is built next time.
     */
    class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {
        TrackInfoDialogCancelListener() {
            super();
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Does nothing if no lookup is running, for example after showTrackInfo has already
            // cleared infoTask.
            if (infoTask != null) {
                infoTask.cancel(true);
                infoTask = null;
                pendingInfoItem = null;
                removeDialog(PROGRESS_DIALOG);
            }
        }
    }

    private TrackInfoDialogCancelListener trackInfoDialogCancelListener
            = new TrackInfoDialogCancelListener();

    /**
     * OK button of the track info dialog. Clearing showingTrackInfo stops a later restart from
     * treating the dialog as open.
     */
    class TrackInfoClickListener implements DialogInterface.OnClickListener {
        TrackInfoClickListener() {
            super();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            showingTrackInfo = false;
        }
    }

    private TrackInfoClickListener trackInfoClickListener = new TrackInfoClickListener();

    /**
     * Builds the share line for one track. The title is followed, in brackets, by whichever of
     * artist, album and year are non-empty, separated by commas. For title "Song", artist "A", no
     * album and year "1999" the text is "Song (A, 1999)"; with none of the three it is just
     * "Song". A track without a title falls back to its URI, and a null item gives an empty title.
     * The result is the listening_to string formatted with that title.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    title = item.title + " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                } else {
                    title = item.title;
                }
                // Only reached when the item has a title. A titled web stream therefore reads
                // "Song (A) " followed by its URI, while an untitled one shows only its URI.
                if (item.isWebStream()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    title = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Second step of the set-as-sound chain, after write-settings access. The request code and
     * list index are stored first because onRequestPermissionsResult gets only the code back and
     * reads the position from pendingItemPosition. Without the storage permission the method asks
     * for it, after a rationale dialog when the system says one should be shown, and returns. With
     * the permission, the code selects ringtone, notification or alarm for setRingtone.
     */
    private void requestStoragePermissionForSet(int requestCode, int listIndex) {
        pendingRequestCode = requestCode;
        pendingItemPosition = listIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The rationale dialog requests the permission only on OK, using the stored code. Any
            // other button, or a cancel, drops the pending request.
            if (showPermissionRationale) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingItemPosition = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1598985302_d9d227988b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                            }
                        }
                );
                return;
            }
            // No rationale is needed, so the request is made at once. The answer arrives in
            // onRequestPermissionsResult under this request code.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }

        // We have permission
        switch (requestCode) {
            case REQUEST_RINGTONE:
                setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION_SOUND:
                setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM_SOUND:
                setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Cleared on the granted path too, so a later permission answer finds no stale position.
        pendingRequestCode = -1;
        pendingItemPosition = -1;
    }

    /**
     * Clears the finished lookup, as showTrackInfo does first.
     */
    void resetTrackInfoState() {
        // Leaves the trackInfo text fields alone. Zeroing the scroll offset makes the next
        // refreshTrackInfoViews show the description from the top.
        infoTask = null;
        pendingInfoItem = null;
        trackInfoScrollY = 0;
    }

    /**
     * Called when a lookup finishes: from ResolverListener, from the track info listener, or from
     * onPrepareDialog with ResolvedItem.empty() for a stream that failed before. The task and item
     * are cleared at once, so a restart no longer repeats the lookup. The dialog work is posted to
     * the main thread, where the progress dialog is removed, the info fields are filled and the
     * info dialog is opened.
     */
    void showTrackInfo(final AudioItem item, final ResolvedItem resolved) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(PROGRESS_DIALOG);

                    // The comparison with ResolvedItem.empty() is by reference, so only that exact
                    // instance means nothing was resolved.
                    if (resolved != null && resolved != ResolvedItem.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        // A non-empty stream title is placed below the item title with a blank
                        // line between them, that is, two line separators apart.
                        trackInfoTitle = resolved.getStreamTitle().length() > 0
                                ? item.title + lineSeparator + lineSeparator + resolved.getStreamTitle()
                                : item.title;
                        // The stream block lists, one per line: online or offline by status (0
                        // means offline), current and unique listeners, peak listeners, maximum
                        // listeners and bitrate.
                        trackInfoShoutcast = getString(resolved.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + lineSeparator
                                + getString(R.string.metadata_current_listeners,
                                Integer.valueOf(resolved.currentListeners),
                                Integer.valueOf(resolved.uniqueListeners)) + lineSeparator
                                + getString(R.string.metadata_peak_listeners,
                                Integer.valueOf(resolved.peakListeners)) + lineSeparator
                                + getString(R.string.metadata_max_listeners,
                                Integer.valueOf(resolved.maxListeners)) + lineSeparator
                                + getString(R.string.metadata_bitrate, Integer.valueOf(resolved.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are blanked so refreshTrackInfoViews hides those
                    // rows. After a lookup the dialog shows only the title, the stream block and
                    // the description.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog reuses an info dialog that was already built. onPrepareDialog,
                    // and through it refreshTrackInfoViews, refills the views each time.
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Shuffle on keeps the current drawable and tints it with the accent colour. Sequential, and
     * any other mode, restores the plain shuffle icon in the inactive colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode newMode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (newMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's list and to the service's list, reshuffling each when
     * shuffle is turned on. It then redraws the list and indicator and stores the mode under
     * PLAYLIST_MODE for getShuffleMode. The message is shown only when non-empty, so the menu
     * entries pass null for a silent change.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String messageToDisplay) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist mainPlaylist = null;
        if (audioService != null) {
            mainPlaylist = audioService.getPlaylist();
        }
        if (mainPlaylist != null) {
            mainPlaylist.shuffleMode = newMode;
            // When the service's list already has the activity's order, for example because it is
            // the same instance that was just shuffled, the second shuffle is skipped. With no
            // activity playlist, the service list is always shuffled.
            if (newMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !mainPlaylist.hasSameOrder(playlist) : true)) {
                mainPlaylist.shuffle();
            }
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateShuffleIndicator(newMode);

        SharedPreferences appPreferences = getAppPreferences();
        if (appPreferences != null) {
            // commit writes synchronously, so an immediate getShuffleMode already sees the new
            // value.
            SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", newMode.name());
                edit.commit();
            }
        }

        if (messageToDisplay != null && messageToDisplay.length() > 0) {
            showToast(messageToDisplay);
        }
    }

    /**
     * OFF and ALL_TRACKS use the plain repeat icon, and ONE_TRACK uses its own icon. OFF is drawn
     * in the inactive colour, and the two active modes end up in the accent colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode newMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (newMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Follows the same pattern as setShuffleMode: the service first, then the activity's list, the
     * indicator and the REPEAT_MODE preference, with the optional toast last.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String messageToDisplay) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        updateRepeatIndicator(newMode);

        SharedPreferences appPreferences = getAppPreferences();
        if (appPreferences != null) {
            SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", newMode.name());
                edit.commit();
            }
        }

        if (messageToDisplay != null && messageToDisplay.length() > 0) {
            showToast(messageToDisplay);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. The cancel
     * listener covers a back press or a touch outside the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pause is shown only when the service is playing and its list is this screen's; otherwise
     * play is shown. For example, isPlaying true with another screen's list gives showPlay true.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPlay = !(isPlaying && isPlayingCurrentPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the service gives for that name. The track menu and CacheSyncTask both use it to decide
     * whether a track is really cached.
     */
    private boolean restoreExistingFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /** @return true if should process the URI */
    private boolean isNewBadHtml(String newHtml) {
        // With lastBadHtml set to some URI X, asking about X gives false, and onPrepareDialog then
        // shows the item without resolving it. Any other non-null URI gives true, and a null URI
        // gives false.
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }

    /**
     * First step of the set-as-sound chain, used when the app may not change system settings.
     * After the user's OK it opens the system write-settings screen for this package and waits for
     * REQUEST_WRITE_SETTINGS in onActivityResult. onActivityResult then moves on to
     * requestStoragePermissionForSet with the stored code and position.
     */
    private void requestWriteSettingsPermission(int requestCode, int listIndex) {
        pendingRequestCode = requestCode;
        pendingItemPosition = listIndex;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:com.ixlerel.dev529291.app899437"));
                                startActivityForResult(settingsIntent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemPosition = -1;
                    }
                }
        );
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping its place. If the
     * service plays a different playlist, nothing is changed. If it plays the same playlist in
     * another instance, the current track is found in the new list, and its index and the
     * service's playback state are copied over. If the service has no list, the new one is simply
     * handed over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // prepareComparison runs before the isSameInstance and isSamePlaylist checks that
                // follow.
                Playlist.prepareComparison();
                if (!currentPlaylist.isSameInstance(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The list could have grown; find the current track in the new list
                    int index = currentPlaylist.getCurrentIndex();
                    // The old index is trusted only while it still points at the service's current
                    // item. Otherwise the item is searched for in the new list, first by identity
                    // and then by URI. A result of -1 leaves the new list's index untouched.
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Also reached when it is the same instance, so the list always carries the
                // service's current state for the row indicators.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Null or empty messages are ignored. The Toast is created once with empty text, and only its
     * text changes afterwards.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * A textColor of -1 means no colour was supplied. In that case the primary colour of the
     * toolbar theme becomes the accent; without a toolbar theme the accent keeps its previous
     * value. The inactive colour is the theme's secondary colour derived from the accent, or the
     * accent itself when there is no theme. Buttons, title and times take the accent; the shuffle
     * and repeat indicators start in the inactive colour until their update methods retint them.
     */
    private void applyToolbarColors(int textColor) {
        if (textColor == -1) {
            int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                textColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
                accentColor = textColor;
            }
        } else {
            accentColor = textColor;
        }
        inactiveColor = accentColor;

        int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), accentColor);
        }

        // [START add color to controls]
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        // [END add color to controls]
    }

    /**
     * Checks, in order: that external storage is mounted, that a playlist exists, that the index
     * holds an item, that the item is not a live stream, and, for the ringtone type only, that the
     * device has phone hardware. Each failed check shows a long toast and stops. Otherwise the
     * item, the playlist folder and the type go to SetRingtoneService, whose answer comes back as
     * a local broadcast.
     */
    private void setRingtone(int listIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(listIndex)) {
                item = playlist.getItem(listIndex);
            }
            if (item != null) {
                if (item.source.isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up on first use and kept. If the view is missing, the call does nothing.
     */
    private void setTotalTime(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * The index is set on the activity's list first, so the playlist handed to the service already
     * points at the chosen track. Nothing else happens unless the adapter has an item at that
     * index and the service is known. In that case a play request with the index is started; if
     * the service is not yet bound, a bind is started and the connection callback finishes the
     * refresh.
     */
    private void playTrack(int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(listIndex) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setResumeEnabled(false);

            Intent intent = new Intent(audioService.getActionPlay(), null,
                    this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, listIndex);
            startService(intent);

            // Forces setTrackTitle to look the title view up again on its next call.
            trackTitleView = null;

            // The bind uses the play intent itself. onServiceConnected then calls
            // refreshPlaybackState, so returning here avoids a refresh against a service that is
            // not connected yet.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackState();
        }
    }

    private void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Returns "audio_event", built from the activity type name.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * statusText keeps the last title even when there is no view. refreshPlaybackState and
     * AudioServiceReceiver compare it with the no_track text, and onSaveInstanceState stores it.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The playlist template reaches the manager through the static setCachedPlaylist, not the
     * intent, so it must be staged before startService. The outcome arrives as
     * BROADCAST_PLAYLIST_EXPANDED or BROADCAST_PLAYLIST_ERROR, and both stop the refresh
     * animation.
     */
    private void expandPlaylist() {
        // Ask the playlist manager to expand the playlist
        Intent managerIntent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1598985302_d9d227988b_PlaylistManager.class);
        // The template uses the same source and id as the list onCreate builds from resources,
        // together with the current saved modes.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.source = "Audioplayer_1598985302_d9d227988b/playlist_1";
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();

        Audioplayer_1598985302_d9d227988b_PlaylistManager.setCachedPlaylist(builder.build());

        // Resource ids of the four parallel track arrays, the same ones onCreate passes to
        // fromResources.
        managerIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1598985302_d9d227988b_track_files);
        managerIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1598985302_d9d227988b_track_titles);
        managerIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1598985302_d9d227988b_track_descriptions);
        managerIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1598985302_d9d227988b_track_types);
        managerIntent.putExtra(EXTRA_MANAGER_FILENAME, PLAYLIST_FILENAME);
        // With SAVE_AFTER_EXPANDING set, the EXPANDED branch of PlaylistManagerReceiver does not
        // call savePlaylistFile itself, unlike the LOADED branch.
        managerIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(managerIntent);

        // Starts the spinner now if the refresh menu item exists, or marks it for
        // onCreateOptionsMenu to start.
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist and, once both the list and the service exist, starts any pending
     * track. The adapter is created on the first call and reused afterwards. Each call also
     * restores the saved scroll position and reconciles the cache.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1598985302_d9d227988b));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        syncCache();

        if (playlist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // The condition reads: stopped, or paused on a different list. A track that is
                // already playing, or paused in this list, is not interrupted. For example, a
                // service paused on another screen's list, with sameList false, starts the track;
                // a service paused on this list does not.
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
            } else {
                // Without a pending refresh there is nothing to start, and returning here leaves
                // refreshPending unchanged.
                if (!refreshPending) {
                    return;
                }
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
            }
            // Reached only when both the playlist and the service are present. Without the
            // service, the flags stay set for onServiceConnected.
            refreshPending = false;
        }
    }

    /**
     * Reconciles the cache with this playlist, once both the cache service and a playlist are here.
     */
    private void syncCache() {
        if (audioCacheService != null && playlist != null) {
            // The old task is cancelled rather than awaited.
            if (cacheSyncTask != null) {
                cacheSyncTask.cancel(true);
            }
            // A new task is created each time because an AsyncTask instance can execute only once.
            // The task reads the activity through this field, which must be set before execute.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = this;
            cacheSyncTask.execute();
        }
    }

    /**
     * A fixed preferences file, unlike getPreferences in restoreListPosition, which is private to
     * this activity class. It holds the shuffle and repeat modes.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.ixlerel.dev529291.app899437.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Precedence is the saved preference, then the activity's playlist, then the service, then
     * OFF. Because getSavedRepeatMode supplies a default, the later fallbacks apply only when no
     * preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same precedence as getRepeatMode, ending in SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences appPreferences = getAppPreferences();
        // A stored name that is not a RepeatMode constant makes valueOf throw
        // IllegalArgumentException. With no stored value, the OFF default is used.
        return appPreferences != null
                ? Playlist.RepeatMode.valueOf(appPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences appPreferences = getAppPreferences();
        // Same pattern, with SEQUENTIAL as the default name.
        return appPreferences != null
                ? Playlist.ShuffleMode.valueOf(appPreferences.getString("PLAYLIST_MODE",
                Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 if nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, storing -1 (nothing fully visible) as 0, along with the
     * playlist's player state and current index. Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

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
     * True only when the service is known, the activity has a playlist, and isSamePlaylist says
     * the service's list is this one. Most controls and broadcasts branch on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Write access to system settings needs a runtime grant only from Android 6.0 (M); on earlier
     * versions it always counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony service counts as a phone. Only PHONE_TYPE_NONE gives false, which hides
     * the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasPhoneHardware() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu item exists, its action view is expanded at once and the deferred flag is
     * cleared. Otherwise the flag is set so onCreateOptionsMenu starts the animation.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        refreshAnimating = pending;
    }

    void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Brings the seek bar, counters, title and buttons in line with the service. When the service
     * plays this screen's list, the bar is enabled; for a loaded track its range, position, times
     * and title come from the service, and progress polling restarts if playing. Otherwise
     * everything is reset to the no-track state.
     */
    private void refreshPlaybackState() {
        // Looked up on every call because onStop nulls it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());

                    // The service's title replaces only a missing view or the no_track
                    // placeholder, so an error or other message set through setTrackTitle is kept.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    if (audioService.isPlaying()) {
                        // Starts the once-a-second polling in progressUpdater.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is set on each call. Only changes made by touch update the
                // counter, and they are sent to the service only while it plays this list.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch) {
                        // If a change originated from the user, set the counter and update the
                        // service
                        if (fromTouch && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Nothing is playing
            seekBar.setEnabled(false);
            // Reached when the service is missing or plays another list. The bar is disabled and
            // zeroed, both times show 0:00, the title shows no_track and the counter stops
            // blinking.
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            startTrackTitleBlink();
            // The list is redrawn so no row keeps a playing indicator.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stages the activity's playlist in the manager's static slot and asks the manager to save it
     * under PLAYLIST_FILENAME. The slot must be set before startService because the intent carries
     * only the file name.
     */
    private void savePlaylistFile() {
        Intent managerIntent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1598985302_d9d227988b_PlaylistManager.class);
        managerIntent.putExtra(EXTRA_MANAGER_FILENAME, PLAYLIST_FILENAME);
        Audioplayer_1598985302_d9d227988b_PlaylistManager.setCachedPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * Stops the blinker and leaves the time counter visible. It needs both the blinker and the
     * counter view; if either is null, nothing changes.
     */
    private void startTrackTitleBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions are ignored, such as RecyclerView.NO_POSITION (-1) for a row that is
        // no longer bound.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one row; each entry carries the row position as its item id.
     * The header is the track title when the item exists, together with a track-info entry. The
     * sound and share entries depend on the show flags, and the cache and playback entries come
     * from addCacheMenuItems.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption && hasPhoneHardware()) {
                menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(MENU_GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
            if (item != null) {
                addCacheMenuItems(menu, position, item);
            }
        }
    }

    /**
     * Adds the cache and playback entries, each only where its handler in onContextItemSelected
     * acts on the track.
     */
    private void addCacheMenuItems(ContextMenu menu, int position, AudioItem item) {
        // A URI the cache does not track gets CacheItem.empty(), so fileName and state can be read
        // without null checks.
        CacheItem cacheItem = audioCacheService != null && audioCacheService.containsItem(item.uri)
                ? audioCacheService.getCacheItem(item.uri) : CacheItem.empty();
        boolean cached = restoreExistingFile(cacheItem.fileName);
        // True when this row is the current track of the service's playlist and that playlist is
        // this screen's.
        boolean serviceTrack = isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position);
        // Caching is offered only for cacheable, non-live tracks whose file is not already
        // present.
        if (item.isCacheable() && !item.source.isLiveStream() && !cached) {
            menu.add(MENU_GROUP_CACHE_AND_PLAY, position, 0, R.string.audio_context_menu_play_from_cache);
            menu.add(MENU_GROUP_CACHE, position, 0, R.string.audio_context_menu_cache_track);
        }
        if (cacheItem.state == CacheItem.CacheState.QUEUED || cacheItem.state == CacheItem.CacheState.DOWNLOADING) {
            menu.add(MENU_GROUP_CANCEL_CACHE, position, 0, R.string.audio_context_menu_stop_caching_track);
        }
        if (audioService != null) {
            // Play now interrupts another playing track; the playing track itself can be paused.
            if (!audioService.isPlaying()) {
                menu.add(MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play_track);
            } else if (!serviceTrack) {
                menu.add(MENU_GROUP_PLAY_NAME, position, 0, R.string.audio_context_menu_play_track_now);
            } else {
                menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause_track);
            }
            // Stop and rewind apply only to the service's current track, and rewind also needs a
            // loaded track.
            if (serviceTrack && !audioService.isStopped()) {
                menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop_track);
            }
            if (serviceTrack && audioService.isTrackLoaded()) {
                menu.add(MENU_GROUP_RESET, position, 0, R.string.audio_context_menu_rewind_track);
            }
        }
        // Delete is offered whenever the cached file exists on disk, whatever the item's cache
        // state.
        if (cached) {
            menu.add(MENU_GROUP_DELETE_CACHE_FILE, position, 0, R.string.audio_context_menu_delete_cached_track);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1598985302_d9d227988b_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen. If access was granted and a request is
        // waiting, the chain moves on to the storage permission step with the stored code and
        // position. If access was not granted, the waiting request is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemPosition != -1) {
                    requestStoragePermissionForSet(pendingRequestCode, pendingItemPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands the service this playlist and starts from its current
     * index, or from 0 without a playlist, but only when the service is already bound. Pause and
     * stop go straight to the service. Previous and next go to the service only while it plays
     * this list; otherwise they just move the highlighted track. The indicators toggle shuffle and
     * cycle repeat.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                Intent intent = new Intent(audioService.getActionPlay(),
                        null, this, audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getActionPause(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // While another list is playing, the service is not told; only the activity's current
            // index moves and the rows are redrawn.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getActionPrevious(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getActionNext(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Reads the mode through getShuffleMode, so the toggle starts from the saved
            // preference.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // OFF goes to ONE_TRACK, ONE_TRACK goes to ALL_TRACKS, and ALL_TRACKS goes back to
            // OFF.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches a track menu entry by its group id, taking the list index from the item id that
     * onCreateTrackMenu set. Handled groups return true. Unknown groups, and an item id of -1, go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            Intent intent = null;
            final int groupId = item.getGroupId();
            switch (groupId) {
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null) {
                            // Storing the item before showDialog lets onPrepareDialog start the
                            // lookup for it when the progress dialog opens.
                            pendingInfoItem = trackItem;
                            showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                case MENU_GROUP_RINGTONE:
                    if (showRingtoneOption) {
                        // Setting a sound needs two grants: write access to settings first,
                        // through the system screen, then storage, after which setRingtone runs.
                        // Each show flag is checked again at selection time.
                        if (canWriteSettings()) {
                            requestStoragePermissionForSet(REQUEST_RINGTONE, listIndex);
                        } else {
                            requestWriteSettingsPermission(REQUEST_RINGTONE, listIndex);
                        }
                    }
                    break;
                case MENU_GROUP_NOTIFICATION_SOUND:
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            requestStoragePermissionForSet(REQUEST_NOTIFICATION_SOUND, listIndex);
                        } else {
                            requestWriteSettingsPermission(REQUEST_NOTIFICATION_SOUND, listIndex);
                        }
                    }
                    break;
                case MENU_GROUP_ALARM_SOUND:
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            requestStoragePermissionForSet(REQUEST_ALARM_SOUND, listIndex);
                        } else {
                            requestWriteSettingsPermission(REQUEST_ALARM_SOUND, listIndex);
                        }
                    }
                    break;
                case MENU_GROUP_SHARE:
                    if (showShareOption) {
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(listIndex);
                            if (shareItem != null) {
                                String shareText = buildNowPlayingText(shareItem);
                                // Falls back to the app name when the built text is empty.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            AppUtils.getAppName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case MENU_GROUP_CACHE_AND_PLAY: {
                    // Skip items that can't be cached
                    if (playlist == null) {
                        break;
                    }
                    // Checked again at selection time, with the same conditions addCacheMenuItems
                    // used to offer the entry.
                    AudioItem currentItem = playlist.getItem(listIndex);
                    if (currentItem == null || !currentItem.isCacheable() || currentItem.source.isLiveStream()) {
                        break;
                    }
                    // The play request is wrapped in a PendingIntent and handed to the cache
                    // service together with the download. Each PendingIntent gets its own code
                    // from RequestCodes.next(), because the system reuses a PendingIntent whose
                    // request code and intent match an existing one.
                    int requestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String title = currentItem.title;
                    Intent playIntent = new Intent("com.ixlerel.dev529291.app899437.audio.action.PLAY",
                            null, this, AudioService.class);
                    playIntent.putExtra(EXTRA_TRACK_INDEX, listIndex);
                    playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    if (currentPlaylist != null) {
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_ID", currentPlaylist.id);
                    }
                    playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1598985302_d9d227988b_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TITLE", title);
                    }
                    // A second PendingIntent, which loads this screen's playlist file, travels
                    // inside the play request.
                    Intent loadIntent = Audioplayer_1598985302_d9d227988b_PlaylistManager.createLoadIntent(this,
                            PLAYLIST_FILENAME);
                    playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    // If no PendingIntent is returned, nothing is downloaded and a toast reports
                    // the failure.
                    if (playPendingIntent == null) {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // With the cache service bound, it is called directly. Otherwise the same
                    // download is sent as a DOWNLOAD intent carrying the autoplay flag and intent,
                    // and startService creates the service if needed.
                    if (audioCacheService != null) {
                        audioCacheService.download(currentItem.uri, false, true, playPendingIntent);
                    } else {
                        Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD,
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra(EXTRA_FROM_URI, currentItem.uri);
                        downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT",
                                playPendingIntent);
                        startService(downloadIntent);
                    }
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                case MENU_GROUP_CACHE: {
                    // Skip items that can't be cached
                    if (playlist == null) {
                        break;
                    }
                    AudioItem currentItem = playlist.getItem(listIndex);
                    if (currentItem == null || !currentItem.isCacheable() || currentItem.source.isLiveStream()) {
                        break;
                    }
                    // Uses the same two routes as cache-and-play, without autoplay: an intent with
                    // AUTOPLAY false when the cache service is not bound, or enqueueDownload when
                    // it is.
                    if (audioCacheService == null) {
                        Intent cacheIntent = new Intent(ACTION_CACHE_DOWNLOAD,
                                null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra(EXTRA_FROM_URI, currentItem.uri);
                        cacheIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                    } else {
                        audioCacheService.enqueueDownload(currentItem.uri);
                    }
                    break;
                }
                case MENU_GROUP_CANCEL_CACHE: {
                    // Cancelling needs the bound service; there is no intent route for it here.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem currentItem = playlist.getItem(listIndex);
                        if (currentItem != null) {
                            audioCacheService.cancelDownload(currentItem.uri);
                        }
                    }
                    break;
                }
                case MENU_GROUP_PLAY:
                case MENU_GROUP_PLAY_NAME:
                    playTrack(listIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case MENU_GROUP_PAUSE:
                    // The row must still be the service's current track in this playlist. If
                    // playback has moved on since the menu opened, nothing is paused.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listIndex)) {
                        audioService.resumePosition = 0;
                        audioService.setResumeEnabled(false);
                        startService(new Intent(audioService.getActionPause(), null, this, audioService.getClass()));
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listIndex)) {
                        audioService.resumePosition = 0;
                        audioService.setResumeEnabled(false);
                        startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
                    }
                    break;
                case MENU_GROUP_RESET:
                    if (audioService != null && playlist != null) {
                        // For the service's current track, playback seeks back to 0. In either
                        // case, when the cache service is bound, the item's cached size is set to
                        // 0. The rows are redrawn after any change.
                        boolean itemChanged = false;
                        boolean isPlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex);
                        if (isPlayingThisList) {
                            audioService.resumePosition = 0;
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(listIndex), 0);
                            }
                            itemChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(listIndex), 0);
                            itemChanged = true;
                        }

                        if (itemChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DELETE_CACHE_FILE: {
                    if (playlist == null) {
                        break;
                    }
                    AudioItem currentItem = playlist.getItem(listIndex);
                    if (currentItem == null) {
                        break;
                    }
                    // Without the bound service, a DELETE intent carrying the URI is sent instead.
                    if (audioCacheService == null) {
                        Intent cacheIntent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra(EXTRA_FROM_URI, currentItem.uri);
                        startService(cacheIntent);
                    } else {
                        audioCacheService.deleteCacheFile(currentItem.uri);
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen in this order: control bar and its listeners, list view, restored dialog
     * and title state, the launching intent's auto-play track, the playlist, then volume stream,
     * ads and colours. The playlist is either requested from the playlist manager or, when it
     * cannot be expanded, built from resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1598985302_d9d227988b_activity_title);

        // Adds the music control bar
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is inflated with the music_controls layout. If inflation gives no view, the
            // stub is hidden.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The layout must contain the recycler view, because later methods call
        // recyclerView.getAdapter() without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = AppUtils.getDefaultColor(this);
        }

        boolean showInfoDialog;
        if (savedInstanceState != null) {
            // The info dialog counts as open if it was showing or if a lookup was still running,
            // since a finished lookup opens it.
            showInfoDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showInfoDialog;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored item lets onPrepareDialog start the lookup again when the progress dialog
            // is recreated.
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                showInfoDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These keys are written by onSaveInstanceState, so the names here must stay in step
            // with it.
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showInfoDialog = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the intent has no auto-play extra.
            pendingAutoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;

        // If the manager is already loading, it is not asked again; its broadcast will deliver the
        // playlist.
        if (!Audioplayer_1598985302_d9d227988b_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598985302_d9d227988b_track_types,
                    R.array.Audioplayer_1598985302_d9d227988b_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Normally a saved file up to 86,400,000 ms (24 hours) old is accepted. While a
                // track info dialog or lookup is being restored, the maximum age is 0.
                long maxAgeInMillis = !showingTrackInfo && !showInfoDialog ? 86400000L : 0L;
                Intent managerIntent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1598985302_d9d227988b_PlaylistManager.class);
                managerIntent.putExtra(EXTRA_MANAGER_FILENAME, PLAYLIST_FILENAME);
                managerIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeInMillis);
                startService(managerIntent);
            } else {
                // The playlist is not expandable, so it is built at once from the four resource
                // arrays with the saved modes and shown.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.source = "Audioplayer_1598985302_d9d227988b/playlist_1";
                builder = builder.fromResources(this, R.array.Audioplayer_1598985302_d9d227988b_track_files
                        , R.array.Audioplayer_1598985302_d9d227988b_track_titles
                        , R.array.Audioplayer_1598985302_d9d227988b_track_descriptions
                        , R.array.Audioplayer_1598985302_d9d227988b_track_types);
                builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = getClass().getName();

                playlist = builder.build();
                refreshList();
            }
        } else {
            // Only a fresh start recomputes expandability; a restart keeps the restored flags.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1598985302_d9d227988b_track_types,
                        R.array.Audioplayer_1598985302_d9d227988b_track_files);
            }
            // Resumes the spinner for an expansion that is still in progress.
            if (Audioplayer_1598985302_d9d227988b_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Applies theme colours for now; onToolbarSwatchReady applies them again with the
        // toolbar's text colour.
        applyToolbarColors(-1);
    }

    /**
     * Builds the two managed dialogs. The info dialog's view is kept in trackInfoView so
     * refreshTrackInfoViews and onSaveInstanceState can reach it; OK and cancel both clear
     * showingTrackInfo. The progress dialog is indeterminate, and cancelling it stops the running
     * lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, trackInfoClickListener)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(trackInfoDialogCancelListener);
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Shows share as a toolbar action or removes it. The refresh item is kept only when
     * needRefreshAction is set, and is stored so the refresh animation can expand its action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareMenuAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Resume the animation if a refresh was started before the menu existed
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    /**
     * Cancels a running info lookup and drops the service reference before the superclass tears
     * down. Unbinding itself happens in onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the scroll position and expands the playlist, and
     * the repeat entries act only when there is a playlist. Share takes its text from the
     * service's now-playing text when a track is loaded, otherwise from the playlist's current
     * item, and falls back to the app name. The shuffle entries return false, so the superclass
     * also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuItemFulfilled;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Shows the no_current_track toast whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                menuItemFulfilled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                menuItemFulfilled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    menuItemFulfilled = true;
                    break;
                }
                menuItemFulfilled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    menuItemFulfilled = true;
                    break;
                }
                menuItemFulfilled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    menuItemFulfilled = true;
                    break;
                }
                menuItemFulfilled = false;
                break;
            case R.id.share: {
                String shareText = "";

                if (audioService != null && audioService.isTrackLoaded()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    // A web stream's URI is appended after a space, also when there is no title
                    // text.
                    if (currentItem != null && currentItem.isWebStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppUtils.getAppName(this, themeIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                menuItemFulfilled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                menuItemFulfilled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                menuItemFulfilled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
                }
                menuItemFulfilled = true;
                break;
            default:
                menuItemFulfilled = false;
                break;
        }
        return menuItemFulfilled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the list scroll position and the current track each time the screen leaves the
        // foreground.
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills a managed dialog just before it is shown. For the progress dialog it starts the lookup
     * for pendingInfoItem. A live stream is resolved unless its URI failed last time, in which
     * case the info is shown at once without stream data. An asset is opened from the app's
     * assets, and any other item is read as a file. A missing item, or an asset that cannot be
     * opened, removes the progress dialog and shows an error toast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            refreshTrackInfoViews();
        } else if (id == PROGRESS_DIALOG) {
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingInfoItem = item;
                        ResolverListener resolverListener = new ResolverListener(item);
                        ItemResolver resolverTask = new ItemResolver(resolverListener);
                        infoTask = resolverTask;
                        resolverTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ResolvedItem.empty());
                    return;
                }
                pendingInfoItem = item;
                TrackInfoListener listener = new Audioplayer_1598985302_d9d227988b_TrackInfoLoadedListener(this, item);
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        final String itemUri = item.uri;
                        final String playlistPath = playlist.folder;
                        // Asset paths are relative to the playlist folder. Folder "tracks" and URI
                        // "a.mp3" give "tracks/a.mp3", while a null or empty folder uses the URI
                        // alone.
                        String uri = playlistPath != null && !"".equals(playlistPath)
                                ? playlistPath + "/" + itemUri : itemUri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            // The removal is posted rather than done here, so it runs after the
                            // framework has finished showing the dialog being prepared.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(PROGRESS_DIALOG);
                                    Toast.makeText(Audioplayer_1598985302_d9d227988b.this,
                                            R.string.error_get_track_info_failed, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                FileInfoTask fileTask = new FileInfoTask(listener);
                infoTask = fileTask;
                fileTask.execute(new String[]{item.uri});
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(PROGRESS_DIALOG);
                        Toast.makeText(Audioplayer_1598985302_d9d227988b.this,
                                R.string.error_get_track_info_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Pushes the trackInfo fields into the track-info dialog's views.
     */
    void refreshTrackInfoViews() {
        // Acts only while the info dialog is meant to be shown and its view exists. The title
        // falls back to track_has_no_title. The artist, album, year, stream and description rows
        // each show their heading, divider and text when their field is non-empty, and are hidden
        // otherwise.
        if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                        ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the new description text has been laid
                    // out.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each time the menu is shown, the current shuffle and repeat modes are checked in their
     * submenus, using the same getters as the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The framework returns only the request code, so the list index comes from
     * pendingItemPosition, saved when the request was made. A denied or empty result does nothing,
     * and the pending pair is always cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingItemPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Ads resume on restart only when the playlist is expandable.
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
        // Marks that the instance is being carried across a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate reads. The scroll offset is read from the live
     * dialog only while it is showing; otherwise the key is absent and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds the audio service with a START request unless it is already bound or binding, then
        // binds the cache service and registers the four local receivers. It ends by refreshing
        // the controls, which show the no-track state until the service connects.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent audioStartIntent = new Intent("com.ixlerel.dev529291.app899437.audio.action.START",
                    null, this, AudioService.class);
            audioStartIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(audioStartIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService returns true when the bind was accepted, and that result is stored at
            // once.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, cacheFilter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter playbackStateFilter = new IntentFilter(BROADCAST_STATE_CHANGED);
            playbackStateFilter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            playbackStateFilter.addAction(BROADCAST_POSITION_CHANGED);
            playbackStateFilter.addAction(BROADCAST_TRACK_CHANGED);
            playbackStateFilter.addAction(BROADCAST_ERROR);
            playbackStateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, playbackStateFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneStateFilter = new IntentFilter(BROADCAST_RINGTONE_SET);
            ringtoneStateFilter.addAction(BROADCAST_RINGTONE_ERROR);
            ringtoneStateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneStateFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerStateFilter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            playlistManagerStateFilter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            playlistManagerStateFilter.addAction(BROADCAST_PLAYLIST_SAVED);
            playlistManagerStateFilter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistManagerStateFilter.addAction(BROADCAST_PLAYLIST_ERROR);
            playlistManagerStateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerStateFilter);
            }
        }

        refreshPlaybackState();
    }

    @Override
    public void onStop() {
        // Saves the playlist file unless the manager is already saving, and cancels the cache
        // task. It then unbinds both services, including a bind still in progress, and unregisters
        // the receivers. Finally it drops cached views, stops the refresh spinner and leaves the
        // counter visible.
        super.onStop();

        // Save the list unless the manager is still busy with it
        if (playlistExpandable && !Audioplayer_1598985302_d9d227988b_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
        startTrackTitleBlink();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        // A swatch of -1 means none was given; any other value colours the control bar background.
        // The text colour then goes to applyToolbarColors, where -1 again means use the theme.
        if (swatch != -1) {
            toolbarColor = swatch;
            // [START add color to toolbar background]
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
            // [END add color to toolbar background]
        }
        applyToolbarColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Receives the result of resolving a live stream for the info dialog. Success opens the dialog
     * through showTrackInfo. An error records the URI in lastBadHtml, so the next request for that
     * stream skips resolving.
     */
    class ResolverListener implements ItemResolver.ItemResolverListener {
        private final AudioItem item;

        ResolverListener(AudioItem item) {
            super();
            this.item = item;
        }

        @Override
        public void onResolved(ResolvedItem result) {
            showTrackInfo(item, result);
        }

        @Override
        public void onError(String uri, int code) {
            lastBadHtml = item.uri;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!BROADCAST_RINGTONE_SET.equals(intentAction)) {
                BROADCAST_RINGTONE_ERROR.equals(intentAction);
            }
        }
    }

    /**
     * Takes the playlist manager's results from its static cached slot. LOADED and EXPANDED both
     * replace the activity's playlist, force the saved modes onto it, sync it into the service and
     * redraw. LOADED also rewrites the file and refreshes the controls, while EXPANDED stops the
     * spinner. NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(intentAction)) {
                // Computed before the playlist is replaced. It is true when the service has no
                // list or holds the activity's previous one, and in that case the new list is
                // handed to the service directly below.
                boolean generatedByService = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1598985302_d9d227988b_PlaylistManager.getCachedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The saved modes take precedence over whatever the file stored.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Rewrite the file with the current repeat and shuffle modes
                    savePlaylistFile();

                    if (generatedByService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    refreshPlaybackState();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        // Not playing: start blinking
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
                return;
            }
            if (BROADCAST_PLAYLIST_NOT_LOADED.equals(intentAction)) {
                // A failed load falls back to expanding the list from its resource arrays.
                expandPlaylist();
                return;
            }
            if (BROADCAST_PLAYLIST_EXPANDED.equals(intentAction)) {
                boolean generatedByService = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1598985302_d9d227988b_PlaylistManager.getCachedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (generatedByService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            if (!BROADCAST_PLAYLIST_SAVED.equals(intentAction) && BROADCAST_PLAYLIST_ERROR.equals(intentAction)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // An unknown status name makes valueOf throw IllegalArgumentException.
                    ExpandStatus status = ExpandStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors service broadcasts into the controls, but only while the service plays this screen's
     * list. STATE_CHANGED switches the buttons, counter and blinking by the new state and redraws
     * the rows. POSITION_CHANGED moves the bar and counter, NOW_PLAYING_TEXT_CHANGED sets the
     * title, and ERROR shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                // Ignore any state change for the service if a played track is not in the current playlist
                return;
            }
            if (BROADCAST_STATE_CHANGED.equals(intentAction)) {
                String playbackStateExtra = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // valueOf throws IllegalArgumentException for a state name it does not know.
                switch (AudioService.PlaybackState.valueOf(playbackStateExtra)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTrackTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        startTrackTitleBlink();
                        // After a stop, a real title is blanked, while the no_track placeholder is
                        // left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing runs refreshPlaybackState again to pick up the duration and
                        // title and to restart polling.
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        startTrackTitleBlink();
                        break;
                    case Paused:
                        // Pause shows the play button and makes the counter blink.
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Update the playlist to show the item's state
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (BROADCAST_POSITION_CHANGED.equals(intentAction)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev529291.app899437.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                return;
            }
            if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(intentAction)) {
                String newHeaderText = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.NOW_PLAYING_TEXT");
                if (newHeaderText != null && newHeaderText.length() != 0) {
                    // If the service is stopped and we have something in mind don't overwrite it
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        newHeaderText = "";
                    }
                } else {
                    // A missing or empty text shows the no_track placeholder.
                    newHeaderText = getString(R.string.no_track);
                }
                setTrackTitle(newHeaderText);
                return;
            }
            if (!BROADCAST_TRACK_CHANGED.equals(intentAction) && BROADCAST_ERROR.equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles each cache entry of the activity's playlist, in the background, with the
     * keep-cached and auto-download policies and with what the service is playing. Pinned entries
     * lose their flag unless keeping is on and the file exists. Downloaded entries are flagged
     * when kept and otherwise reset to NONE. doInBackground returns whether anything changed, and
     * onPostExecute then redraws the list unless the task was cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1598985302_d9d227988b activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean itemChanged = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean keepCached = CachePolicy.isKeepCachedEnabled();
                final boolean resumeQueued = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    final boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // AudioItem.empty() marks that there is no playing item, so the isSameAs calls
                    // below need no null check.
                    AudioItem playingItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int last = activity.playlist.size();
                    // The loop checks isCancelled on each pass, so syncCache or onStop can end it
                    // between items.
                    for (int i = 0; i < last && !isCancelled(); ++i) {
                        AudioItem currentItem = activity.playlist.getItem(i);
                        if (currentItem != null) {
                            final String currentUri = currentItem.uri;
                            final boolean currentItemIsPlaying = currentItem.isSameAs(playingItem);
                            if (activity.audioCacheService.containsItem(currentUri)) {
                                CacheItem freshItem = activity.audioCacheService.getCacheItem(currentUri);
                                if (freshItem.pinned) {
                                    if (!(keepCached && activity.restoreExistingFile(freshItem.fileName))) {
                                        // Should not be flagged anymore
                                        activity.audioCacheService.setItemFlag(currentUri, false);
                                        itemChanged = true;
                                    }
                                } else if (freshItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.restoreExistingFile(freshItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(currentUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(currentUri, CacheItem.CacheState.NONE);
                                    }
                                    itemChanged = true;
                                }

                                // The state read before any change above decides the next step.
                                // With auto download on, entries still QUEUED are queued again for
                                // cacheable, non-live tracks. PLAYING or STREAMING left on an item
                                // the service is not playing is reset to STOPPED.
                                CacheItem.CacheState cacheState = freshItem.state;
                                if (resumeQueued && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (currentItem.isCacheable() && !currentItem.source.isLiveStream()) {
                                        activity.audioCacheService.enqueueDownload(currentItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!playing || !currentItemIsPlaying)) {
                                    // Reset the state
                                    activity.audioCacheService.setItemStatus(currentUri, CacheItem.CacheState.STOPPED);
                                    itemChanged = true;
                                }
                            }

                            // While the service plays, its current item gets STREAMING or PLAYING
                            // depending on isStreaming; while paused it gets PAUSED. A stopped
                            // service leaves the item's state alone.
                            if (playing && currentItemIsPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(currentUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(currentUri, CacheItem.CacheState.PLAYING);
                                    }
                                    itemChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(currentUri, CacheItem.CacheState.PAUSED);
                                    itemChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the pinned and downloaded rules apply, and playing
                    // states are not touched.
                    final int last = activity.playlist.size();
                    for (int i = 0; i < last && !isCancelled(); ++i) {
                        AudioItem currentItem = activity.playlist.getItem(i);
                        if (currentItem != null) {
                            final String currentUri = currentItem.uri;
                            if (activity.audioCacheService.containsItem(currentUri)) {
                                CacheItem freshItem = activity.audioCacheService.getCacheItem(currentUri);
                                if (freshItem.pinned) {
                                    if (!(keepCached && activity.restoreExistingFile(freshItem.fileName))) {
                                        // Should not be flagged anymore
                                        activity.audioCacheService.setItemFlag(currentUri, false);
                                        itemChanged = true;
                                    }
                                } else if (freshItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.restoreExistingFile(freshItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(currentUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(currentUri, CacheItem.CacheState.NONE);
                                    }
                                    itemChanged = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return itemChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean itemChanged = (Boolean) result;
            // The result is the Boolean from doInBackground. A cancelled task or a missing list
            // view skips the redraw.
            if (!isCancelled() && itemChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
