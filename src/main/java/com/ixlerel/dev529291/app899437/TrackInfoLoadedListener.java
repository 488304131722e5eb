/*
 * Takes a track-info result and fills the owner's fields: the item's title and description, plus
 * artist, album and year from the result, or blanks when the result is null. Shoutcast is always
 * blank. It then refreshes the views, marks track info as shown, hides the refresh progress and
 * opens dialog 2.
 */
package com.ixlerel.dev529291.app899437;

final class TrackInfoLoadedListener implements TrackInfoListener {
		
	final Audioplayer_1598984723_0cc875601d owner;
	final AudioItem item;

	TrackInfoLoadedListener(Audioplayer_1598984723_0cc875601d owner,AudioItem item) {
		this.owner = owner;
	    this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		
		// Save track and artist names and album and year
		this.owner.removeDialog(3);
		this.owner.resetTrackInfoState();
		this.owner.trackInfoTitle = this.item.title;
		if (info != null) {
			this.owner.trackInfoArtist = info.artist;
			this.owner.trackInfoAlbum = info.album;
			this.owner.trackInfoYear = info.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.refreshTrackInfoViews();
		this.owner.showingTrackInfo = true;
		this.owner.hideRefreshProgress();
		this.owner.showDialog(2);
	}
}
