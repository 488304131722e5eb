/*
 * Holds the title, artist, album and year tags that read takes from a MediaMetadataRetriever, and
 * read releases the retriever in every case.
 */
package com.ixlerel.dev529291.app899437;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** The tags of a file or asset; a tag the file lacks is null. */
public class TrackInfo {

    /**
     * Each field holds the retriever's string, or null when the file lacks that tag.
     */
    public String displayName, artist, album, year;
    /** MediaMetadataRetriever reads no comment tag, so this stays null and the item's own is shown. */
    public String description;

    /** The tags from a retriever whose data source is set, or null when it has none; releases it. */
    static TrackInfo read(MediaMetadataRetriever retriever) {
        try {
            TrackInfo info = new TrackInfo();
            info.displayName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // description is left out of the check because read never sets it.
            boolean none = info.displayName == null && info.artist == null && info.album == null && info.year == null;
            return none ? null : info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release has its own try, so a failure there cannot replace the result that is
            // already being returned.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
