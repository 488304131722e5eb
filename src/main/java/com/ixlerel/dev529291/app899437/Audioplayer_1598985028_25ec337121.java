/*
 * Shows a playlist of audio tracks in a RecyclerView with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService by sending it start intents.
 * The playlist is either built straight from array resources in onCreate, or loaded and expanded
 * by a separate PlaylistManager service whose results come back as local broadcasts; either way it
 * reaches the list adapter through updateAdapter and the service through syncServicePlaylist or
 * setPlaylist. A second bound service, AudioCacheService, holds per-track cache states, which
 * CacheSyncTask reconciles on a background thread. Per-track context menus set sounds through a
 * write-settings then storage permission chain, share, cache or control a track, and open an info
 * dialog filled by asynchronous metadata lookups. Services are bound and receivers registered in
 * onStart and released in onStop, so the service fields are usable only between those calls and
 * every use checks them for null.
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

public class Audioplayer_1598985028_25ec337121 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Taken from the binder in onServiceConnected and cleared only in onDestroy; it is null until
     * the first connection, which is why each use checks it.
     */
    private AudioService audioService;
    private LocalBroadcastManager localBroadcastManager;
    private int toolbarColor;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private boolean activityPaused;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * The activity's own list. It may be a different instance from the service's list even when
     * isSamePlaylist says they match; onServiceConnected swaps this field for the service's
     * instance in that case.
     */
    private Playlist playlist;
    private CacheHandle cacheHandle;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. Several paths compare it with R.string.no_track to decide
     * whether a newer now-playing text may replace it, and it is saved in the instance state.
     */
    private String statusText;
    /**
     * True while the info dialog (id 2) is open or about to open; the dialog's OK and cancel
     * handlers clear it, and onSaveInstanceState keeps it across recreation.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo fields hold the text shown by refreshTrackInfoViews; showTrackInfo or the
     * metadata listener in onPrepareDialog fills them, and they are saved in and restored from the
     * Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's ScrollView, captured in onSaveInstanceState and
     * reapplied by refreshTrackInfoViews after layout.
     */
    int trackInfoScrollY;
    /**
     * -1 means not yet chosen; onCreate replaces it with AppUtils.getDefaultColor, and the share
     * paths pass it to AppUtils.getAppName.
     */
    int accentColor = -1;
    /**
     * Context-menu group 1, 2 or 3 awaiting permissions, or -1 for none. It doubles as the
     * runtime-permission request code, so onRequestPermissionsResult can tell the three sound
     * kinds apart.
     */
    private int pendingSoundType = -1;
    /**
     * Playlist row whose sound is pending, or -1; it survives the round trip through the settings
     * screen and the permission dialog.
     */
    private int pendingItemIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused, so a quick run of shuffle or repeat messages replaces the shown text
     * instead of queueing toasts.
     */
    private Toast toast = null;
    /**
     * activeIconColor is the main control tint and also marks an active shuffle or repeat
     * indicator. inactiveIconColor is the secondary tint used for inactive indicators.
     * applyThemeColors overwrites both.
     */
    private int activeIconColor = -536870913;
    private int inactiveIconColor = -536870913;
    /**
     * True between onServiceConnected and onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before any connection arrives; with serviceBound it
     * stops onStart from binding twice and tells onStop that unbindService is needed.
     */
    private boolean bindRequested = false;
    /**
     * The show* flags gate the matching context-menu entries and the share action;
     * onContextItemSelected checks them again before acting.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * True when the playlist comes from PlaylistManager rather than straight from resources; it
     * decides whether onStop saves the list and is kept in the instance state.
     */
    private boolean playlistExpandable;
    /**
     * Visibility to apply on the blinker's next tick; it flips on each tick.
     */
    private boolean titleBlinkVisible;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; async lookup
     * callbacks use it to show or remove dialogs.
     */
    private final Handler handler;
    /**
     * Refresh item whose action view shows progress; null before onCreateOptionsMenu runs or when
     * the refresh entry is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that showRefreshAction ran before the menu existed, so onCreateOptionsMenu can show
     * the progress once the item is there.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh entry in the options menu; set only for expandable playlists.
     */
    private boolean needRefreshAction;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask cacheSyncTask;
    /**
     * A live-stream URI equal to this value skips the network lookup in onPrepareDialog;
     * hasNewHtml compares against it.
     */
    volatile String lastBadHtml;
    /**
     * Item whose info is being fetched. While it is set, a recreated activity treats the info
     * dialog as pending, because onSaveInstanceState stores it as a parcelable.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata lookup, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    Cancellable trackInfoTask;
    /**
     * Asks to play row 0 once both the playlist and the service are ready; onCreate sets it false
     * and each consumer clears it after use.
     */
    private boolean playFirstTrack;
    private int lastRotation;
    /**
     * Row index from the launching intent's AutoPlayTrack extra, or -1. It is consumed once by
     * whichever of updateAdapter or onServiceConnected first sees both a playlist and a service.
     */
    private int autoPlayTrack;
    /**
     * Inflated content of dialog 2, kept so refreshTrackInfoViews and onSaveInstanceState can
     * reach its views.
     */
    private View trackInfoView;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;

    /**
     * Started by startTitleBlink while paused and stopped by resetTitleBlink, which also makes the
     * time visible again.
     */
    private PeriodicTask titleBlinker;
    /**
     * Refreshes the seek bar and time once and reposts itself one second later for as long as the
     * service reports playing.
     */
    private Runnable progressRunnable;

    /**
     * The callbacks are built here rather than as field initialisers so they can refer to the
     * enclosing activity and to the handler, which must exist first.
     */
    public Audioplayer_1598985028_25ec337121() {
        this.titleBlinkVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The binder is cast to this app's LocalBinder; serviceRef.get() can yield null,
                // which is why the steps below check audioService again.
                Audioplayer_1598985028_25ec337121.this.audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
                Audioplayer_1598985028_25ec337121.this.serviceBound = true;
                // The UI is refreshed before any list is handed over, so it first shows whatever
                // the service already holds.
                Audioplayer_1598985028_25ec337121.this.updatePlaybackUi();
                // After a reconnect, a paused track of this list starts the blinking time again,
                // since the Paused broadcast may have been missed while unbound.
                if (Audioplayer_1598985028_25ec337121.this.audioService != null && Audioplayer_1598985028_25ec337121.this.isCurrentPlaylistPlaying() && Audioplayer_1598985028_25ec337121.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    Audioplayer_1598985028_25ec337121.this.startTitleBlink();
                }
                if (Audioplayer_1598985028_25ec337121.this.playlist != null && Audioplayer_1598985028_25ec337121.this.audioService != null) {
                    final Playlist playlist = Audioplayer_1598985028_25ec337121.this.audioService.getPlaylist();
                    if (playlist != null && playlist.size() != 0) {
                        // When the service already holds the same list, the activity adopts the
                        // service's instance so both share one current index, shuffle order and
                        // player state, and the adapter is pointed at it so row highlighting
                        // follows playback.
                        if (Audioplayer_1598985028_25ec337121.this.playlist.isSamePlaylist(playlist)) {
                            Audioplayer_1598985028_25ec337121.this.playlist = playlist;
                            // Clears the service's stored resume position and turns resume off
                            // after the list is adopted.
                            Audioplayer_1598985028_25ec337121.this.audioService.resumePosition = 0;
                            Audioplayer_1598985028_25ec337121.this.audioService.setResumeEnabled(false);
                            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) Audioplayer_1598985028_25ec337121.this.recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(playlist);
                            }
                        }
                    }
                    else {
                        // The service has no list or an empty one, so it receives ours. resumePosition
                        // and auto-resume are reset here just as they are when a list is adopted.
                        Audioplayer_1598985028_25ec337121.this.audioService.setPlaylist(Audioplayer_1598985028_25ec337121.this.playlist);
                        Audioplayer_1598985028_25ec337121.this.audioService.resumePosition = 0;
                        Audioplayer_1598985028_25ec337121.this.audioService.setResumeEnabled(false);
                    }
                    // An index from the launching intent wins over playFirstTrack; both flags are
                    // cleared so a later reconnect does not start the track again. Example:
                    // AutoPlayTrack 3 calls playTrackAt(3) and leaves autoPlayTrack at -1.
                    if (Audioplayer_1598985028_25ec337121.this.autoPlayTrack >= 0) {
                        Audioplayer_1598985028_25ec337121.this.playTrackAt(Audioplayer_1598985028_25ec337121.this.autoPlayTrack);
                        Audioplayer_1598985028_25ec337121.this.autoPlayTrack = -1;
                        Audioplayer_1598985028_25ec337121.this.playFirstTrack = false;
                    }
                    else if (Audioplayer_1598985028_25ec337121.this.playFirstTrack) {
                        // playTrackAt hands the activity's list to the service itself, so this
                        // plays row 0 even when the service held another list.
                        Audioplayer_1598985028_25ec337121.this.playTrackAt(0);
                        Audioplayer_1598985028_25ec337121.this.playFirstTrack = false;
                    }
                }
                // The indicators are redrawn here because getShuffleMode and getRepeatMode can
                // fall back to the service once it is bound.
                Audioplayer_1598985028_25ec337121.this.updateModeIndicators();
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the flag is cleared; the audioService reference stays until onDestroy, so
                // the null checks elsewhere do not catch a dropped connection.
                Audioplayer_1598985028_25ec337121.this.serviceBound = false;
            }

        };

        this.audioCacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // Same LocalBinder pattern as the audio connection.
                Audioplayer_1598985028_25ec337121.this.audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
                Audioplayer_1598985028_25ec337121.this.cacheBound = true;
                // The shared cache file is selected first, so the merge of this screen's own cache
                // file runs with that selection in place.
                Audioplayer_1598985028_25ec337121.this.audioCacheService.selectCache("audio_cache.dat");
                Audioplayer_1598985028_25ec337121.this.audioCacheService.mergeAndDelete("Audioplayer_1598985028_25ec337121_cache.dat");
                // The first sync can start as soon as the cache service is here; it does nothing
                // while the playlist is still loading, and updateAdapter calls it again once the
                // list arrives.
                Audioplayer_1598985028_25ec337121.this.syncCache();
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                Audioplayer_1598985028_25ec337121.this.cacheBound = false;
                // The flag is cleared so onStart binds again and onStop does not unbind a
                // connection that is gone.
                Audioplayer_1598985028_25ec337121.this.cacheHandle = null;
            }
        };

        // Blinks the current time while playback is paused.
        this.titleBlinker = new PeriodicTask(new Runnable() {
            @Override
            public final void run() {
                // The null check covers ticks before setCurrentTimeText has looked the view up.
                // titleBlinkVisible starts false, so the first tick hides the time and the next
                // one shows it.
                if (Audioplayer_1598985028_25ec337121.this.currentTimeView != null) {
                    Audioplayer_1598985028_25ec337121.this.currentTimeView.setVisibility(Audioplayer_1598985028_25ec337121.this.titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                    Audioplayer_1598985028_25ec337121.this.titleBlinkVisible = !Audioplayer_1598985028_25ec337121.this.titleBlinkVisible;
                }
            }
        });

        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                AudioService audioService = Audioplayer_1598985028_25ec337121.this.audioService;
                if (audioService != null && Audioplayer_1598985028_25ec337121.this.seekBar != null) {
                    final int position = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when there is no position; SeekBar clamps the
                    // -1 passed below to its minimum, and the label shows 0:00.
                    if (position != -1) {
                        Audioplayer_1598985028_25ec337121.this.seekBar.setProgress(position);
                        Audioplayer_1598985028_25ec337121.this.setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        Audioplayer_1598985028_25ec337121.this.seekBar.setProgress(position);
                        Audioplayer_1598985028_25ec337121.this.setCurrentTimeText("0:00");
                    }
                    // Reposting stops as soon as playback stops; a later Playing broadcast calls
                    // updatePlaybackUi, which posts the runnable again.
                    if (audioService.isPlaying()) {
                        Audioplayer_1598985028_25ec337121.this.seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Builds the share text for one item as the title followed by the non-empty parts of album,
     * artist and year in parentheses, comma separated, and wraps it in R.string.listening_to.
     */
    private String describeItem(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                String fullTitle;
                // Example: title "Song", no album, artist "Ann", year "1999" gives "Song (Ann,
                // 1999)"; only year "1999" gives "Song (1999)"; no album, artist or year leaves
                // "Song".
                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasYear) {
                            fullTitle = details + ", " + year;
                        }
                        else {
                            fullTitle = details;
                        }
                    }
                    else if (hasArtist) {
                        fullTitle = details + artist;
                        if (hasYear) {
                            fullTitle = fullTitle + ", " + year;
                        }
                    }
                    else {
                        fullTitle = details;
                        if (hasYear) {
                            fullTitle = details + year;
                        }
                    }
                    fullTitle += ")";
                }
                else {
                    fullTitle = title;
                }
                text = fullTitle;
                // Web streams also carry their URI, after one space, so the shared text tells the
                // reader where to listen.
                if (audioItem.isWebStream()) {
                    if (fullTitle.length() > 0) {
                        text = fullTitle + " ";
                    }
                    text += audioItem.uri;
                }
            }
            else {
                // Without a title the URI alone is used, or an empty string when the URI is null
                // or empty.
                final String uri = audioItem.uri;
                text = "";
                if (uri != null) {
                    text = "";
                    if (uri.length() > 0) {
                        text = audioItem.uri;
                    }
                }
            }
        }
        // The text is always passed through the format resource, even when it is empty or the item
        // is null.
        return this.getString(R.string.listening_to, new Object[] { text });
    }


    /**
     * Records the pending choice, then either applies it at once when storage access is held or
     * asks for WRITE_EXTERNAL_STORAGE and lets onRequestPermissionsResult finish the job.
     */
    private void ensureStoragePermission(final int pendingSoundType, final int pendingItemIndex) {
        this.pendingSoundType = pendingSoundType;
        this.pendingItemIndex = pendingItemIndex;
        // Once storage access is held, the sound is set at once and the
        // pending choice cleared.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The system reports a rationale after an earlier denial, so an explanation dialog is
            // shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // The positive button asks the system for the permission.
                            // Any other button, and cancelling, drop the pending choice.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1598985028_25ec337121.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1598985028_25ec337121.this.pendingSoundType);
                                break;
                            }
                            default: {
                                Audioplayer_1598985028_25ec337121.this.pendingSoundType = -1;
                                Audioplayer_1598985028_25ec337121.this.pendingItemIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audioplayer_1598985028_25ec337121.this.pendingSoundType = -1;
                                Audioplayer_1598985028_25ec337121.this.pendingItemIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1598985028_25ec337121.this.pendingSoundType = -1;
                        Audioplayer_1598985028_25ec337121.this.pendingItemIndex = -1;
                    }
                });
            }
            else {
                // The sound type is the request code, so onRequestPermissionsResult maps 1, 2 and
                // 3 to the three RingtoneManager types.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingSoundType);
            }
        }
        else {
            // Sound types 1, 2 and 3 come from the context-menu groups. setAsSound and
            // getSoundTypeName only accept RingtoneManager types, so group 3 (alarm) must become
            // TYPE_ALARM here and in onRequestPermissionsResult.
            switch (pendingSoundType) {
                case 1: {
                    this.setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            this.pendingSoundType = -1;
            this.pendingItemIndex = -1;
        }
    }

    /**
     * Clears the finished lookup and the saved scroll offset of the info dialog.
     */
    void resetTrackInfoState() {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        this.trackInfoScrollY = 0;
    }

    /**
     * Fills the info dialog for a live stream from a resolver result and swaps the progress dialog
     * for it. The work is posted to the handler, because the resolver callback may arrive on
     * another thread.
     */
    void showTrackInfo(final AudioItem audioItem, final ResolvedItem resolvedItem) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the progress dialog, so the next showDialog(3) builds
                    // it again and onPrepareDialog starts a fresh lookup.
                    Audioplayer_1598985028_25ec337121.this.removeDialog(3);
                    String shoutcast;
                    // ResolvedItem.empty() is compared by reference; it is what onPrepareDialog
                    // passes when no lookup was made, and it leaves only the item's title and no
                    // stream status.
                    if (resolvedItem != null && resolvedItem != ResolvedItem.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        String title;
                        // A non-empty stream title goes under the item title after a blank line,
                        // for example "Radio", blank line, "Evening Show".
                        if (resolvedItem.getStreamTitle().length() > 0) {
                            title = audioItem.title + lineSeparator + lineSeparator + resolvedItem.getStreamTitle();
                        }
                        else {
                            title = audioItem.title;
                        }
                        Audioplayer_1598985028_25ec337121.this.trackInfoTitle = title;
                        // Any non-zero status counts as online.
                        if (resolvedItem.status != 0) {
                            shoutcast = Audioplayer_1598985028_25ec337121.this.getString(R.string.metadata_status_online);
                        }
                        else {
                            shoutcast = Audioplayer_1598985028_25ec337121.this.getString(R.string.metadata_status_offline);
                        }
                        shoutcast = shoutcast + lineSeparator + Audioplayer_1598985028_25ec337121.this.getString(R.string.metadata_current_listeners, new Object[] { resolvedItem.currentListeners, resolvedItem.uniqueListeners }) + lineSeparator + Audioplayer_1598985028_25ec337121.this.getString(R.string.metadata_peak_listeners, new Object[] { resolvedItem.peakListeners }) + lineSeparator + Audioplayer_1598985028_25ec337121.this.getString(R.string.metadata_max_listeners, new Object[] { resolvedItem.maxListeners }) + lineSeparator + Audioplayer_1598985028_25ec337121.this.getString(R.string.metadata_bitrate, new Object[] { resolvedItem.bitrate });
                    }
                    else {
                        Audioplayer_1598985028_25ec337121.this.trackInfoTitle = audioItem.title;
                        shoutcast = "";
                    }
                    Audioplayer_1598985028_25ec337121.this.trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so values from an earlier file lookup do
                    // not appear for a stream.
                    Audioplayer_1598985028_25ec337121.this.trackInfoArtist = "";
                    Audioplayer_1598985028_25ec337121.this.trackInfoAlbum = "";
                    Audioplayer_1598985028_25ec337121.this.trackInfoYear = "";
                    // The description comes from the item itself, since the resolver gives none.
                    Audioplayer_1598985028_25ec337121.this.trackInfoDescription = audioItem.description;
                    Audioplayer_1598985028_25ec337121.this.trackInfoScrollY = 0;
                    Audioplayer_1598985028_25ec337121.this.showingTrackInfo = true;
                    Audioplayer_1598985028_25ec337121.this.showDialog(2);
                    Audioplayer_1598985028_25ec337121.this.hasNewHtml(audioItem.uri);
                }

            });
        }
    }

    /**
     * SEQUENTIAL and any other mode get the inactive tint, SHUFFLE the active one; the drawable is
     * reset only in the non-shuffle branches.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton button = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveIconColor;
                    break;
                case SHUFFLE:
                    color = this.activeIconColor;
                    break;
                default:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the activity's list and the service's list, redraws the rows and the
     * indicator, stores the mode under PLAYLIST_MODE and shows an optional toast.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        // The service's list gets the mode too; it is shuffled again only when there is no
        // activity list or hasSameOrder reports that its order differs from the activity's list.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        // recyclerView is set in onCreate, before any click can reach this method.
        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.updateShuffleIndicator(shuffleMode);
        // loadShuffleMode reads this key back, and getShuffleMode prefers it over the list's own
        // field.
        final SharedPreferences preferences = this.getModePreferences();
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive tint; ONE_TRACK swaps in the repeat-one icon
     * and ALL_TRACKS the plain icon, both in the active tint.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        final ImageView view = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveIconColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeIconColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = this.activeIconColor;
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service gets the mode first, then the activity's list, the indicator and the REPEAT_MODE
     * preference read by loadRepeatMode.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences preferences = this.getModePreferences();
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument; back
     * or a touch outside reaches the cancel listener.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service reports.
     */
    private boolean isCachedFileAvailable(final String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null URI that differs from lastBadHtml; with lastBadHtml null every
     * non-null URI passes.
     */
    private boolean hasNewHtml(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * On API 23 and above WRITE_SETTINGS is granted on a system screen, not by a runtime dialog,
     * so after confirmation that screen is opened and onActivityResult continues the chain.
     */
    private void requestWriteSettingsPermission(final int pendingSoundType, final int pendingItemIndex) {
        this.pendingSoundType = pendingSoundType;
        this.pendingItemIndex = pendingItemIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // The package: URI opens the settings page of this app rather than the
                        // full list.
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev529291.app899437"));
                        // Request code 50 is the one onActivityResult checks.
                        Audioplayer_1598985028_25ec337121.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Audioplayer_1598985028_25ec337121.this.pendingSoundType = -1;
                        Audioplayer_1598985028_25ec337121.this.pendingItemIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audioplayer_1598985028_25ec337121.this.pendingSoundType = -1;
                        Audioplayer_1598985028_25ec337121.this.pendingItemIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audioplayer_1598985028_25ec337121.this.pendingSoundType = -1;
                Audioplayer_1598985028_25ec337121.this.pendingItemIndex = -1;
            }
        });
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service already holds the activity's current instance its index is
                // kept. A different list stops the hand-over, so another screen's playback is left
                // alone.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is reused only when it still points at the service's
                    // current item; otherwise the item is looked up in the new list, first as an
                    // item and then by URI. Example: service index 4 but the playing item sits at
                    // row 2 of the reloaded list, so row 2 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list inherits the player state, so rows drawn from it show the right
                // playing or paused state.
                newPlaylist.playerState = this.audioService.getPlaybackState();
            }
            // With no list in the service the new list is handed over with no index matching.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.resumePosition = 0;
        }
    }

    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and only its text changes later.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void applyThemeColors(final int color) {
        // -1 means no swatch colour was supplied, so the primary colour of the toolbar theme is
        // used. If that theme does not resolve either, the previous activeIconColor stays.
        if (color == -1) {
            final int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                this.activeIconColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        }
        else {
            this.activeIconColor = color;
        }
        // inactiveIconColor falls back to the main tint when the toolbar theme resolves to 0, and
        // is otherwise derived from it. It must be set after activeIconColor.
        this.inactiveIconColor = this.activeIconColor;
        final int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.inactiveIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), this.activeIconColor);
        }
        // The play, pause, previous and next icons and both time labels and the title take the
        // main tint; the shuffle and repeat indicators are reset to the inactive tint here
        // whatever their mode.
        final ImageView playView = (ImageView)this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleView = (TextView)this.findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.activeIconColor);
        }
        final TextView timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(this.activeIconColor);
        }
        final ImageView prevView = (ImageView)this.findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView nextView = (ImageView)this.findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeTotalView = (TextView)this.findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(this.activeIconColor);
        }
    }

    /**
     * Lower-cases the prefix, giving "audio_event".
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Accepts only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM and throws
     * IllegalArgumentException for anything else, so callers must map the alarm group 3 to
     * TYPE_ALARM first.
     */
    private String getSoundTypeName(final int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that the device has telephony; only then is
     * SetRingtoneService started with the item, the playlist folder and the type. Any failure
     * becomes a long toast.
     */
    private void setAsSound(final int itemIndex, final int ringtoneType) {
        final boolean externalStorageMounted = isExternalStorageMounted();
        String message = null;
        AudioItem audioItem = null;
        if (externalStorageMounted) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(itemIndex)) {
                    audioItem = this.playlist.getItem(itemIndex);
                }
                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        message = this.getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                    }
                    else if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Example: a tablet without telephony asking for TYPE_RINGTONE gets this
                        // message, while notification and alarm sounds go on.
                        message = this.getString(R.string.unable_to_set_ringtone_on_wifi);
                    }
                    else {
                        // The service reports back with RINGTONE_SET or ERROR broadcasts, which
                        // SetRingtoneReceiver receives.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                }
                else {
                    message = this.getString(R.string.error_could_not_get_selected_item);
                }
            }
            else {
                message = this.getString(R.string.error_no_playlist);
            }
        }
        else {
            message = this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up lazily and cached; onStop does not clear this cache, unlike
     * trackTitleView and seekBar.
     */
    private void setCurrentTimeText(final String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    private void setTotalTimeText(final String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so later comparisons and the saved
     * state still see the title.
     */
    private void setTrackTitle(final String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Plays one row: marks it current, hands the activity's list to the service and sends a play
     * intent with the index. Nothing is sent while audioService is null, so before the first
     * connection playback relies on autoPlayTrack and playFirstTrack.
     */
    private void playTrackAt(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so the index is an adapter row; a missing item stops
        // the request.
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.resumePosition = 0;
            this.audioService.setResumeEnabled(false);
            // startService with the play action lets the service keep running after this activity
            // unbinds.
            final Intent intent = new Intent(this.audioService.getActionPlay(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            this.trackTitleView = null;
            // This branch is reached when audioService is still set but the connection flag was
            // cleared by onServiceDisconnected or onStop.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updatePlaybackUi();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible; pause shows only when the caller reports playing
     * and the service holds this list.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        if (isPlaying && this.isCurrentPlaylistPlaying()) {
            if (this.playButton == null) {
                this.playButton = (ImageButton)this.findViewById(R.id.play);
            }
            if (this.playButton != null) {
                this.playButton.setVisibility(View.GONE);
            }
            if (this.pauseButton == null) {
                this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
            }
            if (this.pauseButton != null) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (this.playButton == null) {
                this.playButton = (ImageButton)this.findViewById(R.id.play);
            }
            if (this.playButton != null) {
                this.playButton.setVisibility(View.VISIBLE);
            }
            if (this.pauseButton == null) {
                this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
            }
            if (this.pauseButton != null) {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks PlaylistManager to expand the resource playlist: an empty builder-made list with the
     * current modes is published as the manager's current playlist, and the intent carries the
     * four array ids and the JSON file name. The result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1598985028_25ec337121_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.source = "Audioplayer_1598985028_25ec337121/playlist_4";
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.id = this.getClass().getName();
        // The list is published before the intent is sent, in the manager's static
        // current-playlist slot that the receiver later reads back.
        Audioplayer_1598985028_25ec337121_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1598985028_25ec337121_track_files);
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1598985028_25ec337121_track_titles);
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1598985028_25ec337121_track_descriptions);
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1598985028_25ec337121_track_types);
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME", "Audioplayer_1598985028_25ec337121_playlist.json");
        // With SAVE_AFTER_EXPANDING set, the PLAYLIST_EXPANDED branch of the receiver does not
        // call savePlaylist.
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshAction();
    }

    /**
     * Attaches the current list to the RecyclerView, restores the scroll, starts a cache sync and
     * then consumes a pending auto-play.
     */
    private void updateAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        // The first call creates the adapter with this activity as both click and menu listener;
        // later calls only swap its playlist.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1598985028_25ec337121));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        this.syncCache();
        // Both auto-play requests wait here until the service is bound; onServiceConnected handles
        // the other order.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean matches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Reads as isStopped or (isPaused and not this list), so a playing track is never
                // interrupted and a paused track of this list is not restarted. Example: service
                // paused on this list with autoPlayTrack 2 plays nothing, yet autoPlayTrack is
                // still cleared.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matches) {
                    this.playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                if (!this.playFirstTrack) {
                    // playFirstTrack is already false here, so returning skips nothing that needs
                    // clearing.
                    return;
                }
                final boolean matches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matches) {
                    this.playTrackAt(0);
                }
            }
            this.playFirstTrack = false;
        }
    }

    /**
     * Reconciles the cache with this playlist, once both the cache service and a playlist are here.
     */
    private void syncCache() {
        if (this.audioCacheService != null && this.playlist != null) {
            // Only one sync runs at a time; the earlier task is cancelled, with interruption
            // allowed, before the new one starts.
            if (this.cacheSyncTask != null) {
                this.cacheSyncTask.cancel(true);
            }
            this.cacheSyncTask = new CacheSyncTask();
            this.cacheSyncTask.activity = this;
            this.cacheSyncTask.execute();
        }
    }

    /**
     * A named preferences file shared by any code using that name, unlike getPreferences, which
     * restoreListPosition and saveListPosition use for this activity alone.
     */
    private SharedPreferences getModePreferences() {
        return this.getSharedPreferences("com.ixlerel.dev529291.app899437.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Stored preferences win. loadRepeatMode returns OFF when nothing is stored, so the list and
     * service fallbacks apply only if getSharedPreferences returns null. Example: with nothing
     * stored the result is OFF, even when the playlist holds ALL_TRACKS.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode constant
     * name.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences preferences = this.getModePreferences();
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        final SharedPreferences preferences = this.getModePreferences();
        return preferences != null ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved under listIndex, or row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, with the current player state and track index of
     * the activity's list.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is completely visible, as with an empty list or one row taller than
            // the screen, so row 0 is saved.
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Also looks the seek bar up again, since onStop clears the cached reference.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }

    /**
     * True whenever the service holds a list that isSamePlaylist with the activity's list, whether
     * that list is playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 the permission is granted at install time, so it always counts as held.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as a phone. Phone type PHONE_TYPE_NONE hides the
     * ringtone option and makes setAsSound refuse ringtones.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts the blinker; updatePlaybackUi, a Stopped or Playing broadcast, or onStop stops it
     * through resetTitleBlink.
     */
    private void startTitleBlink() {
        if (this.titleBlinker != null) {
            this.titleBlinker.start();
        }
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expanding the refresh item's action view shows progress. Before the menu exists the request
     * is stored, and onCreateOptionsMenu calls this again.
     */
    private void showRefreshAction() {
        boolean startWhenReady;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            startWhenReady = false;
        }
        else {
            startWhenReady = true;
        }
        this.progressWhenReady = startWhenReady;
    }

    /**
     * Also clears the stored request, so a menu created later does not show progress.
     */
    void hideRefreshAction() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressWhenReady = false;
    }

    /**
     * Redraws the player strip. When the service holds this list, the seek bar is enabled and
     * filled from the service and a seek listener is installed; otherwise every control is reset
     * to the no-track state. Nothing happens without a seek bar in the layout.
     */
    private void updatePlaybackUi() {
        // Looked up on every call, since onStop clears the cached reference.
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                // Without a loaded track only the progress is reset; title and times keep their
                // previous text.
                if (this.audioService.isTrackLoaded()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The service's text replaces the title only when nothing meaningful is shown,
                    // so a stream title or error message set by a broadcast is not overwritten.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getCurrentPosition();
                    String positionText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    }
                    else {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    this.setCurrentTimeText(positionText);
                    final int duration = this.audioService.getDuration();
                    this.setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Starts the one-second ticker; duration -1 just above shows 0:00.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // The listener is installed again on each call that finds this list in the
                // service.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
                        // Only user drags seek; the ticker's own setProgress calls arrive with
                        // fromUser false, so they do not loop back into seekTo. Outside this list
                        // only the label changes.
                        if (fromUser && Audioplayer_1598985028_25ec337121.this.audioService != null) {
                            if (Audioplayer_1598985028_25ec337121.this.isCurrentPlaylistPlaying()) {
                                Audioplayer_1598985028_25ec337121.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1598985028_25ec337121.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar bar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            // The service is unbound or holds another list: controls are disabled and reset, the
            // title shows no_track and the rows are redrawn without a playing highlight.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.resetTitleBlink();
            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks PlaylistManager to write the current list to the screen's JSON file.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.action.SAVE", null, this, Audioplayer_1598985028_25ec337121_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME", "Audioplayer_1598985028_25ec337121_playlist.json");
        // The list is placed in the manager's slot before the SAVE intent is sent.
        Audioplayer_1598985028_25ec337121_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Both modes come from getShuffleMode and getRepeatMode, so stored preferences decide what is
     * shown.
     */
    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * The time view is forced visible, because the blinker may stop on its hidden phase; nothing
     * happens before the view has been looked up.
     */
    private void resetTitleBlink() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row taps arrive here from PlaylistAdapter.
     */
    @Override
    public final void onTrackClick(final int index) {
        // Negative indexes, such as a row that is no longer in the adapter, are ignored.
        if (index < 0) {
            return;
        }
        this.playTrackAt(index);
        buildEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Group ids name the action and item ids carry the row index, which onContextItemSelected
     * reads back. A null item still gets the header, sound and share entries.
     */
    @Override
    public final void onCreateTrackMenu(final ContextMenu menu, final int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the item exists, since the dialog needs its
                // fields.
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the refusal in setAsSound.
            if (this.showRingtoneOption && this.hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationOption) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmOption) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareOption) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
            if (item != null) {
                this.addCacheMenuItems(menu, index, item);
            }
        }
    }

    /**
     * Adds the cache and playback entries (groups 11 to 19), each only where its handler in
     * onContextItemSelected acts on the track.
     */
    private void addCacheMenuItems(final ContextMenu menu, final int index, final AudioItem item) {
        // Items unknown to the cache, or any item while the cache service is unbound, get
        // CacheItem.empty() so later checks read a placeholder instead of null.
        final CacheItem cacheItem = this.audioCacheService != null && this.audioCacheService.containsItem(item.uri) ? this.audioCacheService.getCacheItem(item.uri) : CacheItem.empty();
        final boolean cached = this.isCachedFileAvailable(cacheItem.fileName);
        // True when the service holds this list and this row is its current index.
        final boolean serviceTrack = this.isCurrentPlaylistPlaying() && this.playlist.isCurrentIndex(index);
        // Caching is offered only for cacheable, non-live items with no file on disk yet.
        if (item.isCacheable() && !item.source.isLiveStream() && !cached) {
            menu.add(11, index, 0, R.string.audio_context_menu_play_from_cache);
            menu.add(12, index, 0, R.string.audio_context_menu_cache_track);
        }
        // Stopping is offered only while the item is queued or downloading.
        if (cacheItem.state == CacheItem.CacheState.QUEUED || cacheItem.state == CacheItem.CacheState.DOWNLOADING) {
            menu.add(13, index, 0, R.string.audio_context_menu_stop_caching_track);
        }
        if (this.audioService != null) {
            // Play now interrupts another playing track; the playing track itself can be paused.
            if (!this.audioService.isPlaying()) {
                menu.add(14, index, 0, R.string.audio_context_menu_play_track);
            }
            else if (!serviceTrack) {
                menu.add(15, index, 0, R.string.audio_context_menu_play_track_now);
            }
            else {
                menu.add(16, index, 0, R.string.audio_context_menu_pause_track);
            }
            // Stop and rewind apply only to the service's current track.
            if (serviceTrack && !this.audioService.isStopped()) {
                menu.add(17, index, 0, R.string.audio_context_menu_stop_track);
            }
            if (serviceTrack && this.audioService.isTrackLoaded()) {
                menu.add(18, index, 0, R.string.audio_context_menu_rewind_track);
            }
        }
        if (cached) {
            menu.add(19, index, 0, R.string.audio_context_menu_delete_cached_track);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1598985028_25ec337121_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The shared static checker is asked with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return Audioplayer_1598985028_25ec337121.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 returns from the write-settings screen. The grant is re-read with
     * canWriteSettings rather than taken from resultCode; if it holds and a choice is still
     * pending, the chain moves on to the storage check, otherwise the choice is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingSoundType != -1 && this.pendingItemIndex != -1) {
                    this.ensureStoragePermission(this.pendingSoundType, this.pendingItemIndex);
                }
            }
            else {
                this.pendingSoundType = -1;
                this.pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player strip; each control is found by its view id.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            // Play hands the activity's list to the service and plays its current index, or index
            // 0 when there is no list. Unlike playTrackAt, resume is not turned off here.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                // Only the stored resume position is cleared.
                this.audioService.resumePosition = 0;
                final Intent intent = new Intent(this.audioService.getActionPlay(), null, this, this.audioService.getClass());
                int currentIndex;
                if (this.playlist != null) {
                    currentIndex = this.playlist.getCurrentIndex();
                }
                else {
                    currentIndex = 0;
                }
                intent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", currentIndex);
                intent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                buildEventName();
                this.getActivityTitleForAnalytics();
            }
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getActionPause(), null, this, this.audioService.getClass()));
            }
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getActionStop(), null, this, this.audioService.getClass()));
            }
            return;
        }
        // With the service on this list the service moves to the previous track; otherwise only
        // the activity's current index moves and the rows redraw, with no playback.
        if (id == R.id.prev) {
            if (this.isCurrentPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getActionPrevious(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                // Same pattern as next below, which passes AdvanceReason.MANUAL.
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, this.getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (id == R.id.next) {
            if (this.isCurrentPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getActionNext(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, this.getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The toggle reads the stored mode. Example: SEQUENTIAL becomes SHUFFLE with the
        // shuffle-on toast.
        if (id == R.id.indicator_shuffle) {
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else {
            if (id != R.id.indicator_repeat) {
                return;
            }
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; the toast names the new
            // mode.
            switch (this.getRepeatMode()) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    return;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Item ids are list indexes, because onCreateTrackMenu adds each entry with the row
        // index as its id. -1 is not a row.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Groups 1 to 4 and 6 come from onCreateTrackMenu and 11 to 19 from addCacheMenuItems; any
        // other group goes to the superclass.
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            // Showing dialog 3 makes onPrepareDialog start the lookup for pendingTrackItem.
            case 6: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.pendingTrackItem = audioItem;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Groups 1, 2 and 3 differ only in the sound type; on API 23 and above a missing
            // write-settings grant is asked for first, and the storage check follows.
            case 1: {
                if (this.showRingtoneOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(this)) {
                            this.ensureStoragePermission(1, itemId);
                        }
                        else {
                            this.requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    else {
                        this.ensureStoragePermission(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (this.showNotificationOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(this)) {
                            this.ensureStoragePermission(2, itemId);
                        }
                        else {
                            this.requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    else {
                        this.ensureStoragePermission(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (this.showAlarmOption) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(this)) {
                            this.ensureStoragePermission(3, itemId);
                        }
                        else {
                            this.requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    else {
                        this.ensureStoragePermission(3, itemId);
                    }
                }
                break;
            }
            // Shares the item's description as plain text through the system chooser flow of
            // ACTION_SEND.
            case 4: {
                if (this.showShareOption) {
                    Intent intent = null;
                    int messageId = 0;
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            String text = this.describeItem(audioItem);
                            // An empty description falls back to the listening_to text built with
                            // the app name.
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, new Object[] { AppUtils.getAppName(this, this.accentColor) });
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        else {
                            messageId = R.string.error_could_not_get_selected_item;
                        }
                    }
                    else {
                        messageId = R.string.error_no_playlist;
                    }
                    if (messageId != 0) {
                        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                    break;
                }
                break;
            }
            // Downloads the track and plays it once cached: the service receives a PendingIntent
            // for the PLAY action with the row, playlist id, manager prefix and title, so playback
            // can start even if this activity is gone.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next(),
                        // so the play and load intents stay distinct.
                        final int nextCode = RequestCodes.next();
                        final Playlist playlist = this.playlist;
                        final String title = audioItem.title;
                        final Intent playIntent = new Intent("com.ixlerel.dev529291.app899437.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1598985028_25ec337121_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.TITLE", title);
                        }
                        // The nested load intent lets the service reload this screen's playlist
                        // from its JSON file before playing.
                        final Intent loadIntent = Audioplayer_1598985028_25ec337121_PlaylistManager.newLoadIntent(this, "Audioplayer_1598985028_25ec337121_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent playPendingIntent = PendingIntent.getService(this, nextCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // Without a bound cache service the same download goes through a
                            // DOWNLOAD intent carrying the autoplay extras.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY_INTENT", playPendingIntent);
                                this.startService(downloadIntent);
                            }
                            buildEventName();
                            this.getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Queues a download with no playback; the unbound fallback sends AUTOPLAY false.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.enqueueDownload(audioItem.uri);
                        }
                        else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev529291.app899437.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs a bound cache service; there is no intent fallback.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                    break;
                }
                break;
            }
            // Play and play-now both go through playTrackAt, which interrupts whatever the service
            // is playing.
            case 14:
            case 15: {
                this.playTrackAt(itemId);
                buildEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean reset = false;
                    // The player is rewound too only when it holds this playlist and isCurrentIndex
                    // accepts the index. Otherwise only the saved position for the item's URI is
                    // cleared, and that only when the cache service is bound.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        reset = true;
                    }
                    if (reset) {
                        this.audioService.resumePosition = 0;
                        this.audioService.setResumeEnabled(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(itemId), 0);
                        }
                    }
                    else if (this.audioCacheService != null) {
                        // reset records whether anything was reset, so the rows are redrawn only in
                        // that case.
                        this.audioCacheService.setItemSize(this.playlist.getItemUri(itemId), 0);
                        reset = true;
                    }
                    if (reset) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            // Pause and stop act only when the row is the current track of this list in the
            // service; they clear the resume position first.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.resumePosition = 0;
                    this.audioService.setResumeEnabled(false);
                    this.startService(new Intent(this.audioService.getActionPause(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.resumePosition = 0;
                    this.audioService.setResumeEnabled(false);
                    this.startService(new Intent(this.audioService.getActionStop(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            }
            // Deletes the cached file, through the bound service or, when unbound, a DELETE
            // intent.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCacheFile(audioItem.uri);
                        }
                        else {
                            final Intent deleteIntent = new Intent("com.ixlerel.dev529291.app899437.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", audioItem.uri);
                            this.startService(deleteIntent);
                        }
                    }
                }
                break;
            }
        }
        // Every handled group reports the item consumed, even when its checks left nothing to do.
        return true;
    }

    /**
     * Sets up views and listeners, restores saved state, starts or builds the playlist, and
     * applies the theme colours.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1598985028_25ec337121_activity_title);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated layout keeps the ids defined in music_controls.
            // findViewById for the play, pause and other controls below depends on those ids.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // The controls come from the stub inflated just above, so these lookups must follow it.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleIndicator = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final ImageButton repeatIndicator = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // The list has fixed-size rows and a vertical LinearLayoutManager, kept for saving and
        // restoring the scroll.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Only the -1 placeholder is replaced, so an accent set before onCreate stays.
        if (this.accentColor == -1) {
            this.accentColor = AppUtils.getDefaultColor(this);
        }
        // The local flag is also true when a lookup was pending, and it shortens the playlist's
        // maximum age below.
        boolean showingTrackInfo = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = this.showingTrackInfo;
            // Keys here must match those written in onSaveInstanceState, including this spelling.
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                showingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // AutoPlayTrack defaults to -1, meaning no auto-play.
        final Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.playFirstTrack = false;
        // A load already running, for example one started by an earlier instance, is not started
        // again; expandability is worked out only on a fresh start, since a restored Bundle
        // already carries it.
        if (Audioplayer_1598985028_25ec337121_PlaylistManager.isLoading(this)) {
            if (bundle == null) {
                final boolean expandable = Playlist.isExpandable(this, R.array.Audioplayer_1598985028_25ec337121_track_types, R.array.Audioplayer_1598985028_25ec337121_track_files);
                this.needRefreshAction = expandable;
                this.playlistExpandable = expandable;
            }
            if (Audioplayer_1598985028_25ec337121_PlaylistManager.isExpanding(this)) {
                this.showRefreshAction();
            }
        }
        else {
            // Expandable playlists load through PlaylistManager and arrive as a broadcast; the
            // others are built here at once.
            final boolean expandable2 = Playlist.isExpandable(this, R.array.Audioplayer_1598985028_25ec337121_track_types, R.array.Audioplayer_1598985028_25ec337121_track_files);
            this.playlistExpandable = expandable2;
            if (expandable2) {
                this.needRefreshAction = true;
                long maxAge;
                // The maximum age is 86,400,000 ms, 24 hours, normally, and 0 when the info dialog
                // was showing or pending.
                if (!this.showingTrackInfo && !showingTrackInfo) {
                    maxAge = 86400000L;
                }
                else {
                    maxAge = 0L;
                }
                final Intent intent2 = new Intent("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.action.LOAD", null, this, Audioplayer_1598985028_25ec337121_PlaylistManager.class);
                intent2.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.FILENAME", "Audioplayer_1598985028_25ec337121_playlist.json");
                intent2.putExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                this.startService(intent2);
            }
            else {
                // Builds the list from the four array resources with the stored modes and this
                // class name as id, and shows it at once.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.source = "Audioplayer_1598985028_25ec337121/playlist_4";
                final Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1598985028_25ec337121_track_files, R.array.Audioplayer_1598985028_25ec337121_track_titles, R.array.Audioplayer_1598985028_25ec337121_track_descriptions, R.array.Audioplayer_1598985028_25ec337121_track_types);
                resourceBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                resourceBuilder.shuffleMode = this.getShuffleMode();
                resourceBuilder.repeatMode = this.getRepeatMode();
                resourceBuilder.id = this.getClass().getName();
                this.playlist = resourceBuilder.build();
                this.updateAdapter();
            }
        }
        // The volume keys adjust media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
        // The current rotation is recorded at creation.
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 uses the toolbar theme colours until onToolbarSwatchReady supplies a swatch.
        this.applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 2 is the track info, 3 the lookup progress. Each is created once and
     * reused, and onPrepareDialog runs before every show.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            // The inflated view is kept so refreshTrackInfoViews can fill it; OK or cancel clears
            // showingTrackInfo.
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Audioplayer_1598985028_25ec337121.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1598985028_25ec337121.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            // Indeterminate progress while a lookup runs.
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling stops the running lookup and removes the dialog, so the next
                        // request builds and prepares it afresh.
                        if (Audioplayer_1598985028_25ec337121.this.trackInfoTask != null) {
                            Audioplayer_1598985028_25ec337121.this.trackInfoTask.cancel(true);
                            Audioplayer_1598985028_25ec337121.this.trackInfoTask = null;
                            Audioplayer_1598985028_25ec337121.this.pendingTrackItem = null;
                            Audioplayer_1598985028_25ec337121.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
        }
        return dialog;
    }

    /**
     * Share is pinned as an action when enabled and removed otherwise. Refresh is kept only when
     * needRefreshAction is set, and a deferred progress request is replayed once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share shows as an always-visible action with the share icon.
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // Without the refresh entry, refreshMenuItem is nulled so showRefreshAction defers its
        // request.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showRefreshAction();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    /**
     * Cancels a running lookup and drops the service reference before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handled items return true; the others reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The scroll position is saved before expanding, so the reloaded list can scroll back
            // to it.
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                buildEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            // Builds the share text from the best source: the service's now-playing text when a
            // track is loaded, else the description of the activity's current item, else the
            // listening_to text with the app name.
            case R.id.share: {
                String listeningText = "";
                // The service text is used whichever list the service holds.
                if (this.audioService != null && this.audioService.isTrackLoaded()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        listeningText = this.getString(R.string.listening_to, new Object[] { nowPlaying });
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isWebStream()) {
                        if (listeningText.length() > 0) {
                            listeningText = listeningText + " ";
                        }
                        listeningText += currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Used when no track is loaded and the activity's list has a current row.
                    listeningText = this.describeItem(this.playlist.getCurrentItem());
                }
                String shareText;
                // Example: no loaded track and no current row gives the listening_to text with the
                // app name.
                if (listeningText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, new Object[] { AppUtils.getAppName(this, this.accentColor) });
                }
                else {
                    shareText = listeningText;
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            // Stop is sent only when the service is bound, but the item counts as handled either
            // way.
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getActionStop(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // The list position is saved on each pause, so restoreListPosition can return to it.
        super.onPause();
        this.saveListPosition();
        this.activityPaused = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields; each of artist, album, year, stream status and
     * description shows its heading, divider line and text only when non-empty.
     */
    void refreshTrackInfoViews() {
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                String trackInfoTitle;
                // An empty or null title shows the track_has_no_title text.
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    trackInfoTitle = this.trackInfoTitle;
                }
                else {
                    trackInfoTitle = this.getString(R.string.track_has_no_title);
                }
                textView.setText(trackInfoTitle);
            }
            final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
            final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (viewById != null) {
                    viewById.setVisibility(View.VISIBLE);
                }
                if (viewById2 != null) {
                    viewById2.setVisibility(View.VISIBLE);
                }
                if (textView2 != null) {
                    textView2.setText(this.trackInfoArtist);
                    textView2.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById != null) {
                    viewById.setVisibility(View.GONE);
                }
                if (viewById2 != null) {
                    viewById2.setVisibility(View.GONE);
                }
                if (textView2 != null) {
                    textView2.setVisibility(View.GONE);
                }
            }
            final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
            final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
            final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (viewById3 != null) {
                    viewById3.setVisibility(View.VISIBLE);
                }
                if (viewById4 != null) {
                    viewById4.setVisibility(View.VISIBLE);
                }
                if (textView3 != null) {
                    textView3.setText(this.trackInfoAlbum);
                    textView3.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById3 != null) {
                    viewById3.setVisibility(View.GONE);
                }
                if (viewById4 != null) {
                    viewById4.setVisibility(View.GONE);
                }
                if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
            }
            final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
            final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
            final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (viewById5 != null) {
                    viewById5.setVisibility(View.VISIBLE);
                }
                if (viewById6 != null) {
                    viewById6.setVisibility(View.VISIBLE);
                }
                if (textView4 != null) {
                    textView4.setText(this.trackInfoYear);
                    textView4.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById5 != null) {
                    viewById5.setVisibility(View.GONE);
                }
                if (viewById6 != null) {
                    viewById6.setVisibility(View.GONE);
                }
                if (textView4 != null) {
                    textView4.setVisibility(View.GONE);
                }
            }
            final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (viewById7 != null) {
                    viewById7.setVisibility(View.VISIBLE);
                }
                if (viewById8 != null) {
                    viewById8.setVisibility(View.VISIBLE);
                }
                if (textView5 != null) {
                    textView5.setText(this.trackInfoShoutcast);
                    textView5.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById7 != null) {
                    viewById7.setVisibility(View.GONE);
                }
                if (viewById8 != null) {
                    viewById8.setVisibility(View.GONE);
                }
                if (textView5 != null) {
                    textView5.setVisibility(View.GONE);
                }
            }
            final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
            final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
            final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (viewById9 != null) {
                    viewById9.setVisibility(View.VISIBLE);
                }
                if (viewById10 != null) {
                    viewById10.setVisibility(View.VISIBLE);
                }
                if (textView6 != null) {
                    textView6.setText(this.trackInfoDescription);
                    textView6.setVisibility(View.VISIBLE);
                    // The saved scroll is applied after layout, by posting to the ScrollView, and
                    // only when there is a description.
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audioplayer_1598985028_25ec337121.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else {
                if (viewById9 != null) {
                    viewById9.setVisibility(View.GONE);
                }
                if (viewById10 != null) {
                    viewById10.setVisibility(View.GONE);
                }
                if (textView6 != null) {
                    textView6.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dialog 2 is filled from the saved fields; dialog 3 starts the lookup for pendingTrackItem,
     * and its result later replaces dialog 3 with dialog 2.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            this.refreshTrackInfoViews();
        }
        else if (id == 3) {
            // Without a pending item, as after a cancelled lookup, only a toast appears.
            if (this.pendingTrackItem != null) {
                final AudioItem pendingTrackItem = this.pendingTrackItem;
                // Live streams go to ItemResolver, whose result reaches showTrackInfo; its errors
                // leave the progress dialog open until the user cancels.
                if (pendingTrackItem.source.isLiveStream()) {
                    // A stream matching lastBadHtml is shown at once from the item alone.
                    if (this.hasNewHtml(pendingTrackItem.uri)) {
                        this.pendingTrackItem = pendingTrackItem;
                        final ItemResolver resolver = new ItemResolver(new ItemResolver.ItemResolverListener() {
                            @Override
                            public final void onResolved(final ResolvedItem resolvedItem) {
                                Audioplayer_1598985028_25ec337121.this.showTrackInfo(pendingTrackItem, resolvedItem);
                            }

                            @Override
                            public final void onError(final String uri, final int code) {
                            }
                        });
                        this.trackInfoTask = resolver;
                        resolver.execute(new String[] { pendingTrackItem.uri });
                        return;
                    }
                    this.showTrackInfo(pendingTrackItem, ResolvedItem.empty());
                    return;
                }
                // Files and assets share one listener, which fills the fields and then swaps the
                // dialogs.
                this.pendingTrackItem = pendingTrackItem;
                final TrackInfoListener metadataListener = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(final TrackInfo visualFileInfo) {
                        if (visualFileInfo != null) {
                            String title = pendingTrackItem.title;
                            if (visualFileInfo.displayName != null && visualFileInfo.displayName.length() > 0) {
                                title = visualFileInfo.displayName;
                            }
                            // The chosen title is trimmed.
                            Audioplayer_1598985028_25ec337121.this.trackInfoTitle = (title + "").trim();
                            Audioplayer_1598985028_25ec337121.this.trackInfoArtist = visualFileInfo.artist;
                            Audioplayer_1598985028_25ec337121.this.trackInfoAlbum = visualFileInfo.album;
                            Audioplayer_1598985028_25ec337121.this.trackInfoYear = visualFileInfo.year;
                            Audioplayer_1598985028_25ec337121.this.trackInfoShoutcast = "";
                            String trackInfoAlbum = pendingTrackItem.album;
                            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                                Audioplayer_1598985028_25ec337121.this.trackInfoAlbum = trackInfoAlbum;
                            }
                            String trackInfoArtist = pendingTrackItem.artist;
                            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                                Audioplayer_1598985028_25ec337121.this.trackInfoArtist = trackInfoArtist;
                            }
                            String trackInfoYear = pendingTrackItem.year;
                            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                                Audioplayer_1598985028_25ec337121.this.trackInfoYear = trackInfoYear;
                            }
                            // The tag description is used when present, otherwise the item's.
                            String trackInfoDescription = visualFileInfo.description;
                            if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                                trackInfoDescription = pendingTrackItem.description;
                            }
                            Audioplayer_1598985028_25ec337121.this.trackInfoDescription = trackInfoDescription;
                        }
                        else {
                            // Without tags the item's title shows, and no field of an earlier
                            // lookup stays.
                            Audioplayer_1598985028_25ec337121.this.trackInfoTitle = pendingTrackItem.title;
                            Audioplayer_1598985028_25ec337121.this.trackInfoArtist = "";
                            Audioplayer_1598985028_25ec337121.this.trackInfoAlbum = "";
                            Audioplayer_1598985028_25ec337121.this.trackInfoYear = "";
                            Audioplayer_1598985028_25ec337121.this.trackInfoShoutcast = "";
                            Audioplayer_1598985028_25ec337121.this.trackInfoDescription = pendingTrackItem.description;
                        }
                        // Clearing these before the post means onSaveInstanceState no longer
                        // stores a pending lookup.
                        Audioplayer_1598985028_25ec337121.this.trackInfoTask = null;
                        Audioplayer_1598985028_25ec337121.this.pendingTrackItem = null;
                        if (Audioplayer_1598985028_25ec337121.this.handler != null) {
                            Audioplayer_1598985028_25ec337121.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1598985028_25ec337121.this.removeDialog(3);
                                    Audioplayer_1598985028_25ec337121.this.showingTrackInfo = true;
                                    Audioplayer_1598985028_25ec337121.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Assets are read through an AssetFileDescriptor, other items by URI with
                // FileInfoTask.
                if (pendingTrackItem.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(metadataListener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        final String uri = pendingTrackItem.uri;
                        final String folder = this.playlist.folder;
                        // Example: folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null or
                        // empty folder leaves the URI.
                        final String str = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(str) });
                        return;
                    }
                    catch (IOException ex) {
                        // openFd throws for a missing asset; the info dialog still opens, with the
                        // item's description or an empty one.
                        ex.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1598985028_25ec337121.this.removeDialog(3);
                                    Audioplayer_1598985028_25ec337121.this.showingTrackInfo = true;
                                    String trackInfoDescription = "";
                                    final String description = pendingTrackItem.description;
                                    if (description != null && description.length() > 0) {
                                        trackInfoDescription = description;
                                    }
                                    Audioplayer_1598985028_25ec337121.this.trackInfoDescription = trackInfoDescription;
                                    Audioplayer_1598985028_25ec337121.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                final FileInfoTask fileInfoTask = new FileInfoTask(metadataListener);
                this.trackInfoTask = fileInfoTask;
                fileInfoTask.execute(new String[] { pendingTrackItem.uri });
                return;
            }
            // Posted through the handler like the other dialog changes.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1598985028_25ec337121.this.showToast(Audioplayer_1598985028_25ec337121.this.getString(R.string.unable_to_get_track_info));
                    }
                });
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                int checkedId;
                // Any mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
                switch (this.getRepeatMode()) {
                    default: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                }
                final MenuItem item4 = subMenu2.findItem(checkedId);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The request codes are the sound types passed by ensureStoragePermission.
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as for an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending choice is dropped whatever the outcome, so a denial needs a new menu
        // selection.
        this.pendingSoundType = -1;
        this.pendingItemIndex = -1;
    }

    /**
     * AdManager.resumeAds runs only for an expandable playlist.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.resumeAds();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.activityPaused = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes everything onCreate reads back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A pending item is stored only while a lookup is running.
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll is read from the live ScrollView only while the dialog shows; otherwise the
        // last stored value is saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY = viewById.getScrollY());
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds both services, registers the four local receivers when they are missing, and redraws
     * the player strip.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read again on each start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE creates the service if needed; the START action and player type 0 go
        // with the bind intent.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev529291.app899437.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            // cacheBound takes bindService's return value, so it is true from the request on,
            // before onServiceConnected runs.
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // The null checks stop double registration; onStop unregisters each receiver and nulls it,
        // so the next onStart registers afresh.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app899437.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.audioCacheServiceReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.ixlerel.dev529291.app899437.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, intentFilter3);
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter4);
            }
        }
        // Shows the state the UI already knows before the service connects.
        this.updatePlaybackUi();
    }

    /**
     * Saves the list, cancels the cache sync, unbinds both services, unregisters the receivers and
     * drops cached views, so the next onStart starts clean.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved unless the manager is already saving.
        if (this.playlistExpandable && !Audioplayer_1598985028_25ec337121_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding when only bindRequested is set matches the earlier bindService call that has
        // not connected yet.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.audioCacheConnection);
            this.cacheBound = false;
        }
        if (this.audioCacheServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // These cached views are looked up again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshAction();
        this.resetTitleBlink();
    }

    /**
     * -1 means no swatch colour: the control bar keeps its background, and applyThemeColors falls
     * back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(final int color, final int iconColor) {
        if (color != -1) {
            this.toolbarColor = color;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        // The icon colour becomes the main tint, also resetting both indicators to the inactive
        // tint.
        this.applyThemeColors(iconColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev529291.app899437.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev529291.app899437.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    /**
     * Applies PlaylistManager results: a loaded or expanded list replaces the activity's list and
     * is passed on to the service, a missing list triggers an expansion, and an expansion error
     * hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Only PLAYLIST_LOADED takes the first branch.
            final boolean loaded = "com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean handToService = true;
            if (loaded) {
                // handToService turns false when the service is unbound or holds a different list,
                // so the activity's list is pushed only over an empty or matching one. Example:
                // service playing another screen's list means no push.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    handToService = false;
                }
                // The modes are read before the list is replaced, since their fallbacks read
                // this.playlist.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1598985028_25ec337121_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    updateModeIndicators();
                    // The loaded list is written back through savePlaylist.
                    savePlaylist();
                    if (handToService) {
                        // audioService is non-null here, since handToService is false whenever it
                        // is null.
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
                return;
            }
            // With no stored playlist loaded, the resource list is expanded instead.
            if ("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as the loaded branch, except that no save follows, since the expand request
                // asked the manager to save.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    handToService = false;
                }
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist expandedPlaylist = Audioplayer_1598985028_25ec337121_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    updateModeIndicators();
                    if (handToService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // The refresh progress stops even when no expanded list was returned.
                hideRefreshAction();
                return;
            }
            // Only ERROR is handled past this point. PLAYLIST_SAVED falls through with no effect,
            // and so does an ERROR without a status extra. valueOf throws on a status name that
            // ExpandStatus does not define.
            if (!"com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev529291.app899437.Audioplayer_1598985028_25ec337121.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.ixlerel.dev529291.app899437.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (ExpandStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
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
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Mirrors AudioService broadcasts in the player strip.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are ignored unless the service holds this list, so another screen's
            // playback leaves this one unchanged.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev529291.app899437.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529291.app899437.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    default:
                        break;
                    // Preparing shows the pause button and zeroes the position before the track
                    // starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped clears a real title to empty but leaves the no_track text.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // updatePlaybackUi restarts the ticker and refreshes duration and title.
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        break;
                    }
                    // Paused shows play and starts the blinking time.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;
                    }
                }
                // Rows redraw after any state so the playing highlight follows.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev529291.app899437.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra moves the bar to 0.
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev529291.app899437.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev529291.app899437.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. While stopped, a shown title other than no_track
                // is cleared to "" instead of being replaced. Example: stopped with "Song" shown
                // gives "".
                final String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.NOW_PLAYING_TEXT");
                String title;
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    title = getString(R.string.no_track);
                }
                else {
                    title = nowPlayingText;
                    if (audioService != null) {
                        title = nowPlayingText;
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                            title = nowPlayingText;
                            if (statusText != null) {
                                title = nowPlayingText;
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    title = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(title);
            }
            else if (!"com.ixlerel.dev529291.app899437.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev529291.app899437.broadcast.ERROR".equals(action)) {
                // Errors show in the title area; TRACK_CHANGED has no effect here.
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }

    }

    // Brings the cache states of the playlist's items in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute; the task reads the activity's fields from its background thread.
         */
        Audioplayer_1598985028_25ec337121 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            final Playlist playlist = this.activity.playlist;
            boolean changed = false;
            // Without a playlist or a bound cache service nothing changes and false is returned.
            if (playlist != null && this.activity.audioCacheService != null) {
                // The two cache policies are read once per run.
                final boolean keepDownloaded = CachePolicy.isKeepCachedEnabled();
                final boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    // Playback states apply only when the service holds this list; otherwise the
                    // current item is the AudioItem.empty() placeholder.
                    final boolean matches = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    final AudioItem currentItem = matches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = this.activity.playlist.size();
                    changed = false;
                    // Cancellation is checked before each item, so cancel(true) from syncCache or
                    // onStop stops the loop between items.
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean sameAs = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.containsItem(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                // Pinned entries stay pinned only while keep-cached is on and the
                                // file exists. Unpinned DOWNLOADED entries get pinned when both
                                // hold and are reset to NONE otherwise. Example: keep-cached off,
                                // file present, DOWNLOADED gives NONE.
                                if (cacheItem.pinned) {
                                    if (!(keepDownloaded && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepDownloaded && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is the snapshot taken before the updates above.
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued cacheable non-live items are
                                // queued again.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        this.activity.audioCacheService.enqueueDownload(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!matches || !sameAs)) {
                                    // A PLAYING or STREAMING entry that is not the service's
                                    // current item of this list is marked STOPPED.
                                    this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item takes STREAMING, PLAYING or PAUSED from
                            // the player; in any other player state it is left as is.
                            if (matches && sameAs) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // With no bound player only the pinning rules run, and no playback states
                    // change.
                    final int size = this.activity.playlist.size();
                    changed = false;
                    for (int j = 0; j < size && !this.isCancelled(); j++) {
                        final AudioItem item = this.activity.playlist.getItem(j);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.audioCacheService.containsItem(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                // Same pinning rules as the bound branch; unchanged entries skip
                                // the changed flag.
                                if (cacheItem.pinned) {
                                    if (keepDownloaded && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemFlag(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepDownloaded && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.audioCacheService;
            }
            // The result reports whether any cache entry was updated.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws the rows only when entries changed and the task was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
