/*
 * Runnable that opens the controller's mini browser for its ad, read when run, not when
 * constructed.
 */
package com.prisadex.advertising;

final class OpenBrowserTask implements Runnable {
	private AdController pController;

	OpenBrowserTask(AdController controller) {
		this.pController = controller;
	}

	@Override
	public final void run() {
		this.pController.openMiniBrowser(this.pController.ad);
	}
}
