/*
 * Consumes every touch event by returning true, so the view's own touch handling does not run.
 */
package com.prisadex.advertising;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
	NoOpTouchListener(AdView adView) {
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
