/*
 * Tests the four screens' playlist managers by calling onHandleIntent directly and recording the
 * local broadcasts each one sends. listen registers a receiver for a manager's five broadcast
 * actions, and handle runs a request then idles the main looper so those broadcasts arrive.
 * savesAndLoads drives load, save and load through a manager's static current playlist, then
 * expandReachesTheService checks that an expanded list replaces the one an AudioService holds. The
 * last test swaps in a table for resources to check expanding, saving after expanding and
 * reloading.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Shared package prefix of action prefixes, playlist ids and extra names.
     */
    private static final String P = "com.ixlerel.dev529291.app899437.";
    private static final String EXTRA = P + "PlaylistManager.extra.";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Actions received, with the manager's prefix cut off, in the order they arrived;
     * savesAndLoads clears it before the next manager.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private void listen(String prefix) {
        IntentFilter filter = new IntentFilter();
        // The five result actions a manager can send, each formed as prefix + "broadcast." + name.
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // The default category is added so broadcasts that carry it still match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Cutting the prefix leaves names like "broadcast.PLAYLIST_LOADED", the same for
                // every manager.
                broadcasts.add(intent.getAction().substring(prefix.length()));
            }
        }, filter);
    }

    private static Intent request(String prefix, String action) {
        // Each manager's file name comes from its own prefix, so the managers never read each
        // other's saves.
        return new Intent(prefix + "action." + action).putExtra(EXTRA + "FILENAME", prefix + "json");
    }

    private void handle(Consumer<Intent> manager, Intent request) {
        manager.accept(request);
        // Broadcasts are posted to the main looper and not delivered at once, so idling is what
        // lets the receiver see them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void savesAndLoads(String prefix, Consumer<Intent> manager, Consumer<Playlist> stage,
                               Supplier<Playlist> current) {
        listen(prefix);
        Playlist playlist = new Playlist.PlaylistBuilder(prefix, "source/playlist_1").addTracks(
                new String[]{"a.wav", "http://localhost:8000/b.wav"}, new String[]{"A", "B"},
                new String[]{"", ""}, new String[]{"asset", "url"}).build();

        // Loading before anything is saved must report PLAYLIST_NOT_LOADED.
        handle(manager, request(prefix, "LOAD"));
        stage.accept(playlist);
        handle(manager, request(prefix, "SAVE"));
        // The current playlist is cleared, so only the file can bring it back on the next load.
        stage.accept(null);
        handle(manager, request(prefix, "LOAD"));

        assertEquals(Arrays.asList("broadcast.PLAYLIST_NOT_LOADED", "broadcast.PLAYLIST_SAVED",
                "broadcast.PLAYLIST_LOADED"), broadcasts);
        // The loaded list is a new object equal in content and order to the saved one.
        assertNotSame(playlist, current.get());
        assertTrue(current.get().isSamePlaylist(playlist) && current.get().hasSameOrder(playlist));
        expandReachesTheService(prefix, manager, stage, current);
        // Clearing leaves the list empty for the next manager's run, whose expected sequence
        // starts fresh.
        broadcasts.clear();
    }

    @Test
    public void eachManagerSavesLoadsAndExpandsItsPlaylist() {
        savesAndLoads(Audioplayer_1598984439_f6e6c7739c_PlaylistManager.getActionPrefix(),
                Robolectric.buildService(Audioplayer_1598984439_f6e6c7739c_PlaylistManager.class).create().get()::onHandleIntent,
                Audioplayer_1598984439_f6e6c7739c_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1598984439_f6e6c7739c_PlaylistManager::getCurrentPlaylist);
        savesAndLoads(Audioplayer_1598984723_0cc875601d_PlaylistManager.getActionPrefix(),
                Robolectric.buildService(Audioplayer_1598984723_0cc875601d_PlaylistManager.class).create().get()::onHandleIntent,
                Audioplayer_1598984723_0cc875601d_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1598984723_0cc875601d_PlaylistManager::getCurrentPlaylist);
        savesAndLoads(Audioplayer_1598985028_25ec337121_PlaylistManager.getActionPrefix(),
                Robolectric.buildService(Audioplayer_1598985028_25ec337121_PlaylistManager.class).create().get()::onHandleIntent,
                Audioplayer_1598985028_25ec337121_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1598985028_25ec337121_PlaylistManager::getCurrentPlaylist);
        // This manager keeps its list through setCachedPlaylist and getCachedPlaylist rather than
        // a current playlist.
        savesAndLoads(Audioplayer_1598985302_d9d227988b_PlaylistManager.getActionPrefix(),
                Robolectric.buildService(Audioplayer_1598985302_d9d227988b_PlaylistManager.class).create().get()::onHandleIntent,
                Audioplayer_1598985302_d9d227988b_PlaylistManager::setCachedPlaylist,
                Audioplayer_1598985302_d9d227988b_PlaylistManager::getCachedPlaylist);
    }

    /** A service that plays the screen's list takes the list its manager has expanded from the screen's arrays. */
    private void expandReachesTheService(String prefix, Consumer<Intent> manager, Consumer<Playlist> stage,
                                         Supplier<Playlist> current) {
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        // The screen name is the part of the prefix between P and ".PlaylistManager.", for example
        // "Audioplayer_1598985302_d9d227988b".
        String screen = prefix.substring(P.length(), prefix.indexOf(".PlaylistManager."));
        // The shell carries only an id and source; it is handed to both the manager and the
        // service, so both start from the same list.
        Playlist shell = new Playlist.PlaylistBuilder(P + screen, "playlist").build();
        stage.accept(shell);
        controller.get().setPlaylist(shell);
        Intent expand = new Intent(prefix + "action.EXPAND");
        String[][] arrays = {{"FILES", "files"}, {"TITLES", "titles"}, {"DESCRIPTIONS", "descriptions"},
                {"TRACK_TYPES", "types"}};
        for (String[] array : arrays) {
            // Each array's resource id is the screen name followed by "_track_" and its kind,
            // passed under the matching RES_ID extra.
            expand.putExtra(EXTRA + array[0] + "_RES_ID", context.getResources().getIdentifier(
                    screen + "_track_" + array[1], "array", context.getPackageName()));
        }
        handle(manager, expand);

        // After expanding, the manager holds a new playlist, and the service must hold that very
        // object and no copy of it.
        assertNotSame(shell, current.get());
        assertSame(current.get(), controller.get().getPlaylist());
        controller.destroy();
    }

    /** The screens' track arrays are not in this build, so the manager reads a table instead. */
    @Test
    public void expandBuildsThePlaylistFromTheArraysAndSavesIt() {
        final String[][] arrays = {{"http://localhost:8000/one.wav", "/sdcard/two.mp3"}, {"One", "Two"},
                {"first", "second"}, {"url", "file"}};
        Audioplayer_1598985302_d9d227988b_PlaylistManager manager = new Audioplayer_1598985302_d9d227988b_PlaylistManager() {
            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                // The Resources handed back answer getStringArray from the local table by id minus
                // one, so id 1 gives files and id 4 gives types.
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return arrays[id - 1];
                    }
                };
            }
        };
        // Creating the service through a controller attaches a context, which super.getResources
        // needs.
        ServiceController.of(manager, new Intent()).create();
        String prefix = Audioplayer_1598985302_d9d227988b_PlaylistManager.getActionPrefix();
        listen(prefix);
        Playlist.PlaylistBuilder shell = new Playlist.PlaylistBuilder(context);
        // The shell carries the screen's source, id and a description, which must survive
        // expanding.
        shell.source = "Audioplayer_1598985302_d9d227988b/playlist_1";
        shell.id = P + "Audioplayer_1598985302_d9d227988b";
        shell.description = "shown";
        Audioplayer_1598985302_d9d227988b_PlaylistManager.setCachedPlaylist(shell.build());

        // SAVE_AFTER_EXPANDING makes one request give both an expanded and a saved broadcast, and
        // the LOAD after it reads that save.
        handle(manager::onHandleIntent, request(prefix, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1)
                .putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        Playlist expanded = Audioplayer_1598985302_d9d227988b_PlaylistManager.getCachedPlaylist();
        handle(manager::onHandleIntent, request(prefix, "LOAD"));

        assertEquals(Arrays.asList("broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED",
                "broadcast.PLAYLIST_LOADED"), broadcasts);
        // The table holds two files, so the expanded list has two items, and item 1's uri is the
        // second file as given.
        assertEquals(2, expanded.size());
        assertEquals("/sdcard/two.mp3", expanded.getItemUri(1));
        assertEquals("shown", expanded.description);
        Playlist loaded = Audioplayer_1598985302_d9d227988b_PlaylistManager.getCachedPlaylist();
        // The reloaded list must match the expanded one in content and order.
        assertTrue(loaded.isSamePlaylist(expanded) && loaded.hasSameOrder(expanded));
    }
}
