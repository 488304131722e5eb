/*
 * Takes a TrackInfoListener result for one AudioItem, such as FileInfoTask delivers on the UI
 * thread. It replaces the progress dialog with the track-info dialog, filled from the item's title
 * and description and from the info's artist, album and year.
 */
package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985302_d9d227988b_TrackInfoLoadedListener implements TrackInfoListener {

	private final AudioItem item;
	
	Audioplayer_1598985302_d9d227988b_TrackInfoLoadedListener(Audioplayer_1598985302_d9d227988b owner, AudioItem item) {
		player = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(Audioplayer_1598985302_d9d227988b.PROGRESS_DIALOG);
		// The reset comes first, so the writes below are what the dialog shows.
		player.resetTrackInfoState();
		player.trackInfoTitle = item.title;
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
		// Nothing on this path supplies Shoutcast data, so the field is always blank.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// All fields are set before refreshTrackInfoViews and showDialog, so the dialog shows this
		// item's values.
		player.refreshTrackInfoViews();
		player.showingTrackInfo = true;
		player.stopRefreshAnimation();
		player.showDialog(Audioplayer_1598985302_d9d227988b.TRACK_INFO_DIALOG);
	}
	
	final Audioplayer_1598985302_d9d227988b player;
}
