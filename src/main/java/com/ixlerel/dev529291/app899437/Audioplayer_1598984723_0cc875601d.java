/*
 * Shows a list of audio tracks in a RecyclerView and plays them through a bound AudioService,
 * while a bound AudioCacheService tracks which tracks are cached, pinned, queued or playing. The
 * playlist is either built directly from resource arrays or requested from the PlaylistManager
 * service, whose load, expand and error results come back as local broadcasts. onStart binds both
 * services and registers the receivers, and onStop undoes each step. The connection callbacks
 * reconcile the shown playlist with the service's and fire any pending autoplay. Buttons, menus
 * and the track context menu send action intents to the service, and its state broadcasts update
 * the seek bar, title and play or pause button.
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
import android.content.res.Resources;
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

import com.ixlerel.dev529291.app899437.Playlist.RepeatMode;
import com.ixlerel.dev529291.app899437.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the transport buttons, and as the track click and context-menu
 * callback of the PlaylistAdapter that refreshList builds with this activity passed in.
 */
public class Audioplayer_1598984723_0cc875601d extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Background task that fetches data for the track info progress dialog (id 3). It is cancelled
     * when that dialog is cancelled or the activity is destroyed, and cleared by showTrackInfo and
     * resetTrackInfoState.
     */
    Cancellable trackInfoTask;
    private View trackInfoView;

    protected LinearLayoutManager layoutManager;

    /**
     * Set to true when a configuration-change instance is retained, and back to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * When true, the next service connection or refreshList call starts track 0 and then clears
     * the flag; onCreate starts it at false.
     */
    private boolean refreshPending;

    private CacheSyncTask cacheTask;
    int themeColor;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh action should be expanded once the options menu exists.
     * updateRefreshVisibility sets it while refreshMenuItem is still null, onCreateOptionsMenu
     * acts on it, and it is kept across recreation.
     */
    private boolean startProgressWhenReady;

    private static boolean firstLaunch = true;

    /**
     * The playlist the list shows. It can be swapped for the service's own instance when both
     * describe the same playlist, or for the one PlaylistManager delivers.
     */
    private Playlist playlist;

    /**
     * Null until the playback connection delivers the service, and reset to null in onDestroy.
     * Callers check it, directly or through isPlayingCurrentPlaylist, before use.
     */
    private AudioService audioService;
    /**
     * Set from bindService's return value in onStart and again on connection; onStop unbinds the
     * cache connection only while it is true.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager broadcastManager;

    protected RecyclerView recyclerView;
    private CacheHandle cacheHandle;

    /**
     * Tint for the shuffle and repeat indicators while their mode is off. applyThemeColors derives
     * it from the toolbar theme, starting from activeColor.
     */
    private int indicatorColor;

    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * Shared by all instances; isParentReachable asks it, with the key material, whether the
     * parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();

    private TextView totalTimeView;

    /**
     * Track position waiting for a sound-setting permission; -1 means nothing is pending. It
     * survives the trip to the system write-settings screen and the storage permission request,
     * and is reset to -1 once the request ends.
     */
    private int pendingItemIndex;
    /**
     * Kind of sound waiting to be set together with pendingItemIndex: 1 ringtone, 2 notification
     * sound, 3 alarm. These match the context menu group ids and the permission request codes; -1
     * means none.
     */
    private int pendingPermissionType;
    private int swatchColor;
    /**
     * Main tint for the transport controls, title and times, and for the shuffle and repeat
     * indicators while their mode is on. onToolbarSwatchReady and onCreate replace the constructor
     * default through applyThemeColors.
     */
    private int activeColor;

    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * Blink phase for the current-time view: each blinker run shows the view when this is true and
     * hides it when false, then flips the flag.
     */
    private boolean titleVisible;
    /**
     * Track index from the AutoPlayTrack launch extra, or -1 for none. Whichever of
     * onServiceConnected and refreshList first finds both the playlist and the service acts on it
     * and resets it to -1.
     */
    private int autoPlayTrack;

    /**
     * serviceBound turns true on connection, and bindRequested turns true when bindService is
     * called. onStart binds only when both are false, and onStop unbinds when either is true,
     * because a requested binding needs unbinding even before it connects.
     */
    private boolean serviceBound;
    private boolean bindRequested;

    /**
     * These four flags gate the ringtone, notification, alarm and share entries of the track
     * context menu and their handlers; the constructor enables all four.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean showShareAction;

    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True while the track info dialog (id 2) is open. Its OK button and cancel reset it, and
     * refreshTrackInfoViews fills the views only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info text. onSaveInstanceState reads it from the live scroll
     * view, and it is applied again when the dialog is refilled.
     */
    int trackInfoScrollY;
    /**
     * These six strings feed the track info dialog. setTrackInfo fills them, and they are saved
     * and restored with the instance state so a recreated activity can rebuild the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info dialog 3 is fetching. The context menu sets it before showDialog(3),
     * onPrepareDialog reads it, and it is parcelled across recreation so the fetch can start
     * again.
     */
    AudioItem gettingTrackInfoItem;

    /**
     * Created in the constructor, so it posts to the thread that built the activity; dialog
     * changes from fetch callbacks go through it.
     */
    private final Handler handler;

    /**
     * A live-stream URI equal to this value skips the resolver in onPrepareDialog and shows empty
     * stream info instead. It is saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Last text passed to setTrackTitle, kept even while the view is missing. It is saved across
     * recreation and compared with the no_track string to decide whether a stop clears the title.
     */
    private String statusText;
    /**
     * Display rotation read in onCreate.
     */
    private int lastRotation;

    /**
     * Runs the blink step that toggles the current-time view while playback of this playlist is
     * paused; stopTitleBlink stops it and leaves the view visible.
     */
    private PeriodicTask blinker;
    /**
     * One Toast reused by showToast, so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    private Toast toast;
    /**
     * Player type read from PodcastPreferences in each onStart; it starts as STREAM.
     */
    private PlayerType streamType;

    /**
     * Sets the -1 sentinels the rest of the class tests (themeColor, the pending permission
     * fields, lastRotation and autoPlayTrack). It also builds the two service connections, the
     * blink task and the progress poller, whose fields are declared further down without
     * initializers, so these assignments are their only values.
     */
    public Audioplayer_1598984723_0cc875601d() {
        super();
        themeColor = -1;
        pendingPermissionType = -1;
        pendingItemIndex = -1;
        streamType = PlayerType.STREAM;
        toast = null;
        activeColor = -536870913;
        indicatorColor = activeColor;
        serviceBound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        showShareAction = true;
        titleVisible = false;
        handler = new Handler();
        lastRotation = -1;
        autoPlayTrack = -1;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is expected to be a LocalBinder; its serviceRef yields the service,
                // and the result is null-checked below before use.
                audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
                serviceBound = true;
                // Refreshes the seek bar, times, title and buttons now that the service's state
                // can be read.
                refreshPlaybackUi();
                // If the service is paused on this playlist, the current time starts blinking
                // right away, as it does after a Paused broadcast.
                if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // There are three cases. If the service holds a non-empty copy of this
                    // playlist, the activity and adapter adopt the service's instance and share
                    // its current index. If it holds nothing or an empty list, it receives this
                    // playlist. If it holds a different non-empty playlist, each side keeps its
                    // own.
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
                    // An autoplay index takes precedence over refreshPending, and both are cleared
                    // so the play happens once. Launched with AutoPlayTrack 2, this plays index 2
                    // and sets the field back to -1, so refreshList then skips it.
                    if (autoPlayTrack >= 0) {
                        playTrackAt(autoPlayTrack);
                        autoPlayTrack = -1;
                        refreshPending = false;
                    } else if (refreshPending) {
                        playTrackAt(0);
                        refreshPending = false;
                    }
                }
                // Shuffle and repeat icons are redrawn from the saved modes, even when no playlist
                // was reconciled.
                updateIndicators();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        cacheConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The service is told to use the shared audio_cache.dat file and is given this
                // activity's cache file name for mergeAndDelete before syncing. syncCache does
                // nothing until a playlist exists, so refreshList repeats the sync later.
                audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
                cacheBound = true;
                audioCacheService.selectCache("audio_cache.dat");
                audioCacheService.mergeAndDelete("Audioplayer_1598984723_0cc875601d_cache.dat");
                syncCache();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing cacheBound lets the next onStart bind again.
                cacheBound = false;
                cacheHandle = null;
            }
        };
        // Each run flips the current-time view: with titleVisible false it hides the view and sets
        // the flag, and the next run shows it again, so the view blinks at whatever period
        // PeriodicTask uses.
        blinker = new PeriodicTask(new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    int visibility = titleVisible ? View.VISIBLE : View.INVISIBLE;
                    currentTimeView.setVisibility(visibility);
                    titleVisible = !titleVisible;
                }
            }
        });
        // Polls the playback position and writes it to the seek bar and the time view, showing
        // 0:00 for -1. It reposts itself one second later only while the service reports playing,
        // so pausing or stopping ends the loop. Because onStop sets seekBar to null, a run after
        // onStop returns without reposting.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int position = audioService.getCurrentPosition();
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setCurrentTime("0:00");
                        }
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressRunnable, 1000L);
                        }
                    }
                }
            }
        };
    }

    private Runnable progressRunnable;
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheConnection;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reconciles the cache service's per-track pins and states with the keep-cached and
     * auto-download policies and with what the service is playing, then reports whether anything
     * changed. syncCache sets activity before execute, and doInBackground reads the playlist and
     * services through it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {

        Audioplayer_1598984723_0cc875601d activity;

        @Override
        protected void onCancelled() {}

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean changed = false;
            // Needs both a playlist and the cache service. With the audio service bound it also
            // syncs playing states and queued downloads; without it, only pins are adjusted.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CachePolicy.isKeepCachedEnabled();
                boolean queueingEnabled = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service holds another playlist, isCurrent is false and
                    // isCurrentItem is computed against AudioItem.empty() instead of the service's
                    // item, so the playing-state step below is skipped.
                    AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.containsItem(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);
                                // A pinned entry keeps its pin only while keep-cached is on and
                                // its file exists. An unpinned DOWNLOADED entry is pinned under
                                // the same test, and reset to NONE otherwise. For example, with
                                // keep-cached on and the file on disk, a DOWNLOADED unpinned entry
                                // gets setItemFlag(true) and changed becomes true.
                                if (cacheItem.pinned) {
                                    boolean shouldBePinned = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);
                                    if (!shouldBePinned) {
                                        activity.audioCacheService.setItemFlag(path, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean mayNowBePinned = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);
                                    if (mayNowBePinned) {
                                        activity.audioCacheService.setItemFlag(path, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // This state decides both branches below. A QUEUED entry is
                                // enqueued when auto-download is on. A PLAYING or STREAMING entry
                                // that is not the service's current track in this playlist is
                                // reset to STOPPED.
                                CacheItem.CacheState state = cacheItem.state;

                                // queued items are downloaded when queueing is enabled
                                if (queueingEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // Only cacheable tracks that are not live streams are
                                    // enqueued, the same test the cache context-menu entries use.
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        activity.audioCacheService.enqueueDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrent || !isCurrentItem)) {
                                    // resync cache item status with current playback status
                                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // set the status of the item that is currently being played
                            if (isCurrent && isCurrentItem) {
                                // The current track's entry mirrors the service: STREAMING or
                                // PLAYING while playing, PAUSED while paused. Any other service
                                // state leaves the entry as it was.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, only pins are reconciled. Entries needing no
                    // change hit continue, so changed is set only when a flag or state was
                    // written.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.audioCacheService.containsItem(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);
                                if (cacheItem.pinned) {
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(path, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(path, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // The list is redrawn only when the task was not cancelled, found changes, and the
            // list view still exists.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the PlaylistManager's results. A load or expand installs the delivered playlist, a
     * failed load falls back to expanding, and an expand error hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // playNow is true when the service exists and holds either no playlist or the same
                // playlist as the one shown before this load. It is computed before the field is
                // replaced; a service holding another list gives false, so that list stays with
                // the service.
                boolean playNow = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap and copied onto the loaded playlist, so it keeps
                // the saved shuffle and repeat settings.
                RepeatMode repeat = getRepeatMode();
                ShuffleMode shuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1598984723_0cc875601d_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // applyPlaylist runs before refreshList, so the new playlist already carries
                    // the service's current index and playback state when the adapter shows it.
                    applyPlaylist(playlist);
                    refreshList();
                    updateIndicators();
                    savePlaylist();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports PLAYLIST_NOT_LOADED, the playlist is requested by
                // expanding instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except that the playlist is not saved here (the expand
                // request already asked for a save) and the refresh progress is hidden even when
                // no playlist arrived.
                boolean playNow = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeat = getRepeatMode();
                ShuffleMode shuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1598984723_0cc875601d_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    applyPlaylist(playlist);
                    refreshList();
                    updateIndicators();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                hideRefreshProgress();
            } else if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be an exact ExpandStatus constant name, since Enum.valueOf
                // throws IllegalArgumentException otherwise. Only ERROR_EXPANDING has an effect.
                String errStatus = intent.getStringExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS");
                if (errStatus != null) {
                    switch (ExpandStatus.valueOf(errStatus)) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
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
     * Applies the audio service's broadcasts to the controls. Every broadcast is dropped while the
     * service holds a different playlist or none, so playback of another list does not repaint
     * these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Playing: refreshPlaybackUi sets the duration, title and progress polling,
                    // the pause button replaces play, and blinking stops.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // Paused: the play button returns and the current time starts blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped: progress goes to 0:00 and the title is cleared unless it already
                    // reads no_track. A track's title becomes empty, while no_track stays.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing: the service's now-playing text is shown, the pause button appears
                    // while the track loads, and the position starts at zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Rows are redrawn so they reflect the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev529291.app899437.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text becomes no_track. Otherwise, while the service is
                // stopped and statusText shows something other than no_track, the new text is
                // replaced with an empty one, as in the Stopped case above.
                String title = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.NOW_PLAYING_TEXT");
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev529291.app899437.broadcast.ERROR".equals(action)) {
                // Service errors are shown in the title line.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Checks if external storage is mounted
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1598984723_0cc875601d_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * With -1, the colour comes from the toolbar theme's primary colour; if that theme attribute
     * is missing, activeColor keeps its previous value. Any other value is used directly.
     * indicatorColor is then derived from the toolbar theme with activeColor passed in, or equals
     * activeColor when there is no theme. Transport buttons, title and times get activeColor, and
     * the two mode indicators get indicatorColor.
     */
    private void applyThemeColors(int color) {
        int themeResId;
        if (color == -1) {
            themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        indicatorColor = activeColor;
        themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), activeColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * A swatch of -1 leaves the controls' background as it is. The colour value goes to
     * applyThemeColors, where -1 again means the theme colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int colorValue) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(colorValue);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The share action is pinned to the toolbar with its icon only when showShareAction is set,
     * and removed otherwise. The refresh item is kept only when needRefreshAction is set; if
     * progress was requested before this menu existed, startProgressWhenReady makes it expand now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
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
            if (startProgressWhenReady) {
                updateRefreshVisibility();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entries matching the saved shuffle and repeat
        // modes are checked.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        ShuffleMode shuffleMode;
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                shuffleMode = getShuffleMode();

                if (shuffleMode == ShuffleMode.SEQUENTIAL)
                    item = subMenu.findItem(R.id.shuffle_mode_off);
                else
                    item = subMenu.findItem(R.id.shuffle_mode_on);

                if (item != null)
                    item.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        RepeatMode repeatMode;
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                repeatMode = getRepeatMode();

                // OFF and any other value check repeat_mode_off.
                switch (repeatMode) {
                    case ONE_TRACK:
                        item = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean consume = false;
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                {
                    // The scroll position is saved first because refreshList, which runs when the
                    // expanded playlist arrives, scrolls back to the saved listIndex.
                    saveListState();
                    expandPlaylist();
                    getEventName();
                    getActivityTitleForAnalytics();
                    consume = true;
                }
                break;
            // This entry only shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consume = true;
                break;
            case R.id.share:
                // The share text comes from the service's loaded track: listening_to plus its
                // title unless that is no_track, then the URI of a web stream. Failing that it
                // comes from the playlist's current item, and failing that from the app name. With
                // the title Song on a web stream, the text is listening_to(Song), a space, then
                // the stream URI.
                String shareText = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            shareText = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.isWebStream()) {
                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += item.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        shareText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppUtils.getAppName(this, themeColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                consume = true;
                break;
            // Repeat changes need a playlist. Shuffle changes run without one and leave consume
            // false, so super.onOptionsItemSelected also receives them.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consume = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consume = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consume = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            // Stop is sent through the service's own stop action; the item counts as handled even
            // when there is no service.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
                }
                consume = true;
                break;
            default:
                break;
        }
        return consume || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info from the audio_track_info layout, and closing it with OK or by
        // cancelling clears showingTrackInfo. Dialog 3 is an indeterminate progress dialog;
        // cancelling it cancels the fetch and removes the dialog, so the next showDialog(3) builds
        // it again.
        Dialog dialog = null;
        switch (id) {
            case 2:
                {
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                    dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                }
                break;
            case 3:
                {
                    ProgressDialog progress = new ProgressDialog(this);
                    dialog = progress;
                    progress.setMessage(getString(R.string.getting_track_info));
                    progress.setIndeterminate(true);
                    progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    gettingTrackInfoItem = null;
                                    removeDialog(3);
                                }
                            }
                        });
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2 the views are refilled from the fields. For dialog 3, each showing with an
        // item starts a fetch for gettingTrackInfoItem.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                {
                    refreshTrackInfoViews();
                    break;
                }
            case 3:
                {
                    final AudioItem item = gettingTrackInfoItem;
                    if (item != null) {
                        // Live streams go to ItemResolver unless isNewHtml rejects the URI, in
                        // which case the dialog opens with ResolvedItem.empty(). Other tracks are
                        // read either as an asset file descriptor or by FileInfoTask from the URI,
                        // and the listener receives the result.
                        if (item.source.isLiveStream()) {
                            if (isNewHtml(item.uri)) {
                                gettingTrackInfoItem = item;
                                ItemResolver.ItemResolverListener listener = new ResolvedItemHandler(this, item);
                                ItemResolver resolver = new ItemResolver(listener);
                                trackInfoTask = resolver;
                                resolver.execute(new String[]{item.uri});
                            } else {
                                showTrackInfo(item, ResolvedItem.empty());
                            }
                        } else {
                            gettingTrackInfoItem = item;
                            TrackInfoListener listener = new TrackInfoLoadedListener(this, item);
                            if (item.isAsset()) {
                                AssetInfoTask assetTask = new AssetInfoTask(listener);
                                trackInfoTask = assetTask;
                                try {
                                    String filePath = item.uri;
                                    // Asset paths are relative to the playlist's folder when one
                                    // is set: folder music and URI a.mp3 give music/a.mp3.
                                    String folderInAssets = playlist.folder;
                                    if (folderInAssets != null && !"".equals(folderInAssets)) {
                                        filePath = folderInAssets + "/" + filePath;
                                    }
                                    // openFd throws an IOException when the path cannot be opened
                                    // as a descriptor. The catch clears the fetch state and posts
                                    // the dialog removal and an error toast.
                                    assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    trackInfoTask = null;
                                    gettingTrackInfoItem = null;
                                    // The removal is posted so it runs after the current
                                    // showDialog call returns, not while the dialog is still being
                                    // prepared.
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeDialog(3);
                                                    showToast(getString(R.string.error_could_not_get_selected_item));
                                                }
                                            });
                                    }
                                }
                            } else {
                                FileInfoTask fileTask = new FileInfoTask(listener);
                                trackInfoTask = fileTask;
                                fileTask.execute(new String[]{item.uri});
                            }
                        }
                    } else if (handler != null) {
                        handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    showToast(getString(R.string.error_could_not_get_selected_item));
                                }
                            });
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Pushes the track info fields into the open dialog 2; the helper listeners call it too.
     */
    void refreshTrackInfoViews() {
        // Fills nothing unless the dialog is marked open and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
            String display;
            if (title != null) {
                // A missing or empty title shows track_has_no_title.
                display = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                title.setText(display);
            }
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View section = trackInfoView.findViewById(R.id.artist_line);
            TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
            // Each section's heading, divider line and text are shown together when its value is
            // non-empty, and set to GONE otherwise so empty sections take no space.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (section != null) {
                    section.setVisibility(View.VISIBLE);
                }
                if (artist != null) {
                    artist.setText(trackInfoArtist);
                    artist.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (section != null) {
                    section.setVisibility(View.GONE);
                }
                if (artist != null) {
                    artist.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.album_heading);
            section = trackInfoView.findViewById(R.id.album_line);
            TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (section != null) {
                    section.setVisibility(View.VISIBLE);
                }
                if (album != null) {
                    album.setText(trackInfoAlbum);
                    album.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (section != null) {
                    section.setVisibility(View.GONE);
                }
                if (album != null) {
                    album.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.year_heading);
            section = trackInfoView.findViewById(R.id.year_line);
            TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (section != null) {
                    section.setVisibility(View.VISIBLE);
                }
                if (year != null) {
                    year.setText(trackInfoYear);
                    year.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (section != null) {
                    section.setVisibility(View.GONE);
                }
                if (year != null) {
                    year.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            section = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (section != null) {
                    section.setVisibility(View.VISIBLE);
                }
                if (shoutcast != null) {
                    shoutcast.setText(trackInfoShoutcast);
                    shoutcast.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (section != null) {
                    section.setVisibility(View.GONE);
                }
                if (shoutcast != null) {
                    shoutcast.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.description_heading);
            section = trackInfoView.findViewById(R.id.description_line);
            TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (section != null) {
                    section.setVisibility(View.VISIBLE);
                }
                if (description != null) {
                    description.setText(trackInfoDescription);
                    description.setVisibility(View.VISIBLE);
                    // Restoring the scroll is posted so it runs after the new text is laid out,
                    // when the scroll view's content height can allow the saved offset.
                    final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scroller != null) {
                        scroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (section != null) {
                    section.setVisibility(View.GONE);
                }
                if (description != null) {
                    description.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the running fetch, its item and the scroll offset in one step.
     */
    void resetTrackInfoState() {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        trackInfoScrollY = 0;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is parcelled only during a fetch, and the scroll offset is read from the live
        // view only while the dialog is open. Otherwise no TrackInfoScrollY key is written and
        // onCreate restores 0. Key names must match the reads in onCreate, including LastBad7Html.
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View src) {
        if (src != null) {
            switch (src.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands the service this playlist and starts the current index, or 0
                        // when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                        Intent playIntent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    // While the service holds this playlist, previous is delegated to it.
                    // Otherwise only the shown playlist's current index moves and the rows are
                    // redrawn, so a start track can be chosen without playing.
                    if (isPlayingCurrentPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getActionPrevious(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    // Next mirrors previous; done locally, it advances with AdvanceReason.MANUAL.
                    if (isPlayingCurrentPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getActionNext(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and toasts the
                    // new state.
                    ShuffleMode mode = getShuffleMode();
                    if (mode == ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
                    // toasting each step.
                    RepeatMode repeat = getRepeatMode();
                    switch (repeat) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item ids carry the track position and group ids the action, as added in
        // onCreateTrackMenu and addCacheMenuItems. An id of -1 goes to super.
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            int type = item.getGroupId();
            switch (type) {
                // Group 6 opens the info progress dialog for the track, and onPrepareDialog then
                // starts the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 1:
                    // Groups 1 to 3 set the track as ringtone, notification or alarm sound. The
                    // write-settings grant is checked first, then the storage permission in
                    // checkPermissionAndSet.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            checkPermissionAndSet(1, itemIndex);
                        } else {
                            requestWriteSettingsPermission(1, itemIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            checkPermissionAndSet(2, itemIndex);
                        } else {
                            requestWriteSettingsPermission(2, itemIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            checkPermissionAndSet(3, itemIndex);
                        } else {
                            requestWriteSettingsPermission(3, itemIndex);
                        }
                    }
                    break;
                case 4:
                    // Share builds the same listening_to text as the toolbar share, falling back
                    // to the app name when it is empty.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppUtils.getAppName(this, themeColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 11:
                    // Play from cache wraps an AudioService PLAY intent in a PendingIntent and
                    // passes it to the cache download as its autoplay action. The intent carries
                    // this index, the playlist id, and a reload PendingIntent for the playlist
                    // file. The PLAY action is given as a literal string because the service may
                    // be unbound here.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                            // Each PendingIntent gets its own code from RequestCodes.next(), which
                            // keeps the play and reload intents apart.
                            int reqCode = RequestCodes.next();
                            Playlist queue = playlist;
                            String title = audioItem.title;
                            Intent serviceIntent = new Intent("com.ixlerel.dev529291.app899437.audio.action.PLAY", null, this, AudioService.class);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", itemIndex);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
                            if (queue != null) {
                                serviceIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_ID", queue.id);
                            }
                            serviceIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1598984723_0cc875601d_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                serviceIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1598984723_0cc875601d_PlaylistManager.createLoadIntent(this, "Audioplayer_1598984723_0cc875601d_playlist.json");
                            serviceIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, reqCode, serviceIntent, 0);
                            if (pendingIntent != null) {
                                // A bound cache service downloads directly. Otherwise the cache
                                // service is started with a DOWNLOAD intent carrying the same URI
                                // and autoplay intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    // Cache only: the same download without autoplay, queued on the bound service
                    // or sent as a start intent.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.enqueueDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    // Stopping a download requires the bound cache service; without it the choice
                    // does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                // Play and play-now both go through playTrackAt.
                case 15:
                    playTrackAt(itemIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Pause, stop and rewind act only when the service holds this list and
                        // isCurrentIndex accepts the index.
                        if (isCurrentPlaylist && playlist.isCurrentIndex(itemIndex)) {
                            audioService.resumePosition = 0;
                            audioService.setResumeEnabled(false);
                            Intent pauseIntent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(itemIndex)) {
                            audioService.resumePosition = 0;
                            audioService.setResumeEnabled(false);
                            Intent stopIntent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    // Rewind seeks the current track to the start. For that track, and for any
                    // other track while the cache service is bound, the cache item size is set to
                    // 0 and the list is redrawn.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(itemIndex)) {
                            audioService.resumePosition = 0;
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(itemIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(itemIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // A cached file is deleted through the bound service, or through a DELETE
                    // intent when the service is unbound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCacheFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Known groups report the item as handled even when their guard skipped the action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        // Entries are added only for valid positions. Group ids encode the action and item ids the
        // position, which onContextItemSelected decodes. The info entry and the cache entries need
        // an item at that position, and the ringtone entry also needs telephony.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
                } else
                    menu.setHeaderTitle(R.string.audio_context_menu_title);

                if (ringtoneEnabled) {
                    if (hasTelephony())
                        menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                    menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);

                if (alarmEnabled)
                    menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

                if (shareEnabled)
                    menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
                if (item != null)
                    addCacheMenuItems(menu, position, item);
            }
        }
    }

    /**
     * Adds the cache and playback entries, groups 11 to 19, each only where its handler in
     * onContextItemSelected acts on the track.
     */
    private void addCacheMenuItems(ContextMenu menu, int position, AudioItem item) {
        // Tracks unknown to the cache, and all tracks while the cache service is unbound, use
        // CacheItem.empty().
        CacheItem cacheItem = audioCacheService != null && audioCacheService.containsItem(item.uri)
                ? audioCacheService.getCacheItem(item.uri) : CacheItem.empty();
        boolean cached = cacheFileExists(cacheItem.fileName);
        // True only when the service holds this playlist and this row is its current index.
        boolean serviceTrack = isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position);
        // Caching options appear only for cacheable, non-live tracks whose file is not already on
        // disk.
        if (item.isCacheable() && !item.source.isLiveStream() && !cached) {
            menu.add(11, position, Menu.NONE, R.string.audio_context_menu_play_from_cache);
            menu.add(12, position, Menu.NONE, R.string.audio_context_menu_cache_track);
        }
        // Stop caching appears for queued or downloading entries.
        if (cacheItem.state == CacheItem.CacheState.QUEUED || cacheItem.state == CacheItem.CacheState.DOWNLOADING)
            menu.add(13, position, Menu.NONE, R.string.audio_context_menu_stop_caching_track);
        if (audioService != null) {
            // Play now interrupts another playing track; the playing track itself can be paused.
            if (!audioService.isPlaying())
                menu.add(14, position, Menu.NONE, R.string.audio_context_menu_play_track);
            else if (!serviceTrack)
                menu.add(15, position, Menu.NONE, R.string.audio_context_menu_play_track_now);
            else
                menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause_track);
            // Stop and rewind apply only to the service's current track: stop while it is not
            // stopped, rewind while a track is loaded.
            if (serviceTrack && !audioService.isStopped())
                menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop_track);
            if (serviceTrack && audioService.isTrackLoaded())
                menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind_track);
        }
        // Delete appears only when the cached file exists on disk.
        if (cached)
            menu.add(19, position, Menu.NONE, R.string.audio_context_menu_delete_cached_track);
    }

    @Override
    public void onStart() {
        // Uses broadcastManager from onCreate, which runs first in the activity lifecycle.
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and the player-type extra, so the service
            // receives them in its binding intent.
            Intent startIntent = new Intent("com.ixlerel.dev529291.app899437.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind leaves it false and onStop
            // skips unbinding.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered with the local broadcast manager only while its field is
        // null. onStop unregisters it and clears the field, so each start has exactly one
        // registration.
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev529291.app899437.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Until the service connects this shows the no-track state; the connection callback
        // refreshes the UI again.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Audioplayer_1598984723_0cc875601d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // A running cache sync is cancelled before the services are unbound.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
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
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next refresh looks them up again; a null seekBar also
        // stops the progress poller from reposting.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        stopTitleBlink();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads resume on restart only for expandable playlists.
        if (playlistExpandable) {
            AdManager.resumeAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list scroll position and playback state are saved on every pause.
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy() {
        // Any running info fetch is cancelled and the service reference dropped before
        // super.onDestroy.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1598984723_0cc875601d_activity_title);
        boolean restoringTrackInfo;
        ViewStub musicControls;
        ImageButton button;

        // The controls are inflated from the music_controls layout into the stub; NO_ID keeps
        // whatever id the inflated root has in its own layout.
        musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View inflatedMusicControls = musicControls.inflate();
            if (inflatedMusicControls == null)
                musicControls.setVisibility(View.GONE);
        }

        // The transport and indicator buttons all route clicks to onClick.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no colour was set, so the app default is used.
        if (themeColor == -1) {
            themeColor = AppUtils.getDefaultColor(this);
        }

        restoringTrackInfo = false;
        // Restores the track info dialog state, the status text and the refresh flags.
        // restoringTrackInfo records that the dialog was open or a fetch was running.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = showingTrackInfo || gettingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title line shows the saved status before the service connects.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the launch intent has no AutoPlayTrack extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // With no load in progress, expandable playlists are requested from the manager and reach
        // the screen through PlaylistManagerReceiver, while fixed playlists are built here.
        if (!Audioplayer_1598984723_0cc875601d_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598984723_0cc875601d_track_types, R.array.Audioplayer_1598984723_0cc875601d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age passed to the manager is one day normally, and 0
                // while the track info dialog is open or being restored.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                Intent pmIntent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.LOAD", null, this, Audioplayer_1598984723_0cc875601d_PlaylistManager.class);
                pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME", "Audioplayer_1598984723_0cc875601d_playlist.json");
                pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(pmIntent);
            } else {
                // A fixed playlist is built from the four resource arrays with the saved modes.
                // refreshList attaches the adapter at once, since no manager broadcast follows.
                Playlist.PlaylistBuilder plBuilder = new Playlist.PlaylistBuilder(this);
                plBuilder.source = "Audioplayer_1598984723_0cc875601d/playlist_3";
                Playlist.PlaylistBuilder resBuilder = plBuilder.fromResources(this, R.array.Audioplayer_1598984723_0cc875601d_track_files, R.array.Audioplayer_1598984723_0cc875601d_track_titles, R.array.Audioplayer_1598984723_0cc875601d_track_descriptions, R.array.Audioplayer_1598984723_0cc875601d_track_types);
                resBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                resBuilder.shuffleMode = getShuffleMode();
                resBuilder.repeatMode = getRepeatMode();
                resBuilder.id = getClass().getName();
                playlist = resBuilder.build();
                refreshList();
            }
        } else {
            // A load is already running, so none is started. On a fresh start the flags come from
            // Playlist.isExpandable, otherwise from the restored state, and the refresh progress
            // reappears while the manager is expanding.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1598984723_0cc875601d_track_types, R.array.Audioplayer_1598984723_0cc875601d_track_files);
            }
            if (Audioplayer_1598984723_0cc875601d_PlaylistManager.isExpanding(this)) {
                updateRefreshVisibility();
            }
        }

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Applies the theme-derived colours once all controls exist.
        applyThemeColors(-1);
    }

    /**
     * Looks the seek bar up again if onStop cleared it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void restoreListPosition() {
        // Reads listIndex from this activity's own preferences file, defaulting to the top of the
        // list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // First fully visible row, or 0 when the call returns -1 because no row is fully
            // visible.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            int trackIndex;
            AudioService.PlaybackState state;
            SharedPreferences.Editor editor;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // Also saves the name of the playlist's player state and its current track.
                    if (playlist != null) {
                        state = playlist.playerState;
                        editor.putString("playerState", state.name());
                        trackIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", trackIndex);
                    }
                    // commit writes synchronously, before onPause returns.
                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 50 is the write-settings screen started by requestWriteSettingsPermission. Its
        // result code is not used; canWriteSettings is checked again, and the pending choice is
        // applied if access is now granted, or dropped if not.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingItemIndex != -1) {
                    checkPermissionAndSet(pendingPermissionType, pendingItemIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * False for a null URI or one equal to lastBadHtml. With lastBadHtml set to a stream URI, that
     * stream is not resolved again.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Needs the cache service to build the full path; false when the service is unbound or the
     * name is null or empty.
     */
    private boolean cacheFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Can be called from a fetch callback: the fetch fields are cleared at once, and the dialog
     * swap is posted to the handler. showingTrackInfo is set before showDialog(2) because
     * refreshTrackInfoViews, run from onPrepareDialog, fills nothing while it is false.
     */
    void showTrackInfo(final AudioItem item, final ResolvedItem info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, ResolvedItem info) {
        String shoutcast;
        // With stream info, the title gains two line separators and the stream title, so Radio and
        // Song give Radio, a blank line, then Song. The stream text lists online status, current
        // and unique listeners, peak, maximum and bitrate on separate lines. Otherwise only the
        // item title is used. Artist, album and year are blanked so their sections are hidden.
        if (info != null && info != ResolvedItem.empty()) {
            String sep = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
                trackInfoTitle = item.title + sep + sep + info.getStreamTitle();
            } else {
                trackInfoTitle = item.title;
            }
            shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep;
            shoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + sep;
            shoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners);
            shoutcast += sep + getString(R.string.metadata_max_listeners, info.maxListeners);
            shoutcast += sep + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Formats the title followed by artist, album and year in parentheses, using only the parts
     * present, then wraps it in listening_to. Title T with artist A and year Y gives T (A, Y);
     * only album B gives T (B); only year Y gives T (Y). A web stream appends a space and its URI,
     * and a track without a title uses its URI alone.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // append the available details in parentheses
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details += year;
                        }
                    } else {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    title = details + ")";
                }
                text = item.isWebStream() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * SEQUENTIAL resets the shuffle drawable and tints it with indicatorColor; SHUFFLE keeps the
     * current drawable and tints it with activeColor.
     */
    private void updateShuffleIndicator(ShuffleMode shuffleMode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Sets the mode on the shown playlist and on the service's playlist; a service list already in
     * the same order as the shown one is not shuffled again. The mode is saved under
     * PLAYLIST_MODE, which getShuffleMode reads back. A non-empty desc is shown as a toast; menu
     * choices pass null and show none.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String desc) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                if (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true) {
                    audioPlaylist.shuffle();
                }
            }
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor;
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (desc != null && desc.length() > 0) {
            showToast(desc);
        }
    }

    /**
     * ALL_TRACKS and ONE_TRACK use activeColor with the repeat or repeat-one drawable. OFF and any
     * other mode show the repeat drawable in indicatorColor.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        Resources resources = getResources();
        ImageView indicator;
        indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    indicator.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                case OFF:
                    indicator.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    indicator.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * The service is updated first, then the shown playlist, then the saved REPEAT_MODE preference
     * that getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String desc) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences.Editor editor;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (desc != null && desc.length() > 0) {
            showToast(desc);
        }
    }

    /**
     * Both indicators follow the saved modes.
     */
    private void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Before API 23, write-settings access comes from the manifest alone, so true is returned;
     * later versions ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the pending choice and asks for confirmation. OK opens the system write-settings
     * screen for this package with request code 50, handled in onActivityResult. Cancel, which
     * reaches the same listener's default branch, and dismissing both clear the pending choice.
     */
    private void requestWriteSettingsPermission(int permissionType, int itemIndex) {
        pendingPermissionType = permissionType;
        pendingItemIndex = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            String scheme = "package:com.ixlerel.dev529291.app899437";
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse(scheme));
                            startActivityForResult(intent, 50);
                            return;
                        }
                        default:
                            pendingPermissionType = -1;
                            pendingItemIndex = -1;
                            return;
                    }
                }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    /**
     * A missing TelephonyManager counts as telephony; PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The permission type doubles as the request code, so onRequestPermissionsResult can map the
     * answer back to ringtone, notification or alarm. When a rationale is due it is shown first.
     * When storage access is already granted, the sound is set at once and the pending choice
     * cleared.
     */
    private void checkPermissionAndSet(int permissionType, int itemIndex) {
        pendingPermissionType = permissionType;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1598984723_0cc875601d.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                return;
                            default: {
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
        } else {
            switch (permissionType) {
                case 1:
                    setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share onClickListener, which tells them apart by its button argument.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // Codes 1 to 3 set the pending track as ringtone, notification or alarm sound when the
        // first result is granted; a denial sets nothing. The pending fields are cleared after
        // every code, including those passed to super.
        switch (requestCode) {
            case 1:
                if (result.length > 0 && (result[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (result.length > 0 && (result[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (result.length > 0 && (result[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, result);
                break;
        }

        pendingPermissionType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Any type other than the three RingtoneManager types throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + (String.valueOf(type)));
        }
    }

    private void setAsSound(final int itemIndex, final int ringtoneType) {
        // Checks, in order, mounted external storage, a playlist, a valid index, a non-live track
        // and, for ringtones, telephony, and toasts the first failure. Only then does
        // SetRingtoneService receive the item, the playlist folder and the sound type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem aItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (aItem != null) {
                    if (aItem.source.isLiveStream()) {
                        String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_ITEM", aItem);
                            intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Evaluates to audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Caches the view on first lookup; if the view is missing, the call does nothing.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * and restored.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Forces the time view visible, so stopping mid-blink does not leave it hidden.
     */
    private void stopTitleBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A playing state counts only while the service holds this playlist; exactly one of play and
     * pause is then visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (isPlaying) {
            isPlaying = isPlayingCurrentPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets a playlist with no tracks, carrying this screen's source, saved modes and class-name
     * id, as the manager's current one. It then sends EXPAND with the four track resource ids, the
     * save file name and a request to save after expanding. The reply comes back as
     * PLAYLIST_EXPANDED or ERROR, and the refresh progress shows until then.
     */
    private void expandPlaylist() {
        Playlist.PlaylistBuilder plBuilder;
        Intent pmIntent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1598984723_0cc875601d_PlaylistManager.class);
        plBuilder = new Playlist.PlaylistBuilder(this);
        plBuilder.source = "Audioplayer_1598984723_0cc875601d/playlist_3";
        plBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        plBuilder.shuffleMode = getShuffleMode();
        plBuilder.repeatMode = getRepeatMode();
        plBuilder.id = getClass().getName();
        Audioplayer_1598984723_0cc875601d_PlaylistManager.setCurrentPlaylist(plBuilder.build());
        pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598984723_0cc875601d_track_files);
        pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598984723_0cc875601d_track_titles);
        pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598984723_0cc875601d_track_descriptions);
        pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598984723_0cc875601d_track_types);
        pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME", "Audioplayer_1598984723_0cc875601d_playlist.json");
        pmIntent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(pmIntent);
        updateRefreshVisibility();
    }

    /**
     * The intent carries only the file name; the playlist itself is handed over through
     * setCurrentPlaylist before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598984723_0cc875601d.PlaylistManager.action.SAVE", null, this, Audioplayer_1598984723_0cc875601d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME", "Audioplayer_1598984723_0cc875601d_playlist.json");
        Audioplayer_1598984723_0cc875601d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the adapter once, then only swaps its playlist, so scroll state and view holders
     * survive reloads. The play condition reads as isStopped() || (isPaused() && !isSame),
     * because && binds tighter than ||. So a stopped service always restarts here, and a paused
     * one only when it holds another list. When nothing is pending, the method returns before
     * clearing refreshPending.
     */
    public void refreshList() {
        if (recyclerView == null) {
            return;
        } else if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1598984723_0cc875601d));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls to the saved position and reconciles the cache against the new list.
        restoreListPosition();
        syncCache();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSame) {
                    playTrackAt(autoPlayTrack);
                }
                // The autoplay index is cleared even when the service was busy, so a later refresh
                // does not replay it.
                autoPlayTrack = -1;
            } else {
                if (!refreshPending) {
                    return;
                }
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSame) {
                    playTrackAt(0);
                }
            }
            refreshPending = false;
        }
    }

    /**
     * Reconciles the cache with this playlist, once both the cache service and a playlist are here.
     */
    private void syncCache() {
        // A running sync is cancelled and a new task created, since an AsyncTask can execute only
        // once; only the newest sync then updates the list.
        if (audioCacheService != null && playlist != null) {
            if (cacheTask != null) {
                cacheTask.cancel(true);
            }
            cacheTask = new CacheSyncTask();
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }

    /**
     * Moves the current index, then asks the service to play it when the adapter has an item there
     * and the service exists; otherwise only the index changes.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setResumeEnabled(false);
            Intent playIntent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Dropping the cached title view makes refreshPlaybackUi replace the title with the
            // service's now-playing text.
            trackTitleView = null;
            // If the service is not bound yet, it is bound with the play intent, and the
            // connection callback then refreshes the UI.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    @SuppressWarnings("deprecation")
    void refreshPlaybackUi() {
        // The seek bar is looked up on every call, since onStop clears it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean isCurrent = false;
            if (audioService != null) {
                isCurrent = isPlayingCurrentPlaylist();
            }
            // The controls are live only while the service holds this playlist; otherwise they are
            // disabled and reset to no_track and 0:00.
            if (isCurrent) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no title view is cached, no status exists,
                    // or the status reads no_track, so an error message in the title survives a
                    // refresh.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int time = audioService.getCurrentPosition();
                    String pos = "0:00";
                    if (time != -1) {
                        seekBar.setProgress(time);
                        pos = TimeFormatter.format(time);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(pos);
                    time = audioService.getDuration();
                    pos = "0:00";
                    if (time != -1) {
                        pos = TimeFormatter.format(time);
                    }
                    setTotalTime(pos);
                    // Starts the one-second poller while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags act. Seeking goes to the service only while it holds
                        // this playlist, but the time text follows the thumb either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                String pos = "0:00";
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime(pos);
                setTotalTime(pos);
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Before the menu is built, startProgressWhenReady is set so onCreateOptionsMenu expands the
     * refresh item later; otherwise the item is expanded now and the flag cleared.
     */
    private void updateRefreshVisibility() {
        boolean byDefault = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            byDefault = false;
        }
        startProgressWhenReady = byDefault;
    }

    /**
     * Collapses the refresh action and cancels any deferred expansion.
     */
    void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * A preferences file separate from getPreferences, which holds the list position; this one
     * stores the shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev529291.app899437.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the saved name as a RepeatMode, or OFF when none is saved; valueOf throws for a name
     * that is not a constant.
     */
    private RepeatMode loadSavedRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String val = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(val);
        }
        return mode;
    }

    /**
     * The saved mode is used whenever the preferences object exists. The playlist's mode, then the
     * service's, then OFF are used only when loadSavedRepeatMode returns null.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    repeatMode = service.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    private ShuffleMode loadSavedShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String val = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(val);
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: the saved mode, then the playlist's, then the service's, then
     * SEQUENTIAL.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    shuffleMode = service.getShuffleMode();
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Null or empty messages are ignored; the Toast is created once and its text replaced.
     */
    private void showToast(String msg) {
        if (msg != null) {
            if (msg.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches with this one, whether or
     * not it is playing.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The parameter shadows the field, though both callers pass the field itself. If the service
     * holds a different playlist, the method returns without touching the service. If it holds
     * another instance of the same playlist, the current track is found in the new one: the
     * service's index if it still points at the current item, else indexOf, else indexOfUri. A
     * reload that moved the playing track from 4 to 2 gets index 2. Then the state is copied and
     * the service receives the list.
     */
    private void applyPlaylist(Playlist playlist) {
        int newIndex;
        Playlist audioPlaylist;
        if (audioService != null && playlist != null) {
            audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepareComparison();
                if (!audioPlaylist.isSameInstance(this.playlist)) {
                    if (!audioPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    newIndex = audioPlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.areSame(audioPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            newIndex = playlist.indexOf(item);
                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(item.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(newIndex)) {
                        playlist.setCurrentIndex(newIndex);
                    }
                }
                playlist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
        }
    }
}
