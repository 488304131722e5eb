/*
 * Runnable that opens dialog 2 for an item with nothing looked up. It first removes dialog 3,
 * resets the track-info state and hides the refresh action, then writes the fields.
 */
package com.ixlerel.dev529291.app899437;

/**
 * The same display as the track-info listener, but without lookup results: only the item's title
 * and description are shown.
 */
final class Audioplayer_1598985028_25ec337121_ShowEmptyTrackInfoTask implements Runnable {
    final Audioplayer_1598985028_25ec337121 owner;

    Audioplayer_1598985028_25ec337121_ShowEmptyTrackInfoTask(Audioplayer_1598985028_25ec337121 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioItem item;

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The reset runs before any field is written, so the assignments below are what the views
        // show.
        owner.resetTrackInfoState();
        owner.hideRefreshAction();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Views are refreshed only after every field is set, and before showDialog(2) opens the
        // dialog.
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
