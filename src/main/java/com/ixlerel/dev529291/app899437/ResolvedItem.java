/*
 * Parses a stream server's comma-separated status line into listener counts, a status flag, the
 * bitrate and the title. It also keeps one shared instance whose numbers are all zero.
 */
package com.ixlerel.dev529291.app899437;

/**
 * What a live stream's server says about the stream: its /7.html status line
 * "currentListeners,status,peakListeners,maxListeners,uniqueListeners,bitrate,songTitle".
 */
public class ResolvedItem {

    /**
     * Every number is zero, so status reads as off the air. The seventh field is present, so the
     * constructor parses this line like any other.
     */
    private static final ResolvedItem EMPTY = new ResolvedItem("0,0,0,0,0,0,");

    /** Non-zero while the stream is on the air. */
    public final int status;
    public final int currentListeners, uniqueListeners, peakListeners, maxListeners, bitrate;
    private final String streamTitle;

    /** Reads a status line; NumberFormatException or IllegalArgumentException when it is not one. */
    ResolvedItem(String statusLine) {
        // The song title is the last field and may itself hold commas.
        String[] fields = statusLine.split(",", 7);
        // Fewer than six commas means a field is missing.
        if (fields.length < 7) {
            throw new IllegalArgumentException(statusLine);
        }
        currentListeners = Integer.parseInt(fields[0].trim());
        status = Integer.parseInt(fields[1].trim());
        peakListeners = Integer.parseInt(fields[2].trim());
        maxListeners = Integer.parseInt(fields[3].trim());
        uniqueListeners = Integer.parseInt(fields[4].trim());
        bitrate = Integer.parseInt(fields[5].trim());
        streamTitle = fields[6].trim();
    }

    /** The one instance that stands for "nothing resolved"; callers compare by reference. */
    public static ResolvedItem empty() {
        return EMPTY;
    }

    /** The title now playing on the stream; never null. */
    public String getStreamTitle() {
        return streamTitle;
    }
}
