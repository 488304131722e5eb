/*
 * Runs the shared player-screen tests on a screen whose list opens with four rows, and adds tests
 * for its stream row and its feed. Tests that need the web entries call serve first, which binds a
 * local HTTP server answering from the assets folder plus one fixed status page. stopServing shuts
 * that server after each test, so the next test can bind the same port again. Row 3 is the stream
 * in every test here, and a refresh grows the list from four rows to six.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The player screen with the stream and the podcast. Its web entries are served, where a test
 * needs them, on localhost:8000 as they name it; without them the feed adds nothing.
 */
@Config(qualifiers = "h800dp") // tall enough to lay out every row
public class Audioplayer_1598985302_d9d227988bTest extends PlayerScreenTest<Audioplayer_1598985302_d9d227988b> {

    /**
     * Stays null in tests that never call serve, which is why stopServing checks it.
     */
    private HttpServer server;

    public Audioplayer_1598985302_d9d227988bTest() {
        super(Audioplayer_1598985302_d9d227988b.class, "Audioplayer_1598985302_d9d227988b/playlist_1", 4);
    }

    @After
    public void stopServing() {
        // A delay of 0 stops at once and frees port 8000 before the next test's serve binds it.
        if (server != null)
            server.stop(0);
    }

    /** Serves the assets folder, as the web copies and the feed expect, and the stream's status page. */
    private void serve() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The status page is answered from this string, and every other path is read from the
            // project's assets folder; the dialog tests expect the status page's title and
            // listener figures.
            byte[] body = path.equals("/7.html") ? "<html><body>3,1,7,50,5,128,Tone F - Live</body></html>".getBytes()
                    : Files.readAllBytes(Paths.get("src/main/assets", path));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The handler runs on the server's own thread, so requests the screen makes during a test
        // are answered while the test thread waits in runUntil.
        server.start();
    }

    @Test
    public void refreshExpandsTheServedFeedIntoItsEpisodes() throws Exception {
        serve();
        // The refresh entry is found in the toolbar's menu and passed to onOptionsItemSelected,
        // the path a tap on it would take.
        MenuItem refresh = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        screen.onOptionsItemSelected(refresh);
        // Six rows means the four starting rows plus the two episodes read from the served feed.
        host.runUntil(() -> rows() == 6);

        // The stream keeps its place at row 3, and the episodes follow it in feed order.
        assertEquals("Live tones", rowText(3, android.R.id.text1));
        assertEquals("Episode 1: Tone F", rowText(4, android.R.id.text1));
        assertEquals("Episode 2: Tone B", rowText(5, android.R.id.text1));
        // The service's playlist has grown as well, not only the adapter.
        assertEquals(6, service.getPlaylist().size());
    }

    @Test
    public void trackInfoOfTheStreamShowsItsStatusLine() throws Exception {
        serve();
        Dialog dialog = trackInfo(3);
        // The platform line separator is used because the dialog joins the stream title, a blank
        // line and the current title with it.
        String separator = System.getProperty("line.separator");
        assertEquals("Live tones" + separator + separator + "Tone F - Live", text(dialog, R.id.title_text));
        String status = text(dialog, R.id.shoutcast_text);
        // startsWith is used because the status text goes on past the listener line, and the
        // message shows the whole text if the check fails.
        assertTrue(status, status.startsWith("Status: online" + separator + "Listeners: 3 (5 unique)"));
    }

    @Test
    public void trackInfoOfTheStreamWithoutItsServerShowsTheTitleOnly() throws Exception {
        // No server is started, so the stream's status request fails.
        Dialog dialog = trackInfo(3);
        assertEquals("Live tones", text(dialog, R.id.title_text));
        // A failed status request hides the status text and leaves only the stream title.
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        // the failed stream is not asked again
        assertEquals("http://localhost:8000/Audioplayer_1598985302_d9d227988b/live", screen.lastBadHtml);
    }

    @Test
    public void theStreamIsNeitherCachedNorSetAsASound() throws Exception {
        // The stream row offers no cache entry in its long-press menu.
        assertNull(trackMenuItem(3, R.string.audio_context_menu_cache_track));
        // Storage, write-settings and the storage permission are all granted first, so the request
        // gets past the permission steps and the refusal comes from the row being a stream.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onContextItemSelected(trackMenuItem(3, R.string.audio_context_menu_notification_sound));
        // The toast names the kind of sound that was asked for.
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }
}
