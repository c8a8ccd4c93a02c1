/*
 * Detects one gesture: two fingers held for more than five seconds, one near each side edge of the
 * web view. When it matches, sendData notifies the touch listener, and the hold is reset so it
 * must start over.
 */
package com.syrodex.sdk.ui.mediator;

import android.view.MotionEvent;

public class RFMAdViewTwoFingerHoldListener extends RFMAdViewTouchListener {

	private String logTag = "RFMAdViewTwoFingerHoldListener";
	/**
	 * Event time at which the second finger went down, or 0 when no two-finger hold is in
	 * progress.
	 */
	private long touchStartTime = 0;

	private int webViewWidth, webViewHeight;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			int count = event.getPointerCount();
			if(count ==2){
				touchStartTime = event.getEventTime();
			}else{
				touchStartTime = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			count = event.getPointerCount();
			// During a pointer-up the count still includes the finger being lifted, so 2 means one
			// of two fingers is coming up.
			if (count == 2) {
				long timeDiff = event.getEventTime();
				float touch1XCord = event.getX(0);
				float touch2XCord = event.getX(1);
				//20% area acceptable for countring as corner touch
				float xCoordLimitLeft = webViewWidth * 0.20f;
				//check for 5 seconds min diff.
				boolean timeThresholdRel = touchStartTime != 0 && (timeDiff - touchStartTime) > 5000;
				// With a width of 1000 the margin is 200, so pointer 0 must be left of 200 and
				// pointer 1 right of 800. Before setWebViewSize is called the width is 0, so
				// pointer 0 would need an x below 0.
				boolean coordinateRel = touch1XCord < xCoordLimitLeft && touch2XCord > (webViewWidth - xCoordLimitLeft);
				if(timeThresholdRel && coordinateRel){
					sendData();
					touchStartTime =0;
				}
				

			} else {
				touchStartTime = 0;
			}
			break;
		}
		// We never consume the event since we are only listening.
		return false;
	}

	public void setWebViewSize(int width, int height) {
		webViewWidth = width;
		webViewHeight = height;
	}

}
