/*
 * Receives an ItemResolver lookup for one AudioItem for the owning player: the result goes to the
 * owner's showTrackInfo with that item, and some errors leave a string in the owner's lastBadHtml.
 */
package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985028_25ec337121_ResolvedItemHandler implements ItemResolver.ItemResolverListener {
	final Audioplayer_1598985028_25ec337121 owner;

	Audioplayer_1598985028_25ec337121_ResolvedItemHandler(Audioplayer_1598985028_25ec337121 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;

	@Override
	public final void onResolved(ResolvedItem ri) {
		// ItemResolver calls this after a failure too, after onError, with ResolvedItem.empty().
		owner.showTrackInfo(item, ri);
	}

	@Override
	public final void onError(String body, int code) {
		// Only codes -3 and -1 keep the uri in the owner; other errors are ignored.
		if (code == -3 || code == -1)
			owner.lastBadHtml = body;
	}
}
