/*
 * AsyncTask that reads one uri's metadata with MediaMetadataRetriever in the background and hands
 * the TrackInfo to its listener on the UI thread.
 */
package com.ixlerel.dev529291.app899437;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.util.HashMap;

/** Reads the tags of a file (a path on the device) or a web file; execute(uri). */
public class FileInfoTask extends AsyncTask<String, Void, TrackInfo> implements Cancellable {

    private final TrackInfoListener listener;

    public FileInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http and https uris use the overload that takes a header map, here an empty one;
            // anything else is taken as a local path.
            if (URLUtil.isNetworkUrl(uris[0])) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
        } catch (RuntimeException e) {
            // A data source that fails is only logged; TrackInfo.read still runs on the retriever.
            e.printStackTrace();
        }
        return TrackInfo.read(retriever);
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
