/*
 * Runnable for a track-info lookup that failed; the owner is the Context the toast is made with,
 * so it must run on the owner's UI thread.
 */
package com.ixlerel.dev529291.app899437;

import android.widget.Toast;

final class Audioplayer_1598985028_25ec337121_TrackInfoErrorTask implements Runnable {
	final Audioplayer_1598985028_25ec337121 owner;

	Audioplayer_1598985028_25ec337121_TrackInfoErrorTask(Audioplayer_1598985028_25ec337121 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Closes dialog 3 and shows a long toast.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
