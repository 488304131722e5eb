/*
 * Streams one HTTP answer into a file through a caller's ProgressListener. The listener sets the
 * buffer size, receives the byte counts and can stop the download. The connection is always
 * disconnected, and a partial file is removed.
 */
package com.ixlerel.dev529291.app899437;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads one URI over HTTP into a file.
 */
public final class HttpFetcher {

    public interface ProgressListener {
        void setTotalBytes(long totalBytes);

        /**
         * The chunk size: progress is reported each time this many bytes are buffered, and once
         * more at the end.
         */
        int bufferSize();

        /**
         * @return true to stop the download
         */
        boolean onProgress(long progressBytes);
    }

    private HttpFetcher() {
    }

    /**
     * Asks for the uri with the given Accept header and writes the answer to file. An answer other
     * than 200 or of a type in unacceptableMimeTypes throws an IOException before the file is
     * made. The listener gets the total (0 when unknown) first, then the byte count each time a
     * buffer of bufferSize() is written and at the end; when it returns true the download stops.
     * A download that stops or fails leaves no file behind.
     */
    public static void fetch(String uri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                             ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            // With a null Accept header, the request carries only the connection's default
            // headers.
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(uri + ": " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            // The type is cut at ';' and lowercased, so "Audio/MPEG; charset=x" is checked as
            // "audio/mpeg"; the set must hold lowercase types.
            if (type != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException(uri + ": unacceptable content type " + type);
            }
            // getContentLength is -1 when the length is unknown, and Math.max turns that into 0.
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            byte[] buffer = new byte[listener.bufferSize()];
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                long total = 0;
                int filled = 0;
                int count;
                // Reads top up the buffer, and a full buffer is written and reported. With a
                // bufferSize of 4 and a 10-byte answer, the reports are 4 and 8 in the loop, then
                // 10 after it.
                while ((count = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                    filled += count;
                    if (filled == buffer.length) {
                        out.write(buffer, 0, filled);
                        total += filled;
                        filled = 0;
                        if (listener.onProgress(total)) {
                            // complete is still false, so the finally block deletes the file.
                            return;
                        }
                    }
                }
                out.write(buffer, 0, filled);
                // The last report covers the partial buffer; a true answer here also discards the
                // finished file.
                complete = !listener.onProgress(total + filled);
            } finally {
                in.close();
                out.close();
                if (!complete) {
                    file.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
