/*
 * Holds one cache entry's state: whether its file is pinned, the file's name, its CacheState and a
 * size value.
 */
package com.ixlerel.dev529291.app899437;

/**
 * One entry of the audio cache, kept by AudioCacheMap under the track's uri.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    /**
     * Set when the download finished and the file is to be kept; cleared when it is deleted.
     */
    public boolean pinned;
    /**
     * Name of the cached file inside the cache directory, "" while there is none.
     */
    public String fileName = "";
    /**
     * Starts as NONE, like every entry from empty().
     */
    public CacheState state = CacheState.NONE;
    /**
     * The value stored by setItemSize; the screens set 0 to forget a saved resume position.
     */
    public int size;

    /**
     * A fresh entry: not pinned, no file, NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
