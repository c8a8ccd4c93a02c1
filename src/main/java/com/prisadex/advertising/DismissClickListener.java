/*
 * Click handler that closes the owning AdBrowserView by calling its dismiss method.
 */
package com.prisadex.advertising;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	private AdBrowserView owner;

	DismissClickListener(AdBrowserView browser) {
		this.owner = browser;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismiss();
	}
}
