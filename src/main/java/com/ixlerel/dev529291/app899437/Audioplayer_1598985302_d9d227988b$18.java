package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985302_d9d227988b$18 implements Runnable {

	private final AudioItem val$item;
	
	Audioplayer_1598985302_d9d227988b$18(Audioplayer_1598985302_d9d227988b this$0, AudioItem item) {
		player = this$0;
		val$item = item;
	}

	@Override
	public final void run() {
		// This sets the same fields as the TrackInfoListener path, except that artist, album and
		// year are always blank.
		player.removeDialog(3);
		player.resetTrackInfoState();
		player.stopRefreshAnimation();
		player.trackInfoTitle = val$item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = val$item.description;
		player.refreshTrackInfoViews();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
	
	final Audioplayer_1598985302_d9d227988b player;
}
