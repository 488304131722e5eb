/*
 * Tests Playlist and AudioItem under Robolectric, which supplies the Context and Parcel. Playlists
 * come from the builder through two helpers, and are then driven through classification by source
 * type, index moves under each repeat mode, shuffling, a save and load through PlaylistLoader, and
 * podcast feeds expanded while the playlist is built. Loading takes two calls in order: readHeader
 * names the file and reads the timestamp, then readPlaylist returns the playlist. The last test
 * round-trips a single AudioItem through a Parcel.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static final String OWNER = "com.ixlerel.dev529291.app899437.Audioplayer_1598985302_d9d227988b";
    private static final String SOURCE = "Audioplayer_1598985302_d9d227988b/playlist_1";

    /**
     * Passes a copy of the paths as both the title and the description arrays, so every item's
     * title and description equal its path.
     */
    private static Playlist build(String[] files, String[] types) {
        String[] texts = files.clone();
        return new Playlist.PlaylistBuilder(OWNER, SOURCE).addTracks(files, texts, texts, types).build();
    }

    /**
     * Makes count asset items named tone0.wav, tone1.wav and so on. Calling it twice with the same
     * count gives two playlists with equal tracks that are separate objects.
     */
    private static Playlist tracks(int count) {
        String[] files = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "tone" + i + ".wav";
            types[i] = "asset";
        }
        return build(files, types);
    }

    @Test
    public void playsThroughInOrderByRepeatMode() {
        // One item of each source type, in the same order as the type strings.
        Playlist playlist = build(
                new String[]{"a.wav", "/sdcard/b.mp3", "http://localhost:8000/c.wav", "http://localhost:8000/live"},
                new String[]{"asset", "file", "url", "stream"});
        assertEquals(SOURCE, playlist.folder);
        assertTrue(playlist.getItem(0).isAsset());
        assertFalse(playlist.getItem(1).isWebStream());
        assertTrue(playlist.getItem(2).isCacheable() && playlist.getItem(2).isWebStream());
        // The stream type is reported as live and not cacheable, while the url type is both
        // cacheable and a web stream.
        assertTrue(playlist.getItem(3).source.isLiveStream() && !playlist.getItem(3).isCacheable());

        assertEquals(0, playlist.getCurrentIndex());
        for (int i = 1; i < 4; i++) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            assertTrue(playlist.isCurrentIndex(i));
        }
        // Under the default repeat mode, a manual advance past the last track leaves index -1 and
        // no current item, rather than wrapping.
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getCurrentItem());

        // repeatMode is a plain field, so setting it takes effect on the next call to next or
        // previous.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(3);
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(3, playlist.getCurrentIndex());

        // ONE_TRACK repeats only on a COMPLETED advance; a MANUAL advance from the last track
        // still leaves the playlist, giving -1.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        playlist.next(Playlist.AdvanceReason.COMPLETED);
        assertEquals(3, playlist.getCurrentIndex());
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(-1, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsEveryItemAndTheCurrentTrack() {
        // The second playlist is built the same way and serves as the unshuffled reference.
        Playlist playlist = tracks(10);
        Playlist original = tracks(10);
        playlist.setCurrentIndex(4);
        AudioItem current = playlist.getCurrentItem();

        playlist.shuffle();

        assertEquals(10, playlist.size());
        for (int i = 0; i < 10; i++) {
            assertNotEquals(-1, playlist.indexOf(original.getItem(i)));
        }
        // Shuffle moves the current item to the front and keeps the same instance. Because tone4
        // then sits at index 0 where the reference has tone0, the order always differs from the
        // reference, whatever the random order.
        assertSame(current, playlist.getCurrentItem());
        assertEquals(0, playlist.getCurrentIndex());
        assertFalse(playlist.hasSameOrder(original));
        assertTrue(playlist.isSamePlaylist(original));
        // isSamePlaylist compares the set of tracks regardless of order, and returns false for
        // null instead of throwing.
        assertFalse(playlist.isSamePlaylist(null));
    }

    @Test
    public void savedPlaylistLoadsBackEqual() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // repeatMode and color are set on the builder; shuffleMode, playerState and the index are
        // set on the built playlist. Both kinds of setting must survive the file.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(OWNER, SOURCE);
        builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        builder.color = "#ff0000";
        Playlist playlist = builder.addTracks(new String[]{"a.wav", "http://localhost:8000/c.wav"},
                new String[]{"A", "C"}, new String[]{"first", "third"}, new String[]{"asset", "url"}).build();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.playerState = AudioService.PlaybackState.Paused;
        playlist.setCurrentIndex(1);

        // Taken before write so that the header timestamp can be bounded between the write and the
        // assertion.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(playlist).write(context, "playlist.json");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.readHeader(context, "playlist.json");
        assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
        Playlist loaded = loader.readPlaylist(context);

        // The loaded playlist is a new object, but it has the same tracks in the same order.
        assertFalse(loaded.isSameInstance(playlist));
        assertTrue(loaded.isSamePlaylist(playlist) && loaded.hasSameOrder(playlist));
        assertEquals(SOURCE, loaded.folder);
        // "third" is the description of item 1, so this confirms that the restored index points at
        // the right track.
        assertEquals("third", loaded.getCurrentItem().description);
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(AudioService.PlaybackState.Paused, loaded.playerState);
        assertEquals("#ff0000", loaded.color);

        // A loader whose state is set to CANCELLED between readHeader and readPlaylist returns
        // null instead of a playlist.
        Playlist.PlaylistLoader cancelled = new Playlist.PlaylistLoader();
        cancelled.readHeader(context, "playlist.json");
        cancelled.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        assertNull(cancelled.readPlaylist(context));

        // For a missing file, readHeader throws FileNotFoundException and still marks the loader
        // as failed.
        Playlist.PlaylistLoader missing = new Playlist.PlaylistLoader();
        try {
            missing.readHeader(context, "missing.json");
            fail();
        } catch (FileNotFoundException expected) {
            assertTrue(missing.hasFailed());
        }
    }

    @Test
    public void podcastFeedExpandsIntoItsEnclosures() throws Exception {
        // Of the three feed items, one has an enclosure, one has none, and one puts its enclosure
        // before its title, so the parser must not depend on that order.
        byte[] feed = ("<rss><channel><title>Show</title>"
                + "<item><title>One</title><enclosure url=\"http://localhost:8000/1.wav\" type=\"audio/wav\"/></item>"
                + "<item><title>No audio</title></item>"
                + "<item><enclosure url=\"http://localhost:8000/2.wav\"/><title>Two</title></item>"
                + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed.xml", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(feed);
            }
        });
        server.start();
        // Binding a socket and then closing it leaves a port with no listener, so this second feed
        // cannot be fetched.
        int unreachablePort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            unreachablePort = socket.getLocalPort();
        }
        try {
            // Feeds are fetched while build runs: the one served expands to its two enclosures,
            // and the unreachable one adds nothing and does not fail the build.
            Playlist playlist = build(new String[]{"a.wav",
                            "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml",
                            "http://127.0.0.1:" + unreachablePort + "/feed.xml", "/sdcard/b.mp3"},
                    new String[]{"asset", "podcast", "podcast", "file"});

            // 1 asset + 2 enclosures + 0 from the failed feed + 1 file = 4. The item without an
            // enclosure is dropped.
            assertEquals(4, playlist.size());
            assertEquals("a.wav", playlist.getItemUri(0));
            assertEquals("One", playlist.getItem(1).title);
            assertEquals("http://localhost:8000/1.wav", playlist.getItemUri(1));
            assertEquals("Two", playlist.getItem(2).title);
            assertTrue(playlist.getItem(2).isCacheable());
            assertEquals(3, playlist.indexOfUri("/sdcard/b.mp3"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void audioItemSurvivesParcel() {
        // The null argument comes back as a null description on the copy.
        AudioItem item = new AudioItem("http://localhost:8000/c.wav", "C", "Artist", "Album", "1999", null,
                AudioItem.SourceType.URL);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it is rewound before the
        // copy is read back.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(AudioItem.areSame(item, copy));
        assertEquals("Album", copy.album);
        assertNull(copy.description);
        assertFalse(item.isSameAs(AudioItem.empty()));
        // areSame returns false when its first argument is null, rather than throwing.
        assertFalse(AudioItem.areSame(null, item));
    }
}
