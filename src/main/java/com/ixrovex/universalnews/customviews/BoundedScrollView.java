package com.ixrovex.universalnews.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ensighten.Ensighten;

public class BoundedScrollView extends ScrollView {
    public BoundedScrollView(Context context) {
        super(context);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    /**
     * While the view's top lies between 0 and 162 px on screen, forward
     * scrolling is only allowed until the end of the content. Backward
     * scrolling is only allowed while not at the top.
     */
    @Override
	public boolean canScrollVertically(int direction) {
        Ensighten.evaluateEvent(this, "canScrollVertically", new Object[]{direction});
        final int[] position = new int[] {0, 0};
        getLocationOnScreen(position);

        // Index 1 holds the view's top edge in screen pixels.
        int yOnScreen = position[1];
        // The content end is reached when range <= scrollY + extent. With range 2000 and extent
        // 800, scrollY 1200 or more blocks forward scrolling. Both screen bounds are exclusive, so
        // a top at exactly 0 or 162 never blocks.
        final boolean blockedAtEndDuringTransition = direction > 0 && (yOnScreen > 0 && yOnScreen < 162) && computeVerticalScrollRange() <= getScrollY() + computeVerticalScrollExtent();
        final boolean blockedAtTop = direction < 0 && getScrollY() <= 0;

        return !blockedAtEndDuringTransition && !blockedAtTop;
    }
}
