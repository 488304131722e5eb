/*
 * Runnable that shows the track-info dialog for an item with no looked-up details, using only its
 * title and description. It first removes the progress dialog and stops the refresh animation.
 */
package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985302_d9d227988b_ShowEmptyTrackInfoTask implements Runnable {

	private final AudioItem item;
	
	Audioplayer_1598985302_d9d227988b_ShowEmptyTrackInfoTask(Audioplayer_1598985302_d9d227988b owner, AudioItem item) {
		player = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// This sets the same fields as the TrackInfoListener path, except that artist, album and
		// year are always blank.
		player.removeDialog(Audioplayer_1598985302_d9d227988b.PROGRESS_DIALOG);
		player.resetTrackInfoState();
		player.stopRefreshAnimation();
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// Views are refreshed after all fields are set and before the track-info dialog is shown.
		player.refreshTrackInfoViews();
		player.showingTrackInfo = true;
		player.showDialog(Audioplayer_1598985302_d9d227988b.TRACK_INFO_DIALOG);
	}
	
	final Audioplayer_1598985302_d9d227988b player;
}
