package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screen with the stream and the podcast, as the app starts it, with the app's services
 * running. Its web entries are served, where a test needs them, on localhost:8000 as they name it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // tall enough to lay out every row
public class Audioplayer_1598985302_d9d227988bTest {

    private static final String WEB_TRACK =
            "http://localhost:8000/Audioplayer_1598985302_d9d227988b/playlist_1/tone_b.wav";

    private AppHost host;
    private AudioService service;
    private ActivityController<Audioplayer_1598985302_d9d227988b> controller;
    private Audioplayer_1598985302_d9d227988b screen;
    private HttpServer server;

    @Before
    public void open() throws Exception {
        // every track lasts 61 s; assets are told apart by their offset in the package
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(61000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        host = new AppHost();
        service = host.service(AudioService.class);
        controller = Robolectric.buildActivity(Audioplayer_1598985302_d9d227988b.class).setup();
        screen = controller.get();
        host.runUntil(() -> rows() == 4);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        host.destroy();
        if (server != null)
            server.stop(0);
    }

    /** Serves the assets folder, as the web copies and the feed expect, and the stream's status page. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/7.html") ? "<html><body>3,1,7,50,5,128,Tone F - Live</body></html>".getBytes()
                    : Files.readAllBytes(Paths.get("src/main/assets", path));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private int rows() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        return adapter != null ? adapter.getItemCount() : 0;
    }

    private View row(int position) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(android.R.id.text1)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The entry of a track's long-press menu with this title, or null. */
    private MenuItem trackMenuItem(int position, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(titleRes)))
                return menu.getItem(i);
        }
        return null;
    }

    private void play(int position) throws Exception {
        row(position).performClick();
        host.runUntil(() -> service.isPlaying() && service.getCurrentItem() != null
                && service.getCurrentItem().isSameAs(service.getPlaylist().getItem(position)));
    }

    /** Opens a track's info dialog and waits for it. */
    private Dialog trackInfo(int position) throws Exception {
        screen.onContextItemSelected(trackMenuItem(position, R.string.audio_context_menu_track_info));
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsItsTracksAndNoEpisodeWhileTheFeedIsNotServed() {
        assertEquals(screen.getString(R.string.Audioplayer_1598985302_d9d227988b_activity_title),
                screen.getTitle().toString());
        String[] titles = {"Tone B", "Tone F", "Tone B (web copy)", "Live tones"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], rowTitle(i));
        assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));
    }

    @Test
    public void refreshExpandsTheServedFeedIntoItsEpisodes() throws Exception {
        serve();
        MenuItem refresh = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        screen.onOptionsItemSelected(refresh);
        host.runUntil(() -> rows() == 6);

        assertEquals("Live tones", rowTitle(3));
        assertEquals("Episode 1: Tone F", rowTitle(4));
        assertEquals("Episode 2: Tone B", rowTitle(5));
        assertEquals(6, service.getPlaylist().size());
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsFollowTheService() throws Exception {
        play(1);

        assertEquals("Tone F", text(R.id.track_title));
        assertEquals("1:01", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(screen.getString(R.string.audio_row_playing),
                ((TextView) row(1).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void pauseNextAndTheSeekBarReachTheService() throws Exception {
        play(0);
        screen.findViewById(R.id.pause).performClick();
        host.runUntil(() -> service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        host.runUntil(() -> service.isPlaying() && "Tone F".equals(service.getNowPlayingText()));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(R.id.time_current));
        host.runUntil(() -> service.getCurrentPosition() >= 30000);
    }

    @Test
    public void shuffleAndRepeatCycleAndPersistInTheSavedList() throws Exception {
        play(0);
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        screen.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());

        android.content.SharedPreferences prefs = screen.getSharedPreferences(
                "com.ixlerel.dev529291.app899437.AudioActivity", Context.MODE_PRIVATE);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        // a new screen loads the list that the manager saved, with the stored modes
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Audioplayer_1598985302_d9d227988b.class).setup();
        screen = controller.get();
        host.runUntil(() -> rows() == 4);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
    }

    @Test
    public void shareSendsTheListeningText() throws Exception {
        play(1);
        shadowOf(screen).clickMenuItem(R.id.share);

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone F", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() throws Exception {
        String asset = "asset@" + screen.getAssets()
                .openFd("Audioplayer_1598985302_d9d227988b/playlist_1/tone_f.wav").getStartOffset();
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tuning Fork");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1711");

        Dialog dialog = trackInfo(1);
        assertEquals("Tuning Fork", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("1711", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.album_heading).getVisibility());
        assertEquals("698 Hz", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoOfTheStreamShowsItsStatusLine() throws Exception {
        serve();
        Dialog dialog = trackInfo(3);
        String separator = System.getProperty("line.separator");
        assertEquals("Live tones" + separator + separator + "Tone F - Live",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith("Status: online" + separator + "Listeners: 3 (5 unique)"));
    }

    @Test
    public void trackInfoOfTheStreamWithoutItsServerShowsTheTitleOnly() throws Exception {
        Dialog dialog = trackInfo(3);
        assertEquals("Live tones", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        // the failed stream is not asked again
        assertEquals("http://localhost:8000/Audioplayer_1598985302_d9d227988b/live", screen.lastBadHtml);
    }

    private void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), screen.getPackageName(), mode);
    }

    @Test
    public void setAsNotificationSoundRunsTheServiceAfterThePermissionsButNotForTheStream() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        screen.onContextItemSelected(trackMenuItem(1, R.string.audio_context_menu_notification_sound));

        // the write-settings screen is asked for first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> true);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

        // then storage, after which the service sets the track
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
        shadowOf(screen.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.runUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) != null);

        // a live stream is turned down
        screen.onContextItemSelected(trackMenuItem(3, R.string.audio_context_menu_notification_sound));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCacheEntryDownloadsTheWebTrackButNotTheStream() throws Exception {
        assertNull(trackMenuItem(0, R.string.audio_context_menu_cache_track));
        assertNull(trackMenuItem(3, R.string.audio_context_menu_cache_track));
        MenuItem download = trackMenuItem(2, R.string.audio_context_menu_cache_track);
        assertNotNull(download);

        screen.onContextItemSelected(download);
        Intent downloader = shadowOf(screen.getApplication()).peekNextStartedService();
        assertEquals(FileDownloader.class.getName(), downloader.getComponent().getClassName());
        assertEquals(WEB_TRACK, downloader.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI"));
        assertFalse(host.service(AudioCacheService.class).getCacheItem(WEB_TRACK).pinned);
        assertTrue(host.service(AudioCacheService.class).containsItem(WEB_TRACK));
    }
}
