/*
 * Runnable that closes dialog 3, resets the owner's track-info state and hides the refresh
 * progress. It then fills only the item's title and description, with artist, album, year and
 * Shoutcast blank, refreshes the views, marks track info as shown and opens dialog 2.
 */
package com.ixlerel.dev529291.app899437;

final class ShowEmptyTrackInfoTask implements Runnable {
		
	final Audioplayer_1598984723_0cc875601d owner;
	final AudioItem item;
	
	ShowEmptyTrackInfoTask(Audioplayer_1598984723_0cc875601d owner, AudioItem item) {
		this.owner = owner;
	    this.item = item;
	}

	@Override
	public final void run() {
		
		// Show track info dialog with empty values
		this.owner.removeDialog(3);
		this.owner.resetTrackInfoState();
		this.owner.hideRefreshProgress();
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.refreshTrackInfoViews();
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);			
	} 
}
