/*
 * Passes an ItemResolver lookup for one AudioItem back to the owning player: a result goes to
 * showTrackInfo with that item, and onError may record the stream that failed.
 */
package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985302_d9d227988b_ResolvedItemHandler implements ItemResolver.ItemResolverListener {

	private final AudioItem item;
	
	Audioplayer_1598985302_d9d227988b_ResolvedItemHandler(Audioplayer_1598985302_d9d227988b owner, AudioItem item) {
		player = owner;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedItem result) {
		// ItemResolver calls this even after a failure, then with ResolvedItem.empty().
		player.showTrackInfo(item, result);
	}
	
	@Override
	public final void onError(String uri, int code) {
		// Only offline status -3 or -1 records the uri in lastBadHtml. Any other status drops
		// it.
		if (code == -3 || code == -1) {
			player.lastBadHtml = uri;
		}
	}	
	
	final Audioplayer_1598985302_d9d227988b player;
}
