package com.ixlerel.dev529291.app899437;

import android.widget.Toast;

final class Audioplayer_1598985302_d9d227988b$19 implements Runnable {
	Audioplayer_1598985302_d9d227988b$19(Audioplayer_1598985302_d9d227988b this$0) {		
		player = this$0;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
	
	final Audioplayer_1598985302_d9d227988b player;
}
