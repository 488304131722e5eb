/*
 * Answers the audio cache's policy questions with constants, except availability, which depends on
 * whether the application context is set.
 */
package com.ixlerel.dev529291.app899437;

/**
 * The audio cache's fixed rules. The app has no settings for them.
 */
public final class CachePolicy {

    /**
     * All members are static, so the class is never instantiated.
     */
    private CachePolicy() {
    }

    /**
     * Downloaded files are kept: a pinned entry stays pinned while its file exists.
     */
    public static boolean isKeepCachedEnabled() {
        return true;
    }

    /**
     * Entries still QUEUED (the download was asked for but never ran, e.g. the app was stopped)
     * are queued again.
     */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }

    /**
     * The cache directory lies in the app's storage, so the cache can be used once the app
     * context is known.
     */
    public static boolean isCacheAvailable() {
        // Checked on every call, so the answer changes once the context becomes known.
        return AndromoApplication.getAppContext() != null;
    }
}
