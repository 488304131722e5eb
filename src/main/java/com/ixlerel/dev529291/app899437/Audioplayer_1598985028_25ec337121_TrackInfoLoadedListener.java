/*
 * Takes a TrackInfoListener result for one AudioItem, such as the one FileInfoTask delivers on the
 * UI thread. It removes dialog 3, writes the item's fields and the info's fields into the owner,
 * and opens dialog 2 with them.
 */
package com.ixlerel.dev529291.app899437;

/**
 * Fills the owner's track-info fields, using blanks when no track info arrives. Title and
 * description always come from the item.
 */
final class Audioplayer_1598985028_25ec337121_TrackInfoLoadedListener implements TrackInfoListener {
	final Audioplayer_1598985028_25ec337121 owner;

	Audioplayer_1598985028_25ec337121_TrackInfoLoadedListener(Audioplayer_1598985028_25ec337121 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		// The reset comes before the writes below, so it cannot clear the values the dialog is
		// about to show.
		owner.resetTrackInfoState();
		owner.trackInfoTitle = item.title;
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// This path never has Shoutcast data, so that field is always blank here.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// Fields are set and views refreshed before showDialog(2), so the dialog opens with this
		// track's data.
		owner.refreshTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.hideRefreshAction();
		owner.showDialog(2);
	}
}
