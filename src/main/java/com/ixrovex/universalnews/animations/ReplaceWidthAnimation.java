/*
 * Animates the layout weights of two views inside a LinearLayout so that their shares of the space
 * change together. The constructor stores each view's start weight and its change to the end
 * weight. On each frame, applyTransformation writes start + delta × interpolatedTime into each
 * view's layout params, and willChangeBounds tells the framework that the layout moves.
 */
package com.ixrovex.universalnews.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ensighten.Ensighten;

/**
 * The idea here is you can send two views to this class, and then smoothly animate the layout weight of one view up and one down.
 *
 */
public class ReplaceWidthAnimation extends Animation {

	private View mView1;
	private float mStartWeight1;
	private float mDeltaWeight1;
	private View mView2;
	private float mStartWeight2;
	private float mDeltaWeight2;

	/**
	 * Deltas are computed once here. For example, start 1 and end 0 give a delta of -1, so the
	 * weight at time 0.25 is 1 + (-1 × 0.25) = 0.75.
	 */
	public ReplaceWidthAnimation(View view1, float startWeight1, float endWeight1, View view2, float startWeight2, float endWeight2) {
		mView1 = view1;
		mStartWeight1 = startWeight1;
		mDeltaWeight1 = endWeight1 - startWeight1;
		
		mView2 = view2;
		mStartWeight2 = startWeight2;
		mDeltaWeight2 = endWeight2 - startWeight2;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Ensighten.evaluateEvent(this, "applyTransformation", new Object[]{interpolatedTime, t});
		// A null view is skipped, so a single view can be animated alone. The cast requires that
		// the view's parent is a LinearLayout, or a ClassCastException is thrown.
		if (mView1 != null) {
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mView1.getLayoutParams();
			lp1.weight = (mStartWeight1 + mDeltaWeight1 * interpolatedTime);
			// Setting the params again makes the parent lay out with the new weight on this frame.
			mView1.setLayoutParams(lp1);
		}
		if (mView2 != null) {
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mView2.getLayoutParams();
			lp2.weight = (mStartWeight2 + mDeltaWeight2 * interpolatedTime);
			mView2.setLayoutParams(lp2);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		Ensighten.evaluateEvent(this, "initialize", new Object[]{width, height, parentWidth, parentHeight});
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		Ensighten.evaluateEvent(this, "willChangeBounds", null);
		// Returning true tells the animation framework that the view's bounds change during the
		// run.
		return true;
	}

}
