/*
 * Web chrome client for banner ads that sends page console messages to the error log and accepts
 * JavaScript alerts silently.
 */
package com.prisadex.advertising;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BannerChromeClient extends WebChromeClient {
	BannerChromeClient(BannerAdView adView) {
	}

	public final void onConsoleMessage(String message, int lineNumber,
			String sourceID) {
		ThriftAdSource.logError("JSError: " + sourceID + " Line: " + lineNumber + " Message: "
				+ message);
	}

	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Confirming without showing a dialog lets the script carry on.
		result.confirm();
		return true;
	}
}
