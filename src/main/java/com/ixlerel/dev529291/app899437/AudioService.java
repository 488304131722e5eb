/*
 * Screens drive the service either by binding, using LocalBinder and the public getters and
 * setters, or by start intents carrying the ACTION_* strings, which onStartCommand dispatches.
 * Each track gets a fresh MediaPlayer that prepares asynchronously. onPrepared, onCompletion and
 * onError then drive the state through Stopped, Preparing and Playing or Paused. Every state
 * change goes through setState, which copies it into the playlist, broadcasts STATE_CHANGED and
 * moves the service into or out of the foreground. Playlist managers on worker threads reach the
 * running instance through static hooks. These post to the main thread, where takeOver swaps in
 * fresh playlist copies or supplies a play request that is waiting for a load.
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
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * The playback service the player screens bind to. It plays the tracks of the playlist it is
 * given, one at a time with a MediaPlayer, moves on by the playlist's modes when a track ends, and
 * reports what it does by local broadcasts. While a track is loaded it runs in the foreground with
 * a notification that opens the screen owning the playlist.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Sent by name in broadcasts and preferences, so the spelling is exact. */
    public enum PlaybackState { Preparing, Stopped, Playing, Paused }

    private static final String PACKAGE = "com.ixlerel.dev529291.app899437";
    /**
     * getActionPlay and the other getters return these strings, so callers build start intents
     * without spelling them out.
     */
    private static final String ACTION_PLAY = PACKAGE + ".audio.action.PLAY";
    private static final String ACTION_PAUSE = PACKAGE + ".audio.action.PAUSE";
    private static final String ACTION_STOP = PACKAGE + ".audio.action.STOP";
    private static final String ACTION_PREVIOUS = PACKAGE + ".audio.action.PREVIOUS";
    private static final String ACTION_NEXT = PACKAGE + ".audio.action.NEXT";
    private static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE + ".extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PACKAGE + ".extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_TITLE = PACKAGE + ".extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = PACKAGE + ".extra.PLAYLIST_LOAD_INTENT";
    /** The playlist id on the playlist managers' broadcasts. */
    private static final String EXTRA_MANAGER_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String CHANNEL_ID = "playback";
    /**
     * Every playback notification uses one id, so each startForeground replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /** The created service, for the static hooks that the playlist managers call. */
    private static volatile AudioService running;

    /**
     * Where, in ms, the next track that starts playing begins; it is used once. The screens set it
     * to 0 whenever they hand over a playlist, so their tracks play from the start.
     */
    public int resumePosition;

    /**
     * Bound to the main looper, so work posted from the managers' worker threads runs on the
     * thread that owns the player and the fields.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcaster;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist playlist;
    /** The track in the player; null when stopped. */
    private AudioItem currentItem;
    /** The track in the player plays from its file in the current cache. */
    private boolean playingCachedFile;
    private boolean resumeEnabled;
    /**
     * Echoed in every STATE_CHANGED broadcast. The value comes from the latest bind or PLAY that
     * carries PLAYER_TYPE.
     */
    private int playerType;
    /** A PLAY for a playlist the service does not hold, waiting for that playlist's manager. */
    private Intent pendingPlay;
    /**
     * takeOver sets this when the awaited playlist arrives; it is read once the manager's
     * broadcast comes in.
     */
    private Playlist loadedPlaylist;
    private BroadcastReceiver managerReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Published for the static hooks; onDestroy clears it only if it still points to this
        // instance.
        running = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without the extra, the previous player type stays.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as an intent with no action, and nothing happens.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            play(intent);
        } else if (ACTION_PAUSE.equals(action) && state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
            // The playlist moves first, then whatever track it now points at starts. An index with
            // no track stops the service.
            playlist.previous();
            playTrack(playlist.getCurrentIndex());
        } else if (ACTION_NEXT.equals(action) && playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            playTrack(playlist.getCurrentIndex());
        }
        // Not sticky: if the process is killed, the system does not recreate the service by
        // itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        // Unregisters any waiting manager receiver before the player is released.
        dropPendingPlay();
        releasePlayer();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Plays the track the request names in the service's playlist. A request for another playlist
     * (PLAYLIST_ID) that carries its manager's load intent has the manager load it first.
     */
    private void play(Intent request) {
        String id = request.getStringExtra(EXTRA_PLAYLIST_ID);
        // A request without PLAYLIST_ID, or for the playlist already held, plays directly. A
        // request for another playlist that has no load intent is dropped without an answer.
        if (id != null && (playlist == null || !id.equals(playlist.id))) {
            PendingIntent load = request.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (load != null) {
                requestPlaylist(request, load);
            }
            return;
        }
        if (playlist == null) {
            return;
        }
        // -1 (or no index) plays the current track, or the first after the end of play.
        int index = trackIndex(request.getIntExtra(EXTRA_TRACK_INDEX, -1), request.getStringExtra(EXTRA_TITLE));
        if (index == -1) {
            index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }
        playlist.setCurrentIndex(index);
        // Playback restarts unless this same track is already loaded. A paused same track resumes,
        // and a same track that is playing or preparing is left alone.
        if (state == PlaybackState.Stopped || !AudioItem.areSame(playlist.getItem(index), currentItem)) {
            playTrack(index);
        } else if (state == PlaybackState.Paused) {
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    /** The index a request names; a TITLE that its track no longer has is looked up by title. */
    private int trackIndex(int index, String title) {
        AudioItem item = playlist.getItem(index);
        // Example: after a reload, index 3 holds a different title, so the first track with the
        // requested title is used instead. If no title matches, the original index stands.
        if (title != null && (item == null || !title.equals(item.title))) {
            for (int i = 0; i < playlist.size(); i++) {
                if (title.equals(playlist.getItem(i).title)) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Sends the manager's load intent and waits for its broadcast: PLAYLIST_LOADED plays the
     * request in the playlist the manager handed to onPlaylistLoaded, PLAYLIST_NOT_LOADED drops it.
     */
    private void requestPlaylist(final Intent request, PendingIntent load) {
        // Only one play can wait at a time; a newer request replaces the older receiver.
        dropPendingPlay();
        final String prefix = request.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        managerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = request.getStringExtra(EXTRA_PLAYLIST_ID);
                Playlist loaded = loadedPlaylist;
                dropPendingPlay();
                // Both the action and the playlist id must match, and takeOver must already have
                // stored the loaded playlist. Otherwise the request fails with an error naming its
                // TITLE.
                if ((prefix + "broadcast.PLAYLIST_LOADED").equals(intent.getAction()) && loaded != null
                        && id.equals(intent.getStringExtra(EXTRA_MANAGER_PLAYLIST_ID))) {
                    // dropPendingPlay ran first, and after setPlaylist the id matches, so play
                    // takes the direct path and does not come back here.
                    setPlaylist(loaded);
                    play(request);
                } else {
                    sendError(request.getStringExtra(EXTRA_TITLE));
                }
            }
        };
        // The receiver is registered before the load intent is sent, so a manager that answers
        // quickly is not missed.
        pendingPlay = request;
        broadcaster.registerReceiver(managerReceiver, filter);
        try {
            load.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled load intent fails at once, with the same error broadcast as a playlist
            // that did not load.
            dropPendingPlay();
            sendError(request.getStringExtra(EXTRA_TITLE));
        }
    }

    private void dropPendingPlay() {
        if (managerReceiver != null) {
            broadcaster.unregisterReceiver(managerReceiver);
        }
        managerReceiver = null;
        pendingPlay = null;
        loadedPlaylist = null;
    }

    /** Loads the track at index into a new player; an index without a track stops. */
    private void playTrack(int index) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            stop();
            return;
        }
        // The old player is released before the new one is created, so at most one MediaPlayer
        // exists at a time.
        releasePlayer();
        currentItem = item;
        // Reset for every track; it becomes true below only when a cached file exists.
        playingCachedFile = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        send(new Intent(PACKAGE + ".broadcast.TRACK_CHANGED"));
        send(new Intent(PACKAGE + ".broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra(PACKAGE + ".extra.NOW_PLAYING_TEXT", getNowPlayingText()));
        try {
            if (item.isAsset()) {
                // Asset tracks are relative to the playlist's folder. Example: folder music and
                // uri a.mp3 open music/a.mp3.
                String path = TextUtils.isEmpty(playlist.folder) ? item.uri : playlist.folder + "/" + item.uri;
                AssetFileDescriptor asset = getAssets().openFd(path);
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
            } else {
                // A download in the screens' current cache plays from its file.
                AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
                // A track needs both the pin flag and an existing file. A pinned entry whose file
                // is gone, or a "" path, fails isFile, so the web address is used instead.
                String cached = cache != null && cache.hasCachedFile(item.uri) ? cache.getFilePath(item.uri) : "";
                playingCachedFile = new File(cached).isFile();
                player.setDataSource(playingCachedFile ? cached : item.uri);
            }
            // Preparing is broadcast and the notification is posted before prepareAsync, so the
            // service is in the foreground while the track loads.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // Any failure to open the source stops the service and broadcasts an error naming the
            // track.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
        // resumePosition is used by the first prepared track and then reset, so later tracks start
        // at 0.
        if (resumePosition > 0) {
            seekTo(resumePosition);
            resumePosition = 0;
        }
    }

    /** The track has ended: the playlist's repeat and shuffle modes pick the next, or the end. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist == null) {
            stop();
            return;
        }
        // COMPLETED lets the playlist apply its modes. If the playlist lands on an index without a
        // track, playTrack stops the service.
        playlist.next(Playlist.AdvanceReason.COMPLETED);
        playTrack(playlist.getCurrentIndex());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail() {
        // Read before stop clears currentItem, so the error can still name the track.
        String text = getNowPlayingText();
        stop();
        sendError(text);
    }

    private void sendError(String text) {
        send(new Intent(PACKAGE + ".broadcast.ERROR")
                .putExtra(PACKAGE + ".extra.ERROR_MESSAGE", getString(R.string.audio_service_error, text != null ? text : "")));
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        setState(PlaybackState.Stopped);
        // stopSelf ends the started part of the service; screens that are still bound keep it
        // alive.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // Copied into the playlist so that a copy saved or handed over later carries the
            // state, which setPlaylist checks when resuming.
            playlist.playerState = newState;
        }
        send(new Intent(PACKAGE + ".broadcast.STATE_CHANGED")
                .putExtra(PACKAGE + ".extra.STATE", newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
        // Stopped leaves the foreground and removes the notification. Every other state posts the
        // notification again, which also switches the icon for Paused.
        if (newState == PlaybackState.Stopped) {
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    /** Names the track and opens the screen that owns the playlist (its id is the class name). */
    private Notification buildNotification() {
        // Creating a channel that already exists does no harm, so this runs on every rebuild.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.audio_service_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setOngoing(true);
        if (playlist != null && playlist.id != null) {
            Intent open = new Intent().setClassName(this, playlist.id)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fromNotification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each time.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    private void send(Intent broadcast) {
        // CATEGORY_DEFAULT is added so that receivers filtering on that category match, as this
        // service's own manager filter does.
        broadcaster.sendBroadcast(broadcast.addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Called by a playlist manager on its worker thread with a playlist it has loaded. */
    static void onPlaylistLoaded(Playlist loaded) {
        post(loaded);
    }

    /** Called by a playlist manager on its worker thread with the playlist it has expanded. */
    static void onPlaylistExpanded(Playlist expanded) {
        post(expanded);
    }

    private static void post(final Playlist list) {
        // Read once into a local, so the posted work goes to the instance seen at this moment even
        // if running changes later.
        final AudioService service = running;
        if (service != null && list != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.takeOver(list);
                }
            });
        }
    }

    /**
     * Keeps the service's playlist current: a new copy of the same logical playlist replaces it,
     * on the track being played (or the current one) where that is still in the list. A list
     * without tracks, such as the shell a screen hands its manager to expand, is not taken.
     */
    private void takeOver(Playlist list) {
        // Checked before the same-playlist test, so a waiting request can receive a playlist the
        // service does not hold yet.
        if (pendingPlay != null && list.id != null && list.id.equals(pendingPlay.getStringExtra(EXTRA_PLAYLIST_ID))) {
            loadedPlaylist = list;
        }
        // The playlist == list test skips a post of the very object already held, so handing over
        // the same instance again changes nothing.
        if (playlist == null || playlist == list || !playlist.isSamePlaylist(list) || list.size() == 0) {
            return;
        }
        // Example: the track being played was at index 2 and sits at 5 in the new copy, so the
        // copy's current index becomes 5. If the track is missing, the copy keeps its own index.
        int index = list.indexOf(currentItem != null ? currentItem : playlist.getCurrentItem());
        if (index != -1) {
            list.setCurrentIndex(index);
        }
        // The new copy takes on the live state, so a later save or hand-over does not lose it.
        list.playerState = state;
        playlist = list;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    /**
     * With resuming enabled, a playlist handed over while nothing plays that was saved as Playing
     * starts again by itself, on its current track from resumePosition. Off unless enabled; the
     * screens keep it off.
     */
    public void setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The track being played keeps playing; the next one comes from this playlist. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Resumes only when nothing is playing and the playlist handed over records Playing.
        if (resumeEnabled && playlist != null && playlist.playerState == PlaybackState.Playing
                && state == PlaybackState.Stopped) {
            playTrack(playlist.getCurrentIndex());
        }
    }

    /** In ms; -1 when no track is loaded. */
    public int getCurrentPosition() {
        // The position is asked for only while a track is prepared, that is, Playing or Paused.
        return isTrackLoaded() ? player.getCurrentPosition() : -1;
    }

    /** In ms; -1 when no track is loaded. */
    public int getDuration() {
        return isTrackLoaded() ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** The track plays from its web address. */
    public boolean isStreaming() {
        // False for a web track that is playing from its cached file.
        return currentItem != null && currentItem.isWebStream() && !playingCachedFile;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Prepared, so position and duration are known: playing or paused. */
    public boolean isTrackLoaded() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The title of the track in the player (its uri when it has none); "" when stopped. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        return TextUtils.isEmpty(currentItem.title) ? currentItem.uri : currentItem.title;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getActionPlay() {
        return ACTION_PLAY;
    }

    public String getActionPause() {
        return ACTION_PAUSE;
    }

    public String getActionStop() {
        return ACTION_STOP;
    }

    public String getActionPrevious() {
        return ACTION_PREVIOUS;
    }

    public String getActionNext() {
        return ACTION_NEXT;
    }

    /** Seeks the loaded track; reported as POSITION_CHANGED. */
    public void seekTo(int ms) {
        if (isTrackLoaded()) {
            // Only a loaded track seeks and an earlier call is ignored, which is why onPrepared
            // seeks to resumePosition only after starting.
            player.seekTo(ms);
            send(new Intent(PACKAGE + ".broadcast.POSITION_CHANGED").putExtra(PACKAGE + ".extra.SEEK_POSITION", ms));
        }
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            // Without a playlist the mode is kept nowhere, and getRepeatMode then reports OFF.
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }
}
