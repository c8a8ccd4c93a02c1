/*
 * Click handler that moves the owning browser's WebView back one history entry.
 */
package com.prisadex.advertising;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private AdBrowserView owner;

	BackClickListener(AdBrowserView browser) {
		this.owner = browser;
	}

	@Override
	public final void onClick(View v) {
		this.owner.webView.goBack();
	}
}
