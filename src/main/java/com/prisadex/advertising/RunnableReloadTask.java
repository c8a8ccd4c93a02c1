/*
 * Runnable that reloads the controller's ad, reading the ad field when run, not when constructed.
 */
package com.prisadex.advertising;

final class RunnableReloadTask implements Runnable {
	private AdController pController;

	RunnableReloadTask(AdController controller) {
		this.pController = controller;
	}

	@Override
	public final void run() {
		this.pController.reloadAd(this.pController.ad);
	}
}
