/*
 * Tests the background lookups: ItemResolver turns a stream's status page into a ResolvedItem, and
 * AssetInfoTask and FileInfoTask read tags through MediaMetadataRetriever, which Robolectric's
 * shadow answers from metadata registered per data source. Each task reports to a Calls recorder,
 * and run returns those reports in order. The status page is served only at /7.html, yet the tests
 * resolve a /stream URL and still get numbers, so the resolver fetches that page from the stream's
 * host and port. Failures report an error code and then the shared empty ResolvedItem.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLookupTest {

    /** Records the resolver's callbacks in the order they came. */
    private static final class Calls implements ItemResolver.ItemResolverListener, TrackInfoListener {
        /**
         * Holds each ResolvedItem, each "uri code" error string and each TrackInfo, in the order
         * they arrived.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onResolved(ResolvedItem result) {
            calls.add(result);
        }

        @Override
        public void onError(String uri, int code) {
            calls.add(uri + " " + code);
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            calls.add(info);
        }
    }

    /** Runs the task as the screens do, waits for its background work, then for its callbacks. */
    private static <P> List<Object> run(AsyncTask<P, ?, ?> task, Calls calls, P[] params) throws Exception {
        // get waits up to ten seconds for the background work; the results are delivered on the
        // main looper, so it is idled before the calls are read.
        task.execute(params).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return calls.calls;
    }

    private static List<Object> resolve(String uri) throws Exception {
        Calls calls = new Calls();
        return run(new ItemResolver(calls), calls, new String[]{uri});
    }

    private static HttpServer serveStatus(String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void streamStatusResolvesToItsNumbersAndTitle() throws Exception {
        // The first six fields are current listeners, status, peak, max, unique and bitrate.
        // Everything after the sixth comma is the title, commas included.
        HttpServer server = serveStatus("<html><body>12,1,15,100,10,128,Artist - Song, live</body></html>");
        try {
            List<Object> calls = resolve("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
            // A successful lookup gives exactly one callback and no error.
            assertEquals(1, calls.size());
            ResolvedItem item = (ResolvedItem) calls.get(0);
            assertEquals(12, item.currentListeners);
            assertEquals(1, item.status);
            assertEquals(15, item.peakListeners);
            assertEquals(100, item.maxListeners);
            assertEquals(10, item.uniqueListeners);
            assertEquals(128, item.bitrate);
            assertEquals("Artist - Song, live", item.getStreamTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedLookupReportsItsCodeThenNothingResolved() throws Exception {
        // A page without a status line gives code -1.
        HttpServer server = serveStatus("<html><body>Not a status line</body></html>");
        String garbled = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        try {
            List<Object> calls = resolve(garbled);
            assertEquals(garbled + " -1", calls.get(0));
            // The error comes first, then onResolved with the shared empty instance, which is
            // compared by identity.
            assertSame(ResolvedItem.empty(), calls.get(1));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding and then closing a socket leaves a port that refuses connections; an unreachable
        // host gives code -3.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/stream";
        List<Object> calls = resolve(unreachable);
        assertEquals(unreachable + " -3", calls.get(0));
        assertSame(ResolvedItem.empty(), calls.get(1));
        // The empty item's stream title is an empty string, not null.
        assertEquals("", ResolvedItem.empty().getStreamTitle());
    }

    @Test
    public void assetAndFileTagsAreRead() throws Exception {
        // The temp file is empty: the tags come only from metadata registered with the shadow,
        // keyed by data source.
        File file = File.createTempFile("tone", ".wav");
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        // Built from the same descriptor, offset 0 and length as the AssetFileDescriptor, so that
        // it matches the source the task hands to the retriever.
        DataSource assetSource = DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length());
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset artist");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Asset album");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        String path = file.getAbsolutePath();
        // A file path is a data source of its own, so the file tags differ from the asset ones and
        // show which source was read.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "File artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "File album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");

        Calls calls = new Calls();
        TrackInfo info = (TrackInfo) run(new AssetInfoTask(calls), calls, new AssetFileDescriptor[]{asset}).get(0);
        assertEquals("Asset artist", info.artist);
        assertEquals("Asset album", info.album);
        assertEquals("1999", info.year);

        calls = new Calls();
        info = (TrackInfo) run(new FileInfoTask(calls), calls, new String[]{path}).get(0);
        assertEquals("File artist", info.artist);
        assertEquals("File album", info.album);
        assertEquals("2001", info.year);

        calls = new Calls();
        // For a path with no registered metadata, the task still calls back exactly once, passing
        // null instead of a TrackInfo.
        List<Object> untagged = run(new FileInfoTask(calls), calls,
                new String[]{new File(RuntimeEnvironment.getApplication().getFilesDir(), "untagged.wav").getPath()});
        assertEquals(1, untagged.size());
        assertNull(untagged.get(0));
    }
}
