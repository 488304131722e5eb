/*
 * Tests SetRingtoneService by calling onHandleIntent directly with the item, folder and sound-type
 * extras that the screens send. Afterwards it checks that the actual default sound of the type
 * points to a MediaStore entry holding the copied bytes and flagged for that type. The receiver
 * registered before each test records, in order, the action name of every local broadcast the
 * service answers with. After each call the main looper is idled so that LocalBroadcastManager,
 * which delivers on the main thread, hands those answers to the receiver.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Shared prefix of the service's action names and extra keys; the tests build every name from
     * it.
     */
    private static final String PREFIX = "com.ixlerel.dev529291.app899437.SetRingtoneService.";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in arrival order and compared whole at the end of each test, so an
     * unexpected extra broadcast fails the test.
     */
    private final List<String> answers = new ArrayList<>();

    /** Collects the service's answers as a screen does. */
    @Before
    public void listenAsAScreen() {
        // The filter lists both answers the service can give, so a success and an error are
        // recorded alike.
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getAction());
            }
        }, filter);
    }

    /** Starts the service with the screens' extras. */
    private void setAsSound(AudioItem item, String folder, int type) {
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", item);
        intent.putExtra(PREFIX + "AUDIO_FOLDER", folder);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        // Calls the handler on the test thread, so by the time it returns the copy and the
        // MediaStore insert are done.
        Robolectric.setupService(SetRingtoneService.class).onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The default sound of the type: its MediaStore entry holds the copied bytes and is listed as that type. */
    private Cursor defaultSound(int type, byte[] bytes) throws Exception {
        // Opens the entry behind the type's current default sound and checks its content byte for
        // byte.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        try (InputStream in = context.getContentResolver().openInputStream(sound)) {
            // The spare byte lets stored content longer than expected show up as a read count
            // above bytes.length.
            byte[] copied = new byte[bytes.length + 1];
            assertEquals(bytes.length, in.read(copied));
            assertArrayEquals(bytes, Arrays.copyOf(copied, bytes.length));
        }
        // The cursor is left on its first row so that callers can read columns straight away.
        Cursor entry = context.getContentResolver().query(sound, null, null, null, null);
        assertTrue(entry.moveToFirst());
        return entry;
    }

    private static String column(Cursor entry, String name) {
        return entry.getString(entry.getColumnIndexOrThrow(name));
    }

    @Test
    public void trackBecomesTheDefaultSoundOfItsType() throws Exception {
        // The file content is compared byte for byte after the copy; only its length and bytes
        // matter here.
        byte[] tone = {'R', 'I', 'F', 'F', 1, 2, 3};
        File file = new File(context.getFilesDir(), "tone.wav");
        Files.write(file.toPath(), tone);
        setAsSound(new AudioItem(file.getPath(), "Tone", null, null, null, null, AudioItem.SourceType.FILE),
                null, RingtoneManager.TYPE_ALARM);

        // An alarm copy is flagged as alarm only, is filed under the alarms directory and takes
        // its title from the item.
        Cursor alarm = defaultSound(RingtoneManager.TYPE_ALARM, tone);
        assertEquals("1", column(alarm, MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals("0", column(alarm, MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals(Environment.DIRECTORY_ALARMS, column(alarm, MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Tone", column(alarm, MediaStore.MediaColumns.TITLE));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/web.wav", exchange -> {
            exchange.sendResponseHeaders(200, tone.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(tone);
            }
        });
        server.start();
        try {
            // The server is stopped as soon as the call returns, which is possible because the
            // download finishes inside onHandleIntent.
            setAsSound(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/web.wav", "Web", null,
                    null, null, null, AudioItem.SourceType.URL), null, RingtoneManager.TYPE_NOTIFICATION);
        } finally {
            server.stop(0);
        }
        Cursor notification = defaultSound(RingtoneManager.TYPE_NOTIFICATION, tone);
        assertEquals("1", column(notification, MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals(Environment.DIRECTORY_NOTIFICATIONS,
                column(notification, MediaStore.MediaColumns.RELATIVE_PATH));
        // One RINGTONE_SET for each successful call, in call order, and no ERROR.
        assertEquals(Arrays.asList(PREFIX + "RINGTONE_SET", PREFIX + "RINGTONE_SET"), answers);
    }

    @Test
    public void missingAssetAnswersError() {
        // An asset that cannot be found produces a single ERROR, and the ringtone default stays
        // unset.
        setAsSound(new AudioItem("missing.wav", "Missing", null, null, null, null, AudioItem.SourceType.ASSET),
                "Audioplayer_1598985302_d9d227988b/playlist_1", RingtoneManager.TYPE_RINGTONE);
        assertEquals(Arrays.asList(PREFIX + "ERROR"), answers);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }
}
