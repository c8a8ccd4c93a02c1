/*
 * Click handler that steps the owning browser's WebView forward one entry in its history.
 */
package com.prisadex.advertising;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
	private AdBrowserView owner;

	ForwardClickListener(AdBrowserView browser) {
		this.owner = browser;
	}

	@Override
	public final void onClick(View v) {
		this.owner.webView.goForward();
	}
}
