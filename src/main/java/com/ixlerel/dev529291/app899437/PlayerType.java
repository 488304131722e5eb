/*
 * A single-value enum naming the playback mode the screens use.
 */
package com.ixlerel.dev529291.app899437;

/** How the screens play their tracks: streamed by AudioService. */
public enum PlayerType {
    STREAM
}
