/*
 * Tests AudioService with tracks faked by ShadowMediaPlayer, so no audio is decoded and no network
 * is used. Each test creates and binds a new service with the START intent and records its local
 * broadcasts. Starts go through the controller with rising ids and the main looper is idled after
 * each one, so state changes and broadcasts land before the assertions. Idling the main looper for
 * a duration stands in for playback time, which lets one-second tracks end and advance. Playlists
 * written to FILE are loaded through the playlist manager service to test reloads and play
 * requests for another playlist.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String P = "com.ixlerel.dev529291.app899437.";
    /**
     * Class name of the screen that owns the playlist; the notification's open intent must target
     * it.
     */
    private static final String OWNER = P + "Audioplayer_1598985302_d9d227988b";
    private static final String SOURCE = "Audioplayer_1598985302_d9d227988b/playlist_1";
    /**
     * The file that a playlist is written to and that the manager reads back.
     */
    private static final String FILE = "Audioplayer_1598985302_d9d227988b_playlist.json";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private int startId;

    @Before
    public void bindService() {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Built with the START intent and then bound, so the service is created with a client
        // holding it.
        controller = Robolectric.buildService(AudioService.class,
                new Intent(P + "audio.action.START", null, context, AudioService.class)).create().bind();
        service = controller.get();
    }

    @After
    public void destroyService() {
        controller.destroy();
    }

    private static String uri(String name) {
        // The host is never contacted, because the shadow player answers for any uri registered
        // with it.
        return "http://localhost:8000/" + name + ".wav";
    }

    /** url tracks of one second each, registered with the shadow player. */
    private static Playlist playlist(String... names) {
        String[] uris = new String[names.length];
        String[] types = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            uris[i] = uri(names[i]);
            types[i] = "url";
            // One second long with no preparation delay, so a single idle takes play from
            // Preparing to Playing.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uris[i]), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return new Playlist.PlaylistBuilder(OWNER, SOURCE).addTracks(uris, names, names, types).build();
    }

    private void start(Intent intent) {
        controller.withIntent(intent).startCommand(0, ++startId);
        // Idling at once runs preparation and posted broadcasts before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action, int trackIndex) {
        // The tests pass -1 where no track is chosen.
        start(new Intent(P + "audio.action." + action, null, context, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", trackIndex));
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent broadcast : broadcasts) {
            if ((P + "broadcast.STATE_CHANGED").equals(broadcast.getAction())) {
                states.add(broadcast.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    private static void play(Duration duration) {
        // Moves the main looper's clock forward, which is how the shadow player's playback time
        // advances.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void playsPausesStopsAndMovesOnByTheList() {
        Playlist playlist = playlist("one", "two", "three");
        service.setPlaylist(playlist);

        send("PLAY", 0);
        assertTrue(service.isPlaying());
        assertEquals("one", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        // The foreground notification opens the owning screen and marks its intent as coming from
        // the notification.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OWNER, open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        send("PAUSE", -1);
        send("PLAY", 0);
        send("STOP", -1);
        // Preparing appears only on the first play; resuming after a pause goes straight to
        // Playing.
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
        // A stopped service reports position -1.
        assertEquals(-1, service.getCurrentPosition());
        assertTrue(shadowOf(service).isForegroundStopped());

        send("PLAY", -1);
        // After a stop, play followed by next lands on track two.
        send("NEXT", -1);
        assertEquals("two", service.getNowPlayingText());
        // One second of playback ends two, and three starts on its own.
        play(Duration.ofSeconds(1));
        assertEquals("three", service.getNowPlayingText());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playerState);
        // When the last track ends the service stops and the playlist index goes back to -1.
        play(Duration.ofSeconds(1));
        assertTrue(service.isStopped());
        assertEquals(-1, playlist.getCurrentIndex());
    }

    @Test
    public void failingSourcesReportErrors() {
        Playlist playlist = playlist("missing", "broken");
        // missing fails as soon as its source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri("missing")), new IOException("not found"));
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // broken plays but reports MEDIA_ERROR_UNKNOWN 500 ms in.
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri("broken")), broken);
        service.setPlaylist(playlist);

        send("PLAY", 0);
        // A failing source stops playback at once and sends an ERROR broadcast naming the track.
        assertTrue(service.isStopped());
        Intent error = broadcasts.get(broadcasts.size() - 1);
        assertEquals(P + "broadcast.ERROR", error.getAction());
        assertEquals(context.getString(R.string.audio_service_error, "missing"),
                error.getStringExtra(P + "extra.ERROR_MESSAGE"));

        send("PLAY", 1);
        assertTrue(service.isPlaying());
        // Half a second of playback reaches the scheduled error.
        play(Duration.ofMillis(500));
        assertTrue(service.isStopped());
        assertEquals(context.getString(R.string.audio_service_error, "broken"),
                broadcasts.get(broadcasts.size() - 1).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    /** The cache's autoplay request names a playlist the service does not hold. */
    @Test
    public void playRequestForAnotherPlaylistHasItsManagerLoadIt() throws IOException {
        Playlist saved = playlist("one", "two");
        new Playlist.PlaylistLoader(saved).write(context, FILE);
        Intent load = Audioplayer_1598985302_d9d227988b_PlaylistManager.createLoadIntent(context, FILE);
        // The request names a playlist owner and carries a PendingIntent that loads the list, not
        // the list itself.
        start(new Intent(P + "audio.action.PLAY", null, context, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 0)
                .putExtra(P + "extra.PLAYLIST_ID", OWNER)
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX",
                        Audioplayer_1598985302_d9d227988b_PlaylistManager.getActionPrefix())
                .putExtra(P + "extra.TITLE", "two")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1, load, 0)));
        // The service fires the load PendingIntent, which is recorded as a started service with
        // the manager's load action.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(load.getAction(), started.getAction());

        // onHandleIntent is called directly on this thread; idling the main looper then delivers
        // the loaded list to the service.
        Robolectric.buildService(Audioplayer_1598985302_d9d227988b_PlaylistManager.class, started).create().get()
                .onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();

        // The list came from the file with the same tracks in the same order, and two plays
        // although index 0 was sent, so the title decided the track.
        assertTrue(service.getPlaylist().isSamePlaylist(saved) && service.getPlaylist().hasSameOrder(saved));
        assertTrue(service.isPlaying());
        assertEquals("two", service.getNowPlayingText());
    }

    @Test
    public void reloadedPlaylistKeepsTheTrackBeingPlayed() throws IOException {
        service.setPlaylist(playlist("one", "two", "three"));
        send("PLAY", 2);
        // The reload moves three to the front, drops two and sets its own index to 1.
        Playlist reloaded = playlist("three", "one");
        reloaded.setCurrentIndex(1);
        new Playlist.PlaylistLoader(reloaded).write(context, FILE);

        Intent load = Audioplayer_1598985302_d9d227988b_PlaylistManager.createLoadIntent(context, FILE);
        Robolectric.buildService(Audioplayer_1598985302_d9d227988b_PlaylistManager.class, load).create().get()
                .onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();

        Playlist current = service.getPlaylist();
        assertTrue(current.hasSameOrder(reloaded));
        // The service sets the index to 0, where three now sits, instead of the file's 1, and
        // playback carries on without a stop.
        assertEquals(0, current.getCurrentIndex());
        assertSame(AudioService.PlaybackState.Playing, current.playerState);
        assertEquals("three", service.getNowPlayingText());
    }
}
