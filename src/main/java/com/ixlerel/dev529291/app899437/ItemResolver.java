/*
 * AsyncTask that turns a stream uri into a ResolvedItem read from the server's status page. It
 * keeps any failure code in a field, which onPostExecute reads on the UI thread to decide whether
 * onError comes before onResolved.
 */
package com.ixlerel.dev529291.app899437;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its status page, /7.html at the stream's host and port, and reads
 * it into a ResolvedItem. execute(uri) with the stream's uri.
 */
public class ItemResolver extends AsyncTask<String, Void, ResolvedItem> implements Cancellable {

    /**
     * Called on the UI thread, not after cancel: when the lookup fails, onError comes first, then
     * onResolved exactly once, with ResolvedItem.empty() when nothing was resolved.
     */
    public interface ItemResolverListener {
        void onResolved(ResolvedItem result);

        /**
         * @param uri  the stream whose status could not be had; the screens remember it in
         *             lastBadHtml for codes -1 and -3, and ask no more for it
         * @param code -1 for an unreadable answer, -3 for no connection, else the HTTP status
         */
        void onError(String uri, int code);
    }

    private final ItemResolverListener listener;
    /**
     * Kept from doInBackground so that onPostExecute can name the stream in onError.
     */
    private String uri;
    /**
     * 0 means success; any other value makes onPostExecute call onError first.
     */
    private int errorCode;

    public ItemResolver(ItemResolverListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResolvedItem doInBackground(String... uris) {
        uri = uris[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(uri);
            // Only the path changes: a stream on port 8000 at /live is asked for /7.html on port
            // 8000. A uri with no port keeps -1, which means the protocol's default port.
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(),
                    "/7.html").openConnection();
            // Stream servers send the status page to browsers, and the stream itself to players.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // For example, a 404 reports code 404 and returns an empty result.
                errorCode = status;
                return ResolvedItem.empty();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
            }
            try {
                // The line may come wrapped in HTML tags.
                return new ResolvedItem(body.toString("UTF-8").replaceAll("<[^>]*>", "").trim());
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the ResolvedItem constructor means the page
                // text could not be read as a status.
                errorCode = -1;
            }
        } catch (IOException e) {
            // This also covers a malformed uri, since MalformedURLException is an IOException, and
            // a read that fails partway.
            errorCode = -3;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ResolvedItem.empty();
    }

    @Override
    protected void onPostExecute(ResolvedItem result) {
        // Not reached after cancel, since AsyncTask calls onCancelled instead of onPostExecute.
        if (errorCode != 0) {
            listener.onError(uri, errorCode);
        }
        listener.onResolved(result);
    }
}
