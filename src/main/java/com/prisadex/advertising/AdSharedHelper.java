package com.prisadex.advertising;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler shared by the SDK (SharedHandlerHolder holds it): the ad bridge posts the
 * creative's requests through it, since WebView calls its JavaScript interface on another thread.
 */
final class AdSharedHelper extends Handler {
	AdSharedHelper() {
		super(Looper.getMainLooper());
	}
}
