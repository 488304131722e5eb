/*
 * Downloads one URI at a time to a file or directory on the IntentService worker thread and
 * reports each stage as a local broadcast. The stages are DOWNLOADING, PROGRESS, DOWNLOADED,
 * CANCELLED and ERROR, and each broadcast carries the request's extras. CANCEL intents are acted
 * on in onStartCommand, on the main thread, which sets the volatile flags in the service and in
 * the current ProgressReporter. The worker thread reads those flags through onProgress and after
 * the fetch. The fields downloadUri and timestamp describe the running download so that cancel
 * requests can be matched against it.
 */
package com.ixlerel.dev529291.app899437;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    LocalBroadcastManager localBroadcastManager;
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the worker thread
	 * after the fetch, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * URI and timestamp of the most recent download, compared against incoming CANCEL requests.
	 */
	private volatile String downloadUri;
	private volatile long timestamp;
	/**
	 * Reporter of the latest download; kept in a field so onStartCommand and onDestroy can set its
	 * own cancel flag while the fetch runs.
	 */
	ProgressReporter progressReporter;

    public FileDownloader() {
		super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast method runs; onCreate precedes every onStartCommand and
        // onHandleIntent call.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendErrorBroadcast(final String fromUri, final String errorMessage, final Intent requestIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request extras lets receivers match the reply to the request they sent.
        if (requestIntent != null) intent.putExtras(requestIntent);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.ERROR_MESSAGE", errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendCancelledBroadcast(final String fromUri, final Intent requestIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) intent.putExtras(requestIntent);
        intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand already; it is no download.
        if ("com.ixlerel.dev529291.app899437.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        // Reset for each request, so a cancel of an earlier download does not stop this one.
        cancelled = false;
        downloadUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
		// 0 means the request carries no timestamp, and onStartCommand then skips its age check.
		timestamp = intent.getLongExtra("com.ixlerel.dev529291.app899437.extra.TIMESTAMP", 0);
        final String toPath = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH");
		final String acceptHeader = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.ACCEPT_HEADER");
		final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev529291.app899437.extra.UNACCEPTABLE_MIME_TYPES");
		final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev529291.app899437.extra.OVERWRITE", true);
		if (downloadUri != null && toPath != null) {
			final File file = downloadFile(downloadUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
			// Cancellation takes precedence: a file returned after a cancel is not reported as
			// downloaded.
			if (cancelled) {
				sendCancelledBroadcast(downloadUri, intent);
            } else if (file != null) {
				sendDownloadedBroadcast(downloadUri, file, intent);
            }
		} else {
			sendErrorBroadcast(downloadUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

	private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection<String> unacceptableMimeTypes, final boolean overwrite, final Intent requestIntent) {
		File resultFile = null;
		if (fromUri != null && toPath != null) {
			File file = new File(toPath);
			if (file.isDirectory()) {
				final String filename = URLUtil.guessFileName(fromUri, null, null);
				if (filename == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
				file = new File(file, filename);
			}
			// With overwrite false and an existing file, nothing is fetched and the existing file
			// is returned as the result.
			if (overwrite || !file.exists()) {
				final WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
						.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
				try {
					if (wifiLock != null) {
						// Without reference counting, the single release in the finally block
						// fully undoes the acquire.
						wifiLock.setReferenceCounted(false);
						try {
							// A failed acquire is only logged, and the download goes ahead without
							// the lock.
							wifiLock.acquire();
						} catch (UnsupportedOperationException exc) {
							exc.printStackTrace();
						}
					}
					final String absoluteToPath = file.getAbsolutePath();
                    final Intent intent = new Intent();
                    intent.setAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.DOWNLOADING");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (requestIntent != null) intent.putExtras(requestIntent.getExtras());
                    intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
                    intent.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", absoluteToPath);
					localBroadcastManager.sendBroadcast(intent);
					// A new reporter for each download, given its own copy of the request intent.
					progressReporter = new ProgressReporter(fromUri, new Intent(requestIntent));
					// Blocks this worker thread until the fetch ends, calling back into
					// progressReporter along the way.
					HttpFetcher.fetch(fromUri, file, acceptHeader, unacceptableMimeTypes, progressReporter);
					resultFile = file;
				} catch (IOException exc) {
					exc.printStackTrace();
					sendErrorBroadcast(fromUri, exc.getMessage(), requestIntent);
				} finally {
					// Released in finally so the lock never outlives a failed or cancelled fetch.
					if (wifiLock != null && wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
			} else {
				// We already have the file
				resultFile = file;
			}
		}
		return resultFile;
	}

    private void sendDownloadedBroadcast(final String fromUri, final File file, final Intent requestIntent) {
		final String absoluteToPath = file.getAbsolutePath();
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) intent.putExtras(requestIntent.getExtras());
		intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev529291.app899437.extra.TO_PATH", absoluteToPath);
        localBroadcastManager.sendBroadcast(intent);
    }

	final class ProgressReporter implements HttpFetcher.ProgressListener {

		private String fromUri;
		private Intent requestIntent;
		/**
		 * Separate from the service's flag because the fetcher only sees this listener; it is set
		 * from the main thread.
		 */
		volatile boolean cancelled;
		private long totalBytes;

		ProgressReporter(final String fromUri, final Intent requestIntent) {
			this.fromUri = fromUri;
			this.requestIntent = requestIntent;
		}

		@Override
		public final void setTotalBytes(final long totalBytes) {
			this.totalBytes = totalBytes;
		}

		@Override
		public final int bufferSize() {
			// Five percent of the total size, but never below 2 MiB. A 100,000,000-byte total
			// gives 5,000,000, while a 10,000,000-byte or unknown (0) total gives 2,097,152.
			return Math.max((int) (0.05 * totalBytes), 1024 * 1024 * 2);
		}

		@Override
		public final boolean onProgress(final long progressBytes) {
			// Once cancelled, PROGRESS broadcasts stop, and the returned flag tells the caller on
			// every call whether the download was cancelled.
			if (!cancelled) {
				final Intent intent = new Intent();
				intent.setAction("com.ixlerel.dev529291.app899437.FileDownloader.broadcast.PROGRESS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				if (requestIntent != null) intent.putExtras(requestIntent.getExtras());
				intent.putExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixlerel.dev529291.app899437.extra.PROGRESS_BYTES", progressBytes);
				intent.putExtra("com.ixlerel.dev529291.app899437.extra.TOTAL_BYTES", totalBytes);
				localBroadcastManager.sendBroadcast(intent);
			}
			return cancelled;
		}
	}

	@Override
	public void onDestroy() {
		// Sets both flags so that a fetch still running when the service is destroyed sees the
		// cancellation.
		cancelled = true;
		if (progressReporter != null) progressReporter.cancelled = true;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here rather than in onHandleIntent because the queue runs requests in order,
			// so a queued cancel would only be reached after the download it targets had finished.
			if (action != null && action.equals("com.ixlerel.dev529291.app899437.FileDownloader.action.CANCEL")) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev529291.app899437.extra.FROM_URI");
				final long timestamp = intent.getLongExtra("com.ixlerel.dev529291.app899437.extra.TIMESTAMP", 0);
				// Ignore cancel requests that are older than the current download
				boolean timestampOk = true;
				// For example, a cancel stamped 100 against a current download stamped 200 is
				// ignored; when either side is 0, no age check is made.
				if (timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp) {
					timestampOk = false;
				}
				// A null URI cancels whatever download is current, while an empty URI never
				// matches anything.
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(downloadUri) && timestampOk)) {
					cancelled = true;
					if (progressReporter != null) progressReporter.cancelled = true;
					sendCancelledBroadcast(downloadUri, intent);
				}
			}
		}
		// Every intent, including CANCEL, is still queued; onHandleIntent then skips the CANCEL
		// ones.
		return super.onStartCommand(intent, flags, startId);
	}
}
