package com.ixlerel.dev529291.app899437;

final class Audioplayer_1598985302_d9d227988b$16 implements ItemResolver.ItemResolverListener {

	private final AudioItem val$item;
	
	Audioplayer_1598985302_d9d227988b$16(Audioplayer_1598985302_d9d227988b this$0, AudioItem item) {
		player = this$0;
		val$item = item;
	}

	@Override
	public final void onResolved(ResolvedItem result) {
		player.showTrackInfo(val$item, result);
	}
	
	@Override
	public final void onError(String message, int offlineStatus) {
		// Only offline status -3 or -1 records the uri in lastBadHtml. Any other status drops
		// it.
		if (offlineStatus == -3 || offlineStatus == -1) {
			player.lastBadHtml = message;
		}
	}	
	
	final Audioplayer_1598985302_d9d227988b player;
}
