package com.syrodex.sdk.ui.mediator;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Base for gesture detectors on the ad view. A subclass recognises its gesture and reports it
 * through sendData().
 */
public abstract class RFMAdViewTouchListener {
	private final String logTag = "RFMAdViewTouchListener";
	private RFMTouchListener touchListener;

	/**
	 * This is package-private, so only code in this package can wire the RFMTouchListener.
	 */
	final void setTouchListener(RFMTouchListener listener) {
		touchListener = listener;
	}

	public final void sendData() {
		// Without a listener, a detected gesture is logged as an error and dropped.
		if (touchListener != null) {
			touchListener.onGestureDetected();
		} else {
			Log.e(logTag, "RFMGestureListener is null!");
		}
	}

	/**
	 * Receives the touch events of the AdView. An implementation calls
	 * sendData() when it detects its gesture.
	 *
	 * @param motionEvent
	 *            event triggered.
	 * @return whether the event was consumed.
	 */
	public abstract boolean onTouchEvent(MotionEvent motionEvent);

}
