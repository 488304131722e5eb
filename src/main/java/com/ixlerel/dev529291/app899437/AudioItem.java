/*
 * An immutable track value passed between the service and the screens as a Parcelable. All seven
 * fields travel as one string array in fixed order, with the source sent by enum name. Playback
 * decisions compare items with isSameAs, because equals is not overridden.
 */
package com.ixlerel.dev529291.app899437;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. The uri is where it is played from and the key of the audio cache: a
 * file name under the playlist folder for an asset, a device path for a file, a web address
 * otherwise.
 */
public class AudioItem implements Parcelable {

    /** Where a track comes from; named like the track types of the playlist arrays. */
    public enum SourceType {
        ASSET, FILE, URL, STREAM;

        public boolean isLiveStream() {
            return this == STREAM;
        }
    }

    /**
     * One shared instance with a "" uri and FILE source, so it is neither a web stream, an asset
     * nor cacheable.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", null, null, null, null, SourceType.FILE);

    public final String uri, title, artist, album, year, description;
    public final SourceType source;

    public AudioItem(String uri, String title, String artist, String album, String year,
                     String description, SourceType source) {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.description = description;
        this.source = source;
    }

    /** A placeholder that is the same as no real track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // Two nulls count as the same; a null and a non-null never do, on either side.
        return a == null ? b == null : a.isSameAs(b);
    }

    /** Same track: same uri, title and source, so a copy of the item matches too. */
    public boolean isSameAs(AudioItem other) {
        // TextUtils.equals treats two nulls as equal, so items whose titles are both null can
        // still match.
        return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title)
                && source == other.source;
    }

    /** Played from the web, live or not. */
    public boolean isWebStream() {
        return source == SourceType.URL || source == SourceType.STREAM;
    }

    public boolean isAsset() {
        return source == SourceType.ASSET;
    }

    /** A web file that can be downloaded whole; a live stream cannot. */
    public boolean isCacheable() {
        return source == SourceType.URL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the indices in createFromParcel, and source must be non-null
        // for name() to work.
        out.writeStringArray(new String[]{uri, title, artist, album, year, description, source.name()});
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String[] fields = in.createStringArray();
            // valueOf throws IllegalArgumentException for an unknown name, so sender and receiver
            // must share the same enum constants.
            return new AudioItem(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], SourceType.valueOf(fields[6]));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
