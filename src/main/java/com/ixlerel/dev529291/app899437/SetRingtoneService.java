/*
 * IntentService worker that handles one request at a time off the main thread. onHandleIntent
 * reads the extras, open gets the track's bytes from assets, the web or a file, and copy writes
 * them into shared storage. The MediaStore row made for the copy then becomes the default sound of
 * the chosen type. On Android Q and later the MediaStore creates the file; older versions write it
 * directly and register its path. Any exception turns the reply into ERROR, and a reply is sent in
 * every case.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the phone's ringtone, notification or alarm sound: copies it to the shared folder for
 * that sound type, adds it to the MediaStore as such a sound and sets it as the default. Started with
 * the extras AUDIO_ITEM (AudioItem), AUDIO_FOLDER (the playlist's assets folder) and RINGTONE_TYPE (a
 * RingtoneManager type); answers with the local broadcast RINGTONE_SET, or ERROR when it cannot.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Prefixes the extra names and broadcast actions so they stay distinct from those of other
     * components.
     */
    private static final String PREFIX = "com.ixlerel.dev529291.app899437.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without this extra, the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String answer = PREFIX + "RINGTONE_SET";
        try {
            // Any type other than alarm or notification, including the default, uses the ringtones
            // folder.
            String dirName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // The copy keeps the track's own file name: a uri ending "/songs/bell.mp3" gives
            // "bell.mp3", and the MIME type is guessed from that name.
            String name = Uri.parse(item.uri).getLastPathSegment();
            InputStream in = open(item, folder);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            // For each known type exactly one of these three flags is true, and IS_MUSIC false
            // keeps the sound out of music lists.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            ContentResolver resolver = getContentResolver();
            Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri sound;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The MediaStore names the file in the shared folder and hands it out for writing.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                sound = resolver.insert(table, values);
                copy(in, resolver.openOutputStream(sound));
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(dirName), name);
                // Creates the shared folder if the device has none yet. Its result is not checked,
                // since a missing folder makes the FileOutputStream throw.
                file.getParentFile().mkdirs();
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // A copy that was set before is listed once, under its new type.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                sound = resolver.insert(table, values);
            }
            if (sound == null) {
                throw new IOException("Not added to the MediaStore: " + name);
            }
            // This writes a system setting. It throws when the app may not change system settings,
            // and that exception ends up in the catch.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (Exception e) {
            e.printStackTrace();
            answer = PREFIX + "ERROR";
        }
        Intent broadcast = new Intent(answer);
        // A receiver's IntentFilter must list CATEGORY_DEFAULT, or it will not match this
        // broadcast.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Reads until end of stream and writes only the bytes read each time, so a short last
            // read does not repeat stale buffer bytes.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when reading or writing fails; the exception still
            // reaches onHandleIntent.
            in.close();
            out.close();
        }
    }

    /** An asset is under the playlist's folder, a web track is fetched, a file is read in place. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // With folder "tones" and uri "bell.mp3" the asset path is "tones/bell.mp3". With no
            // folder, the uri itself is the asset path.
            return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri);
        }
        // Anything that is neither an asset nor a web stream is taken as a file system path.
        return item.isWebStream() ? new URL(item.uri).openStream() : new FileInputStream(item.uri);
    }
}
