/*
 * A view pager that can be told to always claim it can scroll horizontally, in either direction,
 * even at its first or last page. Otherwise it keeps the standard answer from ViewPager.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ensighten.Ensighten;

public class SelectivelyBoundedViewPager extends ViewPager {

	/**
	 * Off by default, so the standard answer is used until setConsumeEdgeScroll(true).
	 */
	boolean mConsumeEdgeScroll = false;

	@Override
	public boolean canScrollHorizontally(int direction) {
		Ensighten.evaluateEvent(this, "canScrollHorizontally", new Object[]{direction});
		// With the flag on, the direction is ignored and true is returned, so containers asking
		// whether this child can scroll leave edge swipes to the pager.
		return mConsumeEdgeScroll ? true : super.canScrollHorizontally(direction);
	}

	public SelectivelyBoundedViewPager(Context context) {
		super(context);
	}

	public SelectivelyBoundedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When enabled, the pager always reports that it can scroll horizontally,
	 * so scrolls at its edges are consumed.
	 */
	public void setConsumeEdgeScroll(boolean consumeEdgeScroll) {
		Ensighten.evaluateEvent(this, "setConsumeEdgeScroll", new Object[]{consumeEdgeScroll});
		this.mConsumeEdgeScroll = consumeEdgeScroll;
	}
}
