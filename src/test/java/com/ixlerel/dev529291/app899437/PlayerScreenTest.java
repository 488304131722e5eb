/*
 * Tests a player screen end to end, with a subclass naming the screen class, its assets folder and
 * its starting row count. open sets up fake media and the AppHost with its AudioService, then
 * start builds the screen and waits for its rows, and close tears down the screen before the host.
 * The helpers find rows, row texts, long-press menu entries and info dialogs through the screen's
 * RecyclerView and Robolectric shadows, and play waits until the service is playing the tapped
 * row. Expected texts come from the screen's resource arrays, looked up by name through tracks, so
 * each test works for every subclass.
 */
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What every player screen does, through one screen as the app starts it, with the app's services
 * running. Each screen's code is its own, so each has a subclass. Its data comes from the screen's
 * arrays: two bundled tones first, then the web copy of a tone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerScreenTest<A extends Activity> {

    /**
     * Used by start to build the screen and by tracks and listsItsTracks to form resource names
     * from its simple name.
     */
    private final Class<A> screenClass;
    /**
     * The assets folder that the first track's file path is resolved against.
     */
    private final String folder;
    /**
     * The number of rows the list must show before any test runs, and the count that
     * listsItsTracks and the shuffle check loop over.
     */
    private final int rows;

    /**
     * Holds the app's services for the whole test; close destroys it after the screen.
     */
    protected AppHost host;
    protected AudioService service;
    /**
     * Kept so tests can pause, stop and restart the screen; start replaces it.
     */
    protected ActivityController<A> controller;
    protected A screen;

    /** The screen, the assets folder of its tracks and the number of rows it opens with. */
    protected PlayerScreenTest(Class<A> screenClass, String folder, int rows) {
        this.screenClass = screenClass;
        this.folder = folder;
        this.rows = rows;
    }

    @Before
    public void open() throws Exception {
        // every track lasts 61 s; assets are told apart by their offset in the package
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(61000, 0));
        // An asset source is keyed by its offset in the package, so
        // trackInfoShowsTheTagsOfAnAssetTrack can register tags under the same key it computes
        // from openFd.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        host = new AppHost();
        service = host.service(AudioService.class);
        start();
    }

    private void start() throws Exception {
        // setup takes the screen through create, start and resume.
        controller = Robolectric.buildActivity(screenClass).setup();
        screen = controller.get();
        // start only returns once the adapter shows the expected number of rows, so tests can read
        // rows at once; a restart inside a test reuses this.
        host.runUntil(() -> rows() == rows);
    }

    @After
    public void close() {
        // The screen is taken down before the host, so its part in the host's services is undone
        // first.
        controller.pause().stop().destroy();
        host.destroy();
    }

    /** One of the screen's track arrays: files, titles, descriptions or types. */
    protected String[] tracks(String kind) {
        // The array is found by name, for example the simple class name followed by
        // "_track_titles" for kind "titles".
        return screen.getResources().getStringArray(screen.getResources().getIdentifier(
                screenClass.getSimpleName() + "_track_" + kind, "array", screen.getPackageName()));
    }

    protected int rows() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        // An adapter that is not yet set counts as 0 rows, so runUntil can ask before the list
        // exists.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    protected View row(int position) {
        // findViewByPosition gives only laid-out rows; a row off the screen comes back null and
        // rowText would then fail, which is why a screen may need a taller layout.
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }

    protected String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The entry of a track's long-press menu with this title, or null. */
    protected MenuItem trackMenuItem(int position, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The row fills a fresh menu just as a long press would, and the loop below finds the
        // entry by comparing titles.
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(titleRes)))
                return menu.getItem(i);
        }
        return null;
    }

    /** Opens a track's info dialog and waits for it. */
    protected Dialog trackInfo(int position) throws Exception {
        screen.onContextItemSelected(trackMenuItem(position, R.string.audio_context_menu_track_info));
        // The wait ends once the newest dialog is an AlertDialog that is showing, since the dialog
        // may appear only after the screen has done its lookups.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void play(int position) throws Exception {
        // The row is tapped through its click handler, the same path a user takes.
        row(position).performClick();
        // Playing alone is not enough: the current item must match the playlist item at this
        // position, so a track left over from before cannot pass the wait.
        host.runUntil(() -> service.isPlaying() && service.getCurrentItem() != null
                && service.getCurrentItem().isSameAs(service.getPlaylist().getItem(position)));
    }

    protected void allowWriteSettings(int mode) {
        // Sets the write-settings app-op for this app's uid and package, which decides whether the
        // screen must send the user to the system settings first.
        shadowOf((AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), screen.getPackageName(), mode);
    }

    @Test
    public void listsItsTracks() {
        // The expected title is the string named after the screen's simple class name followed by
        // "_activity_title".
        assertEquals(screen.getString(screen.getResources().getIdentifier(
                screenClass.getSimpleName() + "_activity_title", "string", screen.getPackageName())),
                screen.getTitle().toString());
        for (int i = 0; i < rows; i++)
            assertEquals(tracks("titles")[i], rowText(i, android.R.id.text1));
        // Before anything plays, the track title shows the no-track text.
        assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsFollowTheService() throws Exception {
        play(1);

        assertEquals(tracks("titles")[1], text(R.id.track_title));
        // The 61000 ms from open shows as one minute and one second.
        assertEquals("1:01", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // The playing row's second line says it is playing.
        assertEquals(screen.getString(R.string.audio_row_playing), rowText(1, android.R.id.text2));
    }

    @Test
    public void pauseNextAndTheSeekBarReachTheService() throws Exception {
        play(0);
        screen.findViewById(R.id.pause).performClick();
        host.runUntil(() -> service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        // Next moves from row 0 to the track titled in array slot 1, once the service reports it
        // playing.
        host.runUntil(() -> service.isPlaying() && tracks("titles")[1].equals(service.getNowPlayingText()));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Feeding progress as a user change at 30000 ms updates the label at once to "0:30", while
        // the service's position catches up later.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(R.id.time_current));
        host.runUntil(() -> service.getCurrentPosition() >= 30000);
    }

    /** Whether the time changes between two blinks. */
    private boolean timeBlinks() {
        // Reads the visibility of the current-time view across two 500 ms steps; a blink shows as
        // a change between the two readings.
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return time.getVisibility() != shown;
    }

    @Test
    public void thePausedTimeBlinksOnlyWhileTheScreenIsStarted() throws Exception {
        play(0);
        screen.findViewById(R.id.pause).performClick();
        host.runUntil(() -> service.isPaused());
        assertTrue(timeBlinks());

        // A stopped screen must not blink, and the same screen blinks again once started and
        // resumed.
        controller.pause().stop();
        assertFalse(timeBlinks());
        controller.start().resume();
        // The always-true condition gives the host a turn to settle the restarted screen before
        // the blink is measured.
        host.runUntil(() -> true);
        assertTrue(timeBlinks());
    }

    @Test
    public void shuffleAndRepeatCycleAndPersist() throws Exception {
        // the playing track moves to the top of the shuffled list, so the order always changes
        play(1);
        // Each tap on the repeat indicator moves to the next mode: the first gives one track, the
        // second all tracks.
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        screen.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        // the rows show the shuffled order, and a tapped row plays the track it shows
        host.runUntil(() -> true);
        // The adapter's items are checked against the row texts, so the rows show the shuffled
        // order the adapter holds.
        PlaylistAdapter adapter = (PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        for (int i = 0; i < rows; i++)
            assertEquals(adapter.getItem(i).title, rowText(i, android.R.id.text1));
        String shown = rowText(2, android.R.id.text1);
        // Tapping the third row must play the title the row showed, which checks the row-to-track
        // mapping after the shuffle.
        play(2);
        assertEquals(shown, service.getNowPlayingText());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());

        // The modes are stored under their enum names in a preferences file named after
        // AudioActivity, not after this screen.
        SharedPreferences prefs = screen.getSharedPreferences(
                "com.ixlerel.dev529291.app899437.AudioActivity", Context.MODE_PRIVATE);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        // a new screen builds or loads its list with the stored modes
        controller.pause().stop().destroy();
        start();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
    }

    @Test
    public void shareSendsTheListeningText() throws Exception {
        play(1);
        shadowOf(screen).clickMenuItem(R.id.share);

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is "Listening to " followed by the playing track's title.
        assertEquals("Listening to " + tracks("titles")[1], share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() throws Exception {
        // The key is the same "asset@" plus offset form that open makes for asset sources, so the
        // fake tags attach to the first track.
        String asset = "asset@" + screen.getAssets().openFd(folder + "/" + tracks("files")[0]).getStartOffset();
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tuning Fork");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1711");

        Dialog dialog = trackInfo(0);
        assertEquals("Tuning Fork", text(dialog, R.id.artist_text));
        assertEquals("1711", text(dialog, R.id.year_text));
        // No album tag was registered, so the album heading is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_heading).getVisibility());
        assertEquals(tracks("descriptions")[0], text(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfATrackWithoutTagsShowsItsOwnTitle() throws Exception {
        // Row 1 has no tags, so its title comes from the titles array and the artist heading is
        // hidden.
        Dialog dialog = trackInfo(1);
        assertEquals(tracks("titles")[1], text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_heading).getVisibility());
        assertEquals(tracks("descriptions")[1], text(dialog, R.id.description_text));
    }

    @Test
    public void setAsAlarmRunsTheServiceAfterThePermissions() throws Exception {
        // External storage is mounted and write-settings is refused, so the screen must first ask
        // for write-settings, then for storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        screen.onContextItemSelected(trackMenuItem(1, R.string.audio_context_menu_alarm_sound));

        // the write-settings screen is asked for first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> true);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // The app-op is allowed before the result is delivered, so the screen finds write-settings
        // granted when it checks again.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

        // then storage, after which the service sets the track
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Before the storage permission is granted, no alarm sound has been set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
        shadowOf(screen.getApplication()).grantPermissions(storage);
        // The grant is fed to the screen with the request code it used itself.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The service sets the alarm sound some time after the grant, so the test waits for it.
        host.runUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) != null);
    }

    @Test
    public void aReturningScreenMarksThePlayingTrackInTheCache() throws Exception {
        play(0);
        // The first screen is destroyed while the track plays, so the new screen must learn the
        // state from the cache service.
        controller.pause().stop().destroy();
        start();

        AudioCacheService cache = host.service(AudioCacheService.class);
        String uri = tracks("files")[0];
        host.runUntil(() -> cache.containsItem(uri) && cache.getCacheItem(uri).state == CacheItem.CacheState.PLAYING);
    }

    @Test
    public void aCacheEntryDownloadsAWebTrack() throws Exception {
        String webTrack = tracks("files")[2];
        // Row 0 is a bundled track and offers no cache entry, while row 2 is the web copy and
        // does.
        assertNull(trackMenuItem(0, R.string.audio_context_menu_cache_track));
        MenuItem download = trackMenuItem(2, R.string.audio_context_menu_cache_track);
        assertNotNull(download);

        screen.onContextItemSelected(download);
        // peekNextStartedService reads the started download service without taking it from the
        // queue.
        Intent downloader = shadowOf(screen.getApplication()).peekNextStartedService();
        assertEquals(FileDownloader.class.getName(), downloader.getComponent().getClassName());
        assertEquals(webTrack, downloader.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI"));
        // The download creates a cache entry for the web track at once, and that entry is not
        // pinned.
        assertFalse(host.service(AudioCacheService.class).getCacheItem(webTrack).pinned);
        assertTrue(host.service(AudioCacheService.class).containsItem(webTrack));
    }
}
