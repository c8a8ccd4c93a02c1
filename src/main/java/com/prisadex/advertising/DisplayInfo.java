package com.prisadex.advertising;

import android.content.Context;

/**
 * Screen size and density for ad requests, tokens and sizing. The one instance is
 * SharedServiceHolder's.
 */
abstract class DisplayInfo {
	static DisplayInfo getInstance() {
		return SharedServiceHolder.shared;
	}

	int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	abstract int getDpi(Context context);
}
