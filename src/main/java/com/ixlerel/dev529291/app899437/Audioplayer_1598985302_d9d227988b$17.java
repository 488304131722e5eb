package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985302_d9d227988b$17 implements TrackInfoListener {

	private final AudioItem val$item;
	
	Audioplayer_1598985302_d9d227988b$17(Audioplayer_1598985302_d9d227988b this$0, AudioItem item) {
		player = this$0;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		player.resetTrackInfoState();
		player.trackInfoTitle = val$item.title;
		// When info is null, artist, album and year are set to empty strings so values from an
		// earlier track are not shown.
		if (info != null) {
			player.trackInfoArtist = info.artist;
			player.trackInfoAlbum = info.album;
			player.trackInfoYear = info.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = val$item.description;
		// All fields are set before refreshTrackInfoViews and showDialog(2), so the dialog shows this
		// item's values.
		player.refreshTrackInfoViews();
		player.showingTrackInfo = true;
		player.stopRefreshAnimation();
		player.showDialog(2);
	}
	
	final Audioplayer_1598985302_d9d227988b player;
}
