/*
 * Web chrome client for interstitial ads that confirms every JavaScript alert without showing a
 * dialog, so scripts never wait on one.
 */
package com.prisadex.advertising;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class InterstitialChromeClient extends WebChromeClient {
	InterstitialChromeClient(InterstitialAdView adView) {
	}

	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		result.confirm();
		return true;
	}
}
