package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Base of the SDK's web views. A touch counts as the user's when isUserTouchAllowed says so, and
 * every touch is watched for the ad-issue gesture (by default two fingers held five seconds at the
 * two sides), which calls sendAdIssueData.
 */
public abstract class BaseWebView extends WebView implements RFMTouchListener {
	protected boolean hasDetectedUserTouch;
	private RFMAdViewTouchListener touchListener;

	public BaseWebView(Context context) {
		super(context);
		setTouchListener(new RFMAdViewTwoFingerHoldListener());
	}

	void setTouchListener(RFMAdViewTouchListener listener) {
		touchListener = listener;
		listener.setTouchListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isUserTouchAllowed()) {
			setHasDetectedUserTouch(true);
		}
		touchListener.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (touchListener instanceof RFMAdViewTwoFingerHoldListener) {
			((RFMAdViewTwoFingerHoldListener) touchListener).setWebViewSize(width, height);
		}
	}

	@Override
	public void onGestureDetected() {
		sendAdIssueData();
	}

	protected abstract void sendAdIssueData();

	protected abstract void setHasDetectedUserTouch(boolean value);

	protected abstract boolean isUserTouchAllowed();
}
