package com.cyvarix.next.wear;

import android.support.v4.view.ViewPager;

/**
 * Page-change listener that attaches to a ViewPager, optionally at a start page, selects pages,
 * forwards events to another listener and refreshes on data changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);
	public void setCurrentItem(int item);
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	public void notifyDataSetChanged();
}
