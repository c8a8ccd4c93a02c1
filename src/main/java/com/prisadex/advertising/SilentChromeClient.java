/*
 * Web chrome client for expanded ads that answers JavaScript alerts by confirming them, without
 * showing any dialog.
 */
package com.prisadex.advertising;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SilentChromeClient extends WebChromeClient {
	SilentChromeClient(ExpandedAdView adView) {
	}

	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		result.confirm();
		return true;
	}
}
