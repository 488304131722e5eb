/*
 * The entries live in an access-ordered LinkedHashMap, so every get or put makes that uri the most
 * recently used. This includes the read-only getters; containsItem leaves the order alone. write
 * and read turn the map into tab-separated lines and back, which the saver, loader and updater
 * services use to keep a cache across runs. merge folds another map in entry by entry, and each
 * put can evict.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.support.v4.util.AtomicFile;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The audio cache in memory: entries keyed by uri, at most maxSize of them. Adding one more drops
 * the least recently used entry together with its file, and that deletion is reported to
 * deleteListener. Every status change is reported to statusCallback. Cached files lie in
 * getCacheDirectory() under the names createFileName makes. The methods are synchronized, because
 * the screens' sync tasks and the helper services use a map off the main thread.
 */
public class AudioCacheMap {

    /**
     * Never used as a live cache.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Used both for the file lines and for the digest input, so stored files and generated names
     * never depend on the device's default charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Both callbacks can be set by other classes in the package after construction, and each is
     * null-checked before use.
     */
    CacheHandle.StatusCallback statusCallback;
    DeleteListener deleteListener;

    private final Map<String, CacheItem> items;

    public interface DeleteListener {
        void onFileDeleted(String uri, String path, boolean success);
    }

    public AudioCacheMap(final int maxSize, DeleteListener listener) {
        deleteListener = listener;
        // Access order, so the eldest entry is the least recently used one.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Checked after each put. With maxSize 2, putting a third uri makes the size 3, so
                // the eldest entry is removed. With maxSize 0, as EMPTY has, every entry is
                // removed right after it is added.
                if (size() <= maxSize) {
                    return false;
                }
                // The entry is dropped even when it has no file or the delete fails. The listener
                // hears only about files that existed, with success false when delete returned
                // false.
                String path = resolve(eldest.getValue().fileName);
                if (path.length() > 0 && new File(path).exists()) {
                    boolean success = new File(path).delete();
                    if (deleteListener != null) {
                        deleteListener.onFileDeleted(eldest.getKey(), path, success);
                    }
                }
                return true;
            }
        };
    }

    /**
     * The entry of a uri, made (NONE) when there is none yet.
     */
    private CacheItem item(String uri) {
        // The get counts as an access, so the entry becomes the most recently used.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            // Adding a new entry can evict the least recently used one, together with its file.
            items.put(uri, item);
        }
        return item;
    }

    /**
     * The copy is made field by field, so a caller holding it cannot change the map's entry, and a
     * merged entry is never shared between two maps.
     */
    private static CacheItem copy(CacheItem item) {
        CacheItem copy = CacheItem.empty();
        copy.pinned = item.pinned;
        copy.fileName = item.fileName;
        copy.state = item.state;
        copy.size = item.size;
        return copy;
    }

    /**
     * Copies the other map's entries into this one. Where both hold a uri, the other's entry wins.
     */
    public synchronized void merge(AudioCacheMap other) {
        // Holding the other map's lock keeps its entries from changing mid-iteration. Each put
        // here may evict this map's least recently used entry, so merging more entries than
        // maxSize keeps only the last ones iterated.
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                items.put(entry.getKey(), copy(entry.getValue()));
            }
        }
    }

    public synchronized boolean containsItem(String uri) {
        // containsKey does not count as an access, so checking a uri leaves the eviction order
        // unchanged.
        return items.containsKey(uri);
    }

    public synchronized void setItemFlag(String uri, boolean pinned) {
        item(uri).pinned = pinned;
    }

    /**
     * Makes the entry when the uri has none. Only an actual change is reported.
     */
    public synchronized void setItemStatus(String uri, CacheItem.CacheState status) {
        CacheItem item = item(uri);
        if (item.state != status) {
            item.state = status;
            if (statusCallback != null) {
                statusCallback.onStatusChanged(uri, status);
            }
        }
    }

    public synchronized void setItemState(String uri, int size, CacheItem.CacheState status) {
        // The size is stored before the status, so a status callback that reads the entry already
        // sees the new size.
        item(uri).size = size;
        setItemStatus(uri, status);
    }

    public synchronized void setItemSize(String uri, int size) {
        item(uri).size = size;
    }

    public synchronized void setFileName(String uri, String fileName) {
        item(uri).fileName = fileName;
    }

    /**
     * The pin flag, whether or not the file still exists.
     */
    public synchronized boolean hasCachedFile(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.pinned;
    }

    public synchronized CacheItem.CacheState getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /**
     * A copy, so the caller keeps the values of this moment. CacheItem.empty() when the uri has
     * no entry.
     */
    public synchronized CacheItem getCacheItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? copy(item) : CacheItem.empty();
    }

    /**
     * The entry's file name, "" when there is none.
     */
    public synchronized String getItemName(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.fileName : "";
    }

    /**
     * The path of the cached file. The key may be a uri with an entry, a bare file name (such as
     * CacheItem.fileName, taken to lie in the cache directory) or an absolute path (returned as
     * it is). "" when there is no file name.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        return resolve(item != null ? item.fileName : key);
    }

    /**
     * Example: "ab.mp3" becomes the cache directory plus "/ab.mp3", "/data/x.mp3" stays as it is,
     * and "a/b.mp3" gives "" because a relative name with a slash is not taken as a cache file.
     */
    private String resolve(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        if (new File(name).isAbsolute()) {
            return name;
        }
        return name.indexOf('/') < 0 ? new File(getCacheDirectory(), name).getPath() : "";
    }

    /**
     * The "audio" folder in the app's cache directory, "" before the app has started.
     */
    public String getCacheDirectory() {
        Context context = AndromoApplication.getAppContext();
        // This only builds the path; nothing in this method creates the folder.
        return context != null ? new File(context.getCacheDir(), "audio").getPath() : "";
    }

    /**
     * The SHA-1 of the uri in hex, with the uri's file extension, so each uri has its own file and
     * keeps its type: "http://host/a/tone.mp3" gives 40 hex digits and ".mp3".
     */
    public String createFileName(String uri) {
        // The extension is "" when the uri has none, and the name then gets no dot.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.getBytes(UTF_8));
            // %040x pads the 160-bit digest to 40 hex digits, so a digest with leading zero bytes
            // still gives a fixed-length name. BigInteger(1, …) reads the digest as a positive
            // number.
            return String.format(Locale.US, "%040x", new BigInteger(1, digest))
                    + (extension.length() > 0 ? "." + extension : "");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-1, so this branch turns a checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the entries, least recently used first, to the app file fileName, one line each:
     * state, pinned, size, file name and uri, separated by tabs. The old file is replaced only
     * when the write completes.
     */
    synchronized void write(Context context, String fileName) throws IOException {
        AtomicFile file = new AtomicFile(context.getFileStreamPath(fileName));
        // Until finishWrite, AtomicFile.openRead keeps returning the previous contents, and
        // failWrite restores them. For this reason, read opens the file through AtomicFile as
        // well.
        FileOutputStream out = file.startWrite();
        try {
            Writer writer = new OutputStreamWriter(out, UTF_8);
            // Iterating the entry set is not an access, so the lines come out in eviction order
            // and read rebuilds that same order.
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                writer.write(item.state.name() + "\t" + item.pinned + "\t" + item.size + "\t"
                        + item.fileName + "\t" + entry.getKey() + "\n");
            }
            writer.flush();
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }

    /**
     * Adds the entries of the app file fileName, as write left it. A missing file throws
     * FileNotFoundException.
     */
    synchronized void read(Context context, String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new AtomicFile(context.getFileStreamPath(fileName)).openRead(), UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t", 5);
                // Lines are applied in file order and each one makes its uri the most recent, so
                // the writer's eldest entry stays eldest here. An entry that already exists for a
                // uri is overwritten field by field.
                CacheItem item = item(fields[4]);
                item.state = CacheItem.CacheState.valueOf(fields[0]);
                item.pinned = Boolean.parseBoolean(fields[1]);
                item.size = Integer.parseInt(fields[2]);
                item.fileName = fields[3];
            }
        } finally {
            // Closed in finally, so an exception from a bad line does not leave the stream open.
            // Entries read before that line stay in the map.
            reader.close();
        }
    }
}
