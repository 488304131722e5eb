/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched,
 * leaving the owner's other state as it was.
 */
package com.ixlerel.dev529291.app899437;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
		
	final Audioplayer_1598984723_0cc875601d owner;
	
	TrackInfoErrorTask(Audioplayer_1598984723_0cc875601d owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		// Inform user that lookup was not possible
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
