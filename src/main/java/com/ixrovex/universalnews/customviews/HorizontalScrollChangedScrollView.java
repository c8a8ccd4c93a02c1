/*
 * A horizontal scroll view that reports every scroll-position change to one optional listener,
 * passing the new and previous x and y offsets unchanged.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ensighten.Ensighten;

public class HorizontalScrollChangedScrollView extends HorizontalScrollView {
	

	public interface OnScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}


	public HorizontalScrollChangedScrollView(Context context) {
		super(context);
	}

	public HorizontalScrollChangedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	OnScrollListener onScrollListener;

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
	    Ensighten.evaluateEvent(this, "onScrollChanged", new Object[]{x, y, oldx, oldy});
	    // The listener runs before the superclass handling; with no listener set, only the
	    // superclass handling runs.
	    if (onScrollListener != null) {
	        onScrollListener.onScroll(x, y, oldx, oldy);
	    }
	    super.onScrollChanged(x, y, oldx, oldy);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
	    Ensighten.evaluateEvent(this, "setOnScrollListener", new Object[]{onScrollListener});
	    // Only one listener is kept; a later call replaces it, and null stops notifications.
	    this.onScrollListener = onScrollListener;
	}

}
