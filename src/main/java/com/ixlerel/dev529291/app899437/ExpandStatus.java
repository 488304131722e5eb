/*
 * Groups a request's stages into loading, expanding and saving, each with its own error outcome;
 * saving has no cancelled state.
 */
package com.ixlerel.dev529291.app899437;

/**
 * Status of a playlist manager's load, expand or save request. It travels by name in broadcasts
 * and shared preferences, so the constant names are part of that format.
 */
public enum ExpandStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
