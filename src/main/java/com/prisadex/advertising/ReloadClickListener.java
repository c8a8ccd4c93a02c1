/*
 * Click handler that reloads the current page in the owning browser's WebView.
 */
package com.prisadex.advertising;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	private AdBrowserView owner;

	ReloadClickListener(AdBrowserView browser) {
		this.owner = browser;
	}

	@Override
	public final void onClick(View v) {
		this.owner.webView.reload();
	}
}
