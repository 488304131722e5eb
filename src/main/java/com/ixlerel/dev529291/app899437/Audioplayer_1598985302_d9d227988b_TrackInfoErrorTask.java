/*
 * Runnable for a failed track-info lookup: it removes the progress dialog and shows a long
 * unable_to_get_track_info toast, with the owner as the toast's Context.
 */
package com.ixlerel.dev529291.app899437;

import android.widget.Toast;

final class Audioplayer_1598985302_d9d227988b_TrackInfoErrorTask implements Runnable {
	Audioplayer_1598985302_d9d227988b_TrackInfoErrorTask(Audioplayer_1598985302_d9d227988b owner) {		
		player = owner;
	}
	
	@Override
	public final void run() {
		player.removeDialog(Audioplayer_1598985302_d9d227988b.PROGRESS_DIALOG);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audioplayer_1598985302_d9d227988b player;
}
