/*
 * Tests AudioCacheService, the FileDownloader and AudioCacheSaver it starts, and AudioCacheMap end
 * to end under Robolectric, with downloads served by an HttpServer on a loopback port the system
 * picks. setUp clears both registered cache maps, listens for the cache and progress broadcasts
 * and starts the server; tearDown releases any held response, unregisters, destroys every service
 * and stops the server. runUntil builds each started service once and keeps delivering its starts
 * while idling the main looper, so results from worker threads turn up as the item states and
 * broadcasts the tests wait for.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The audio cache against a web server of the test's own on loopback. The services the cache
 * starts are run here as the system would run them: one instance per class, each start handed to
 * onStartCommand.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    private static final String P = "com.ixlerel.dev529291.app899437.";
    /**
     * The cast wraps, so index 37 holds 259 - 256 = 3; a downloaded file must match this pattern
     * byte for byte.
     */
    private static final byte[] TONE = new byte[3000];

    static {
        for (int i = 0; i < TONE.length; i++) {
            TONE[i] = (byte) (i * 7);
        }
    }

    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Updated on server threads, hence atomic; it shows whether a cached file caused a second
     * request.
     */
    private final AtomicInteger toneRequests = new AtomicInteger();
    /**
     * Holds back the rest of /long.wav; the wait gives up after 10 s even if nothing counts it
     * down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * One controller per service class, so repeated starts reach the same instance the way they
     * would on a device.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private int startId;
    /** The AudioCache broadcasts and the downloader's progress, by the last part of their action. */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the text after the last dot, so an action ending in .SAVED is recorded as
            // SAVED and found by that name.
            broadcasts.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
    };

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // putCache with null drops the map registered under that name, so no cache left by an
        // earlier test is reused.
        AudioCacheService.putCache("audio_cache.dat", null);
        AudioCacheService.putCache("screen_cache.dat", null);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"SAVED", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        // Lets broadcasts that carry CATEGORY_DEFAULT match; intents with no category match either
        // way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        // Port 0 lets the system choose a free port, read back for base below; backlog 0 uses the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each exchange gets a pool thread, so a /long.wav handler blocked on release does not
        // hold up /tone.wav.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/tone.wav", exchange -> {
            toneRequests.incrementAndGet();
            send(exchange, "audio/wav", TONE);
        });
        server.createContext("/page.html", exchange -> send(exchange, "text/html; charset=utf-8", "<p>".getBytes()));
        // 5 MiB: 3 at once, the rest only after release
        server.createContext("/long.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // A fixed length makes the client wait for the remaining bytes instead of taking the
            // stream as ended after the first write.
            exchange.sendResponseHeaders(200, 5 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[3 << 20]);
                // Pushes the first part out before the wait, so the downloader reports progress
                // while the response is still open.
                out.flush();
                // If release never comes the wait ends after 10 s and the rest is sent anyway.
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[2 << 20]);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupt ends the exchange
                // wrapped in one.
                throw new IOException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Giving the exact length sends the body with a Content-Length rather than chunked.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void tearDown() {
        // Counted down first, so a /long.wav handler still waiting can finish before the server
        // stops.
        release.countDown();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
        server.stop(0);
    }

    private AudioCacheService startCacheService() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, controller);
        return controller.get();
    }

    /** Ends the cache service and forgets the registered maps, as a new process would. */
    private void restart() {
        // Destroying runs onDestroy and removing drops the controller, so the next
        // startCacheService builds a new instance.
        services.remove(AudioCacheService.class).destroy();
        // Otherwise starts recorded for the old instance would be delivered to the new one by
        // runUntil.
        shadowOf(app).clearStartedServices();
        AudioCacheService.putCache("audio_cache.dat", null);
        AudioCacheService.putCache("screen_cache.dat", null);
    }

    /** Runs the services started so far and the main looper, once and until done holds (10 s at most). */
    private void runUntil(BooleanSupplier done) throws Exception {
        // The i == 0 term forces one pass even when done already holds.
        for (int i = 0; i == 0 || i < 1000 && !done.getAsBoolean(); i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Services the cache starts, such as the downloader and the saver, are built on
                // their first start and reused, so later starts reach the same instance and its
                // queue.
                ServiceController<?> controller = services.computeIfAbsent(type, t -> Robolectric.buildService(type).create());
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void download(AudioCacheService cache, String uri) throws Exception {
        // enqueueDownload returns true when it takes the request; runUntil then runs the
        // downloader it started.
        assertTrue(cache.enqueueDownload(uri));
        runUntil(() -> cache.getCacheItem(uri).state == CacheItem.CacheState.DOWNLOADED);
    }

    @Test
    public void downloadKeepsTheFileAndFiresTheAutoplayIntent() throws Exception {
        AudioCacheService cache = startCacheService();
        String uri = base + "/tone.wav";
        // The cache is expected to send this broadcast once the file is in place.
        PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent(P + "audio.action.PLAY"), 0);
        // Called directly, so this request is not among the recorded starts; the services it
        // starts are still run by runUntil.
        cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri)
                .putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", play), 0, 1);
        runUntil(() -> cache.getCacheItem(uri).state == CacheItem.CacheState.DOWNLOADED);

        CacheItem item = cache.getCacheItem(uri);
        // A download requested with autoplay stays pinned.
        assertTrue(item.pinned);
        File file = new File(cache.getFilePath(uri));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));
        // the screens look the file up by its bare name
        assertEquals(file.getPath(), cache.getFilePath(item.fileName));
        // The absolute path also works as a key and resolves to the same file.
        assertEquals(file.getPath(), cache.getFilePath(file.getAbsolutePath()));
        assertEquals(P + "audio.action.PLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // With nothing left to download, the service has left the foreground.
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void aDownloadedTrackPlaysFromItsCachedFileAndOthersStream() throws Exception {
        AudioCacheService cache = startCacheService();
        cache.selectCache("audio_cache.dat");
        String uri = base + "/tone.wav";
        String other = base + "/other.wav";
        download(cache, uri);
        server.stop(0);
        // only the cached file and the other track can be played: the downloaded track's web address fails
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        services.put(AudioService.class, controller);
        AudioService audio = controller.get();
        String[] names = {"tone", "other"};
        audio.setPlaylist(new Playlist.PlaylistBuilder(P + "Audioplayer_1598985302_d9d227988b", "playlist_1")
                .addTracks(new String[]{uri, other}, names, names, new String[]{"url", "url"}).build());

        // Track 0 is the downloaded one, so it plays from the local file and isStreaming stays
        // false.
        audio.onStartCommand(new Intent(audio.getActionPlay()).putExtra(P + "extra.TRACK_INDEX", 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isPlaying());
        assertFalse(audio.isStreaming());

        // Next moves to the other track, which has no cached file and is played from its web
        // address.
        audio.onStartCommand(new Intent(audio.getActionNext()), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other", audio.getNowPlayingText());
        assertTrue(audio.isStreaming());
    }

    @Test
    public void aCachedFileIsNotFetchedAgain() throws Exception {
        AudioCacheService cache = startCacheService();
        String uri = base + "/tone.wav";
        download(cache, uri);

        // A second request for a downloaded uri is answered from the cache: the request count
        // stays at 1 and the item goes back to READY.
        assertTrue(cache.download(uri, false, false, null));
        runUntil(() -> broadcasts.contains("ALREADY_IN_CACHE"));
        assertEquals(1, toneRequests.get());
        assertEquals(CacheItem.CacheState.READY, cache.getCacheItem(uri).state);
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void anHtmlAnswerIsRefusedAndLeavesNoFile() throws Exception {
        AudioCacheService cache = startCacheService();
        String uri = base + "/page.html";
        // The server answers /page.html as text/html, which the download must refuse.
        assertTrue(cache.enqueueDownload(uri));
        runUntil(() -> cache.getCacheItem(uri).state == CacheItem.CacheState.ERROR);

        assertFalse(cache.getCacheItem(uri).pinned);
        assertFalse(new File(cache.getFilePath(uri)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        AudioCacheService cache = startCacheService();
        String uri = base + "/long.wav";
        assertTrue(cache.enqueueDownload(uri));
        // The item is DOWNLOADING while the first 3 MiB are sent and the rest is held back by
        // release.
        runUntil(() -> cache.getCacheItem(uri).state == CacheItem.CacheState.DOWNLOADING);

        cache.cancelDownload(uri);
        runUntil(() -> cache.getCacheItem(uri).state == CacheItem.CacheState.CANCELLED);
        // Releasing after the cancel lets the server finish its response; that must not turn into
        // a file.
        release.countDown();
        // wait for the downloader's worker to finish
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        // One more pass delivers whatever the finished worker posted, so a late result would show
        // in the checks below.
        runUntil(() -> true);

        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(uri).state);
        assertFalse(new File(cache.getFilePath(uri)).exists());
    }

    @Test
    public void aCancelLeavesTheQueuedDownloads() throws Exception {
        AudioCacheService cache = startCacheService();
        String running = base + "/long.wav";
        String queued = base + "/tone.wav";
        assertTrue(cache.enqueueDownload(running));
        // its first part is written; the rest waits for release
        runUntil(() -> broadcasts.contains("PROGRESS"));
        // Queued while the first download is still held open.
        assertTrue(cache.enqueueDownload(queued));
        cache.cancelDownload(running);
        runUntil(() -> cache.getCacheItem(running).state == CacheItem.CacheState.CANCELLED);
        // the system would end a downloader that stops itself, and its queue with it
        assertFalse(shadowOf(services.get(FileDownloader.class).get()).isStoppedBySelf());
        release.countDown();
        // After release the queued download runs on the same downloader instance.
        runUntil(() -> cache.getCacheItem(queued).state == CacheItem.CacheState.DOWNLOADED);

        // a cancel without extras, the one that stops whatever runs, is taken too
        app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class));
        // One pass delivers that start; the test only requires that handling it throws nothing.
        runUntil(() -> true);
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        AudioCacheService cache = startCacheService();
        String uri = base + "/tone.wav";
        download(cache, uri);
        File file = new File(cache.getFilePath(uri));

        cache.onStartCommand(new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri), 0, 2);
        runUntil(() -> broadcasts.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(cache.getCacheItem(uri).pinned);
        // A deleted item is unpinned and goes back to READY, with its file removed.
        assertEquals(CacheItem.CacheState.READY, cache.getCacheItem(uri).state);
    }

    /** Downloads uri into the cache fileName, waits for its save and restarts; returns the file's path. */
    private String saveToneIn(String fileName, String uri) throws Exception {
        AudioCacheService first = startCacheService();
        // The download is recorded in the map chosen here, and that map is the one saved.
        first.selectCache(fileName);
        download(first, uri);
        // Waiting for SAVED ensures the map is on disk before restart drops it from memory.
        runUntil(() -> broadcasts.contains("SAVED"));
        String path = first.getFilePath(uri);
        restart();
        return path;
    }

    @Test
    public void aSavedCacheLoadsBackWithItsItems() throws Exception {
        String uri = base + "/tone.wav";
        String path = saveToneIn("audio_cache.dat", uri);
        AudioCacheService cache = startCacheService();
        cache.selectCache("audio_cache.dat");
        // Restart dropped the map from memory, so the item can only come back by reading the file;
        // the wait lets that read finish.
        runUntil(() -> cache.containsItem(uri));
        CacheItem item = cache.getCacheItem(uri);
        assertTrue(item.pinned);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertEquals(path, cache.getFilePath(uri));
    }

    @Test
    public void aChangeMadeWhileASaveRunsIsSavedNextTime() throws Exception {
        AudioCacheService cache = startCacheService();
        cache.selectCache("audio_cache.dat");
        // One pass lets the selected cache finish any load before changes are made.
        runUntil(() -> true);
        String later = base + "/other.wav";
        // Marking an item QUEUED is a change, so the ONLY_IF_CHANGED save below has something to
        // write.
        cache.setItemStatus(base + "/tone.wav", CacheItem.CacheState.QUEUED);
        Intent save = new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.ONLY_IF_CHANGED", true);
        // This start makes the cache start AudioCacheSaver, which is taken from the recorded
        // starts below rather than by runUntil.
        cache.onStartCommand(save, 0, 1);
        // the saver writes the file, then the change comes before its answer
        ServiceController<AudioCacheSaver> saver = Robolectric.buildService(AudioCacheSaver.class).create();
        services.put(AudioCacheSaver.class, saver);
        // Run by hand so the test decides when the saver's work happens relative to the next
        // change.
        saver.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
        // mServiceLooper is the saver's own worker looper; idling it makes the saver write the
        // file now.
        shadowOf((Looper) ReflectionHelpers.getField(saver.get(), "mServiceLooper")).idle();
        // Moves the clock on by one second before the next change is made.
        SystemClock.sleep(1000);
        // This change comes after the file was written but before the cache has handled the
        // saver's answer, so the first save lacks it.
        cache.setItemStatus(later, CacheItem.CacheState.QUEUED);
        runUntil(() -> broadcasts.contains("SAVED"));

        // The same ONLY_IF_CHANGED request must write again, because the later change is still
        // unsaved.
        cache.onStartCommand(save, 0, 2);
        // Holds once a second SAVED has arrived, as lastIndexOf then exceeds indexOf.
        runUntil(() -> broadcasts.lastIndexOf("SAVED") > broadcasts.indexOf("SAVED"));
        // A separate map reads the file straight from disk; it has room for 10 entries and needs
        // no delete callback.
        AudioCacheMap saved = new AudioCacheMap(10, null);
        saved.read(app, "audio_cache.dat");
        assertTrue(saved.containsItem(later));
    }

    @Test
    public void aScreenCacheIsMergedIntoTheSharedOne() throws Exception {
        String uri = base + "/tone.wav";
        // The track is saved in the screen cache's file, and restart then drops that cache from
        // memory.
        saveToneIn("screen_cache.dat", uri);
        AudioCacheService cache = startCacheService();
        cache.selectCache("audio_cache.dat");
        String queued = base + "/other.wav";
        // An entry already in the shared cache, to check that the merge keeps it.
        cache.setItemStatus(queued, CacheItem.CacheState.QUEUED);
        cache.mergeAndDelete("screen_cache.dat");
        // The merge counts as done once the track appears and the screen cache's file is gone.
        runUntil(() -> cache.containsItem(uri) && !app.getFileStreamPath("screen_cache.dat").exists());
        assertTrue(cache.getCacheItem(uri).pinned);
        assertEquals(CacheItem.CacheState.QUEUED, cache.getCacheItem(queued).state);
        // The screen cache is no longer registered in memory either.
        assertNull(AudioCacheService.getCache("screen_cache.dat"));

        // a merged file is not looked for again
        cache.mergeAndDelete("screen_cache.dat");
        // No start is recorded, so no new load of the deleted file begins.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDownloadFinishedAfterACacheSwitchIsRecordedInItsOwnCache() throws Exception {
        AudioCacheService cache = startCacheService();
        // The download begins while the screen cache is selected.
        cache.selectCache("screen_cache.dat");
        String uri = base + "/long.wav";
        assertTrue(cache.enqueueDownload(uri));
        runUntil(() -> cache.getCacheItem(uri).state == CacheItem.CacheState.DOWNLOADING);

        // The switch happens while the download is held open after its first 3 MiB.
        cache.selectCache("audio_cache.dat");
        release.countDown();
        runUntil(() -> broadcasts.contains("DOWNLOADED"));
        // The finished download is not added to the shared cache that is now selected.
        assertFalse(cache.containsItem(uri));
        AudioCacheMap saved = new AudioCacheMap(10, null);
        saved.read(app, "screen_cache.dat");
        assertTrue(saved.getCacheItem(uri).pinned);
        assertEquals(CacheItem.CacheState.DOWNLOADED, saved.getCacheItem(uri).state);
        // All 5 << 20 = 5,242,880 bytes arrived in the file recorded by the screen cache.
        assertEquals(5 << 20, new File(saved.getFilePath(uri)).length());
    }

    @Test
    public void aFullCacheDropsTheLeastRecentlyUsedEntryWithItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Room for two entries; the callback receives the uri, the path and whether deleting the
        // file worked.
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, success) -> deleted.add(uri + " " + success));
        // A map made outside the service may not have its directory yet.
        new File(map.getCacheDirectory()).mkdirs();
        for (String uri : new String[]{"a", "b"}) {
            map.setFileName(uri, uri + ".wav");
            Files.write(new File(map.getFilePath(uri)).toPath(), TONE);
        }
        String bPath = map.getFilePath("b");
        // Reading a marks it as used, which leaves b as the least recently used entry.
        map.getCacheItem("a");

        // A third entry in a map holding two evicts b: its callback reports true and its file is
        // gone, while a keeps its file.
        map.setItemStatus("c", CacheItem.CacheState.QUEUED);
        assertEquals(Arrays.asList("b true"), deleted);
        assertFalse(map.containsItem("b"));
        assertFalse(new File(bPath).exists());
        assertTrue(new File(map.getFilePath("a")).exists());
    }
}
