/*
 * Display info variant that reports a fixed 160 dpi for any context.
 */
package com.prisadex.advertising;

import android.content.Context;

final class FixedDpiDisplayInfo extends DisplayInfo {
	public final int getDpi(Context context) {
		return 160;
	}
}
