/*
 * Reads an asset's metadata with a MediaMetadataRetriever on a background thread and hands the
 * resulting TrackInfo to the listener on the main thread.
 */
package com.ixlerel.dev529291.app899437;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/** Reads the tags of an asset; execute(descriptor), which it closes when done. */
public class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements Cancellable {

    private final TrackInfoListener listener;

    public AssetInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A descriptor the retriever cannot open is only logged, and TrackInfo.read still runs
            // on the retriever afterwards.
            retriever.setDataSource(assets[0].getFileDescriptor(), assets[0].getStartOffset(), assets[0].getLength());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            return TrackInfo.read(retriever);
        } finally {
            // Closed in finally, so the descriptor is released whether or not reading throws; only
            // assets[0] is ever read or closed.
            try {
                assets[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
