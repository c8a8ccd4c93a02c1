/*
 * Reads the start height in initialize, when the animation starts. On each frame it sets the
 * layout height by linear interpolation and requests a layout. willChangeBounds returns true
 * because the view's size changes.
 */
package com.ixrovex.universalnews.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Smoothly changes a view's layout height from its height when the animation starts to the
 * target height.
 */
public class ResizeHeightAnimation extends Animation {

	private final View mView;
	private final int mTargetHeight;
	private int mStartHeight;

	public ResizeHeightAnimation(View view, int targetHeightPx) {
		mView = view;
		mTargetHeight = targetHeightPx;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mStartHeight = mView.getHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 100 to 300 px at interpolated time 0.25, the height is 100 + 200 × 0.25 = 150.
		mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
