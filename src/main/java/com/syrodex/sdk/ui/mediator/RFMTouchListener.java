/*
 * Callback that RFMAdViewTouchListener.sendData calls when a subclass detects its gesture.
 */
package com.syrodex.sdk.ui.mediator;

public interface RFMTouchListener {
	public void onGestureDetected();
}
