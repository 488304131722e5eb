/*
 * Holds an ordered list of AudioItems and a cursor, which previous, next and shuffle move
 * according to the repeat and shuffle modes. PlaylistBuilder collects tracks from parallel string
 * arrays, fetching RSS feeds for podcast entries when asked, and build copies them into a Playlist
 * with the cursor on the first track. PlaylistLoader writes a playlist to an app-private JSON file
 * and reads it back, with readHeader called before readPlaylist. Both helpers keep a volatile
 * state that the main thread may set to CANCELLED while a worker thread checks it between steps.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tracks of one player screen, in play order, with a cursor on the current track. A screen
 * builds it from its resource arrays, or its playlist manager expands, saves and loads it. The
 * track types of the arrays are asset, file, url, stream and podcast (an RSS feed that stands for
 * its episodes).
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaylistOrigin { AUTOMATIC }

    /** MANUAL when the user asks for another track, COMPLETED when the current one has ended. */
    public enum AdvanceReason { MANUAL, COMPLETED }

    /**
     * The types-array value that marks an RSS feed. It is compared case-sensitively, while other
     * types are matched to SourceType in upper case.
     */
    private static final String PODCAST = "podcast";

    /** The owner id (the screen's class name) and the title, which is the source path. */
    public String id, title;
    /** The assets folder that asset uris are relative to: the source path. */
    public String folder;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * This class only carries it through write and readPlaylist; nothing else here reads it.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public String description, artist, thumbnail, color;

    /**
     * Play order: shuffle reorders it in place, and every index in this class refers to it.
     */
    private final List<AudioItem> items = new ArrayList<>();
    /**
     * -1 means no current track. setCurrentIndex may also leave a value past the end, which
     * getCurrentItem treats as no track.
     */
    private int currentIndex = -1;

    private Playlist() {
    }

    /** True when an entry of the arrays is a podcast, which only the playlist manager expands. */
    public static boolean isExpandable(Context context, int trackTypesRes, int filesRes) {
        // Only the track-types array is checked, and a single "podcast" entry is enough.
        return Arrays.asList(context.getResources().getStringArray(trackTypesRes)).contains(PODCAST);
    }

    /**
     * Called before a screen compares its playlist with the service's. The comparisons read only
     * what a playlist is built with, so there is nothing to prepare.
     */
    public static void prepareComparison() {
    }

    public int size() {
        return items.size();
    }

    /** The same logical playlist (same owner and source), whatever its tracks; false for null. */
    public boolean isSamePlaylist(Playlist other) {
        // Track contents are ignored, and TextUtils.equals treats two null ids or two null titles
        // as equal.
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(title, other.title);
    }

    /**
     * Compares identity only, unlike isSamePlaylist.
     */
    public boolean isSameInstance(Object other) {
        return this == other;
    }

    public boolean hasSameOrder(Playlist other) {
        // The lists must have the same length and match pair by pair under isSameAs, so [A,B] and
        // [B,A] differ.
        if (other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the tracks in a random order. The current track stays current and moves to the front,
     * so all the others follow it.
     */
    public void shuffle() {
        // The current item is fetched before the shuffle, because its index no longer points to it
        // afterwards.
        AudioItem current = getCurrentItem();
        Collections.shuffle(items);
        if (current != null) {
            // Example: [A,B,C,D] with C current shuffles to [D,C,A,B]; indexOf finds C at 1, the
            // swap gives [C,D,A,B], and the cursor becomes 0. With no current track, the order
            // stays fully random and the cursor is untouched.
            Collections.swap(items, 0, items.indexOf(current));
            currentIndex = 0;
        }
    }

    /** -1 for none; a new playlist starts on its first track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Taken as given; an index without a track leaves no current item. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        // False for -1 even when currentIndex is -1, because only a valid index can be current.
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getItem(int index) {
        // An out-of-range index or -1 gives null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        // Null both for a missing track and for a track whose uri is null.
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first match under isSameAs, so with duplicates the earliest index wins.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Matches by uri only, with null matching null; the first match wins.
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cursor goes back one; from the first track ALL_TRACKS wraps to the last, and with no
     * current track it goes to the last.
     */
    public void previous() {
        if (currentIndex > 0) {
            // Math.min pulls an index past the end back in: with 5 tracks, 3 becomes 2 and 7
            // becomes 4.
            currentIndex = Math.min(currentIndex, items.size()) - 1;
        } else if (currentIndex < 0 || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = items.size() - 1;
        }
    }

    /**
     * ONE_TRACK keeps a track that has COMPLETED. Otherwise the cursor goes on one; past the last
     * track ALL_TRACKS wraps to the first and OFF leaves no current track (-1), the end of play.
     * From there the next call starts at the first track again.
     */
    public void next(AdvanceReason reason) {
        // MANUAL always moves on, even under ONE_TRACK, and so does COMPLETED when there is no
        // valid current track.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        // From -1 this reaches 0, which is how play starts again after the end.
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
        } else {
            // With 3 tracks at index 2, ALL_TRACKS gives 0, while OFF, or ONE_TRACK with MANUAL,
            // gives -1; an empty list always gives -1.
            currentIndex = repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty() ? 0 : -1;
        }
    }

    /**
     * Builds a playlist. A screen sets source, origin, modes and id and adds its tracks from
     * resources; the playlist manager starts from the id and title of the list it expands and adds
     * the tracks from the arrays, expanding podcast feeds, on its worker thread.
     */
    public static class PlaylistBuilder {

        /** The source path "screen/playlist_N"; it becomes the title and the assets folder. */
        public String source, id;
        public PlaylistOrigin origin;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String description, artist, thumbnail, color;

        /**
         * Kept in the order added. build copies them, so tracks added later never reach a playlist
         * already built.
         */
        private final List<AudioItem> items = new ArrayList<>();
        /**
         * volatile because cancel runs on the main thread while adding runs on a worker thread;
         * the state stays PENDING until addTracks or build moves it on.
         */
        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;

        public PlaylistBuilder(Context context) {
        }

        /**
         * The title is stored as source, so build makes it both the playlist's title and its
         * folder.
         */
        public PlaylistBuilder(String id, String title) {
            this.id = id;
            source = title;
        }

        /**
         * Adds a track for each entry of the arrays. This runs on the main thread and goes to no
         * network, so a podcast entry is left out: lists with one are expanded by the manager.
         */
        public PlaylistBuilder fromResources(Context context, int files, int titles, int descriptions, int types) {
            // The four arrays are read in parallel by index, so each must be at least as long as
            // files.
            Resources res = context.getResources();
            add(res.getStringArray(files), res.getStringArray(titles), res.getStringArray(descriptions),
                    res.getStringArray(types), false);
            return this;
        }

        /**
         * Adds a track for each entry. A podcast entry's feed is fetched and adds a url track for
         * each episode's enclosure; a feed that cannot be fetched adds nothing.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // A cancel made before this call is kept: the state stays CANCELLED and add stops at
            // once.
            if (!isCancelled()) {
                state = PlaylistLoader.LoadState.RUNNING;
            }
            add(files, titles, descriptions, types, true);
            return this;
        }

        private void add(String[] files, String[] titles, String[] descriptions, String[] types, boolean expand) {
            // Cancellation is checked before each entry, so entries already added stay.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                if (!PODCAST.equals(types[i])) {
                    // The type must name a SourceType constant in any case, so "url" becomes URL;
                    // an unknown type makes valueOf throw IllegalArgumentException.
                    items.add(new AudioItem(files[i], titles[i], null, null, null, descriptions[i],
                            AudioItem.SourceType.valueOf(types[i].toUpperCase(Locale.ROOT))));
                } else if (expand) {
                    addEpisodes(files[i], descriptions[i]);
                }
            }
        }

        private void addEpisodes(String feedUrl, String description) {
            // Episodes are gathered here and added in one step at the end, so a feed that fails
            // partway adds none. A cancel ends the parse early, and the episodes read so far are
            // still added.
            List<AudioItem> episodes = new ArrayList<>();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(feedUrl).openConnection();
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect the encoding from the document.
                parser.setInput(connection.getInputStream(), null);
                String title = null, enclosure = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled();
                        event = parser.next()) {
                    // getName is null for text events, which is harmless because each check calls
                    // equals on the literal.
                    String tag = parser.getName();
                    if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
                        // A new item clears the previous item's title and enclosure, so an item
                        // without its own enclosure adds nothing.
                        title = enclosure = null;
                    } else if (event == XmlPullParser.START_TAG && "title".equals(tag)) {
                        // nextText moves the parser to the title's end tag. The channel's own
                        // title is also read here, but the first item start clears it.
                        title = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && "enclosure".equals(tag)) {
                        // Only the url attribute is kept; an enclosure without one leaves null, so
                        // its item adds nothing.
                        enclosure = parser.getAttributeValue(null, "url");
                    } else if (event == XmlPullParser.END_TAG && "item".equals(tag) && enclosure != null) {
                        // Every episode gets the feed entry's description and becomes a URL track.
                        episodes.add(new AudioItem(enclosure, title, null, null, null, description,
                                AudioItem.SourceType.URL));
                    }
                }
                items.addAll(episodes);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        public Playlist build() {
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.title = source;
            playlist.folder = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.description = description;
            playlist.artist = artist;
            playlist.thumbnail = thumbnail;
            playlist.color = color;
            playlist.items.addAll(items);
            // The shuffle applies to the copy, and the cursor still goes to index 0, whichever
            // track landed there.
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                Collections.shuffle(playlist.items);
            }
            // An empty builder gives -1, meaning no current track.
            playlist.currentIndex = items.isEmpty() ? -1 : 0;
            // A cancelled builder still returns what it gathered, but keeps the CANCELLED state so
            // callers can tell.
            if (!isCancelled()) {
                state = PlaylistLoader.LoadState.FINISHED;
            }
            return playlist;
        }

        /** Called from the main thread; adding stops at the next entry or feed element. */
        public void cancel() {
            state = PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }
    }

    /**
     * Saves a playlist as JSON to an app-private file, and reads one back in two steps: the header
     * with the save time first, so a stale file is turned down before its tracks are read.
     */
    public static class PlaylistLoader {

        /**
         * PENDING until the first write or read, RUNNING during it, then FINISHED, FAILED or
         * CANCELLED.
         */
        public enum LoadState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /** Set to CANCELLED from the main thread, which stops a read or a write not yet done. */
        public volatile LoadState state = LoadState.PENDING;
        /** When the file read by readHeader was saved, in ms since the epoch. */
        public long timestamp;

        private final Playlist playlist;
        /**
         * The parsed file, kept by readHeader for readPlaylist; it is null until a readHeader
         * succeeds.
         */
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        /**
         * The no-argument constructor passes null; such a loader can read, but write needs a
         * playlist.
         */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public void write(Context context, String fileName) throws IOException {
            state = LoadState.RUNNING;
            try {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    // org.json drops a key whose value is null, so null fields are absent from the
                    // file, and optString returns null for them on reading.
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("artist", item.artist).put("album", item.album).put("year", item.year)
                            .put("description", item.description).put("source", item.source.name()));
                }
                JSONObject json = new JSONObject().put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id).put("title", playlist.title).put("folder", playlist.folder)
                        .put("shuffleMode", playlist.shuffleMode.name())
                        .put("repeatMode", playlist.repeatMode.name())
                        .put("playerState", playlist.playerState.name())
                        .put("currentIndex", playlist.currentIndex)
                        .put("description", playlist.description).put("artist", playlist.artist)
                        .put("thumbnail", playlist.thumbnail).put("color", playlist.color)
                        .put("tracks", tracks);
                // A cancel made while the JSON was being built leaves the file neither written nor
                // changed.
                if (isCancelled()) {
                    return;
                }
                // MODE_PRIVATE replaces any earlier file of the same name.
                try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
                state = LoadState.FINISHED;
            } catch (IOException | JSONException e) {
                // fail sets FAILED and returns the exception, with a JSONException wrapped, for
                // this line to throw.
                throw fail(e);
            }
        }

        /** Reads the file and its save time; FileNotFoundException when there is no such file. */
        public void readHeader(Context context, String fileName) throws IOException {
            // Once cancelled, nothing is read and json keeps its earlier value.
            if (isCancelled()) {
                return;
            }
            state = LoadState.RUNNING;
            // A missing file throws FileNotFoundException, an IOException, which fail passes on
            // unchanged after setting FAILED.
            try (InputStream in = context.openFileInput(fileName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, count);
                }
                // The whole file is parsed here, tracks included; readPlaylist only turns json
                // into objects.
                json = new JSONObject(bytes.toString("UTF-8"));
                // A file without a timestamp fails here with a JSONException, which fail wraps.
                timestamp = json.getLong("timestamp");
            } catch (IOException | JSONException e) {
                throw fail(e);
            }
        }

        /** The playlist of the file read by readHeader; null once cancelled. */
        public Playlist readPlaylist(Context context) throws IOException {
            if (isCancelled()) {
                return null;
            }
            try {
                Playlist playlist = new Playlist();
                // optString with a null fallback turns an absent key back into null, matching what
                // write left out.
                playlist.id = json.optString("id", null);
                playlist.title = json.optString("title", null);
                playlist.folder = json.optString("folder", null);
                // getString throws JSONException for a missing key, which fail wraps; valueOf
                // throws IllegalArgumentException for a name that matches no constant.
                playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                playlist.playerState = AudioService.PlaybackState.valueOf(json.getString("playerState"));
                playlist.description = json.optString("description", null);
                playlist.artist = json.optString("artist", null);
                playlist.thumbnail = json.optString("thumbnail", null);
                playlist.color = json.optString("color", null);
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    playlist.items.add(new AudioItem(track.getString("uri"), track.optString("title", null),
                            track.optString("artist", null), track.optString("album", null),
                            track.optString("year", null), track.optString("description", null),
                            AudioItem.SourceType.valueOf(track.getString("source"))));
                }
                // Restored as saved, with no range check, the same as setCurrentIndex.
                playlist.currentIndex = json.getInt("currentIndex");
                state = LoadState.FINISHED;
                return playlist;
            } catch (JSONException e) {
                throw fail(e);
            }
        }

        private IOException fail(Exception e) {
            state = LoadState.FAILED;
            // A JSONException or any other exception is wrapped so callers handle one type; an
            // IOException passes through unchanged.
            return e instanceof IOException ? (IOException) e : new IOException(e);
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }
    }
}
