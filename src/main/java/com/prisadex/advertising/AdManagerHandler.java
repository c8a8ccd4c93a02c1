/*
 * Routes handler messages to the ad manager. A message with what 1 calls notifyAdsReady, while 2
 * and 3 reach the listener's no-ads and download-failed callbacks when a listener is set, and any
 * other value is logged.
 */
package com.prisadex.advertising;

import android.os.Handler;
import android.os.Message;

final class AdManagerHandler extends Handler {
	private AdManager manager;

	AdManagerHandler(AdManager adManager) {
		manager = adManager;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			manager.notifyAdsReady();
			break;
		case 2:
			if (manager.adListener != null) {
				manager.adListener.onNoAdsAvailable();
			}
			break;
		case 3:
			if (manager.adListener != null) {
				manager.adListener.onDownloadFailed(1);
			}
			break;
		default:
			ThriftAdSource.logError("Cannot route message: "
					+ msg.what);
			break;
		}
	}
}
