/*
 * Declares the callback through which a cache entry reports a status change, keyed by the track's
 * uri.
 */
package com.ixlerel.dev529291.app899437;

/**
 * What the screens hold of the audio cache; AudioCacheService implements it.
 */
public interface CacheHandle {

    /**
     * Told of every status change of a cache entry.
     */
    interface StatusCallback {
        void onStatusChanged(String uri, CacheItem.CacheState status);
    }
}
