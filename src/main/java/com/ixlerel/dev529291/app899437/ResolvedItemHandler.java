package com.ixlerel.dev529291.app899437;

/**
 * Passes the result of resolving one item to the owner, together with the item it was created for.
 */
final class ResolvedItemHandler implements ItemResolver.ItemResolverListener {
	
	final Audioplayer_1598984723_0cc875601d owner;
	final AudioItem item;
	
	ResolvedItemHandler(Audioplayer_1598984723_0cc875601d owner,AudioItem item) {
		this.owner = owner;
	    this.item = item;
	}

	@Override
	public final void onResolved(ResolvedItem result) {
		
		// Show the track info of the resolved item
		this.owner.showTrackInfo(this.item, result);
	}

	@Override
	public final void onError(String uri, int code) {
		
		// Keep the stream uri for error codes -3 and -1
	    if ((-3 == code) || (-1 == code)) {
	        this.owner.lastBadHtml = uri;
	    }
	}
}
