/*
 * Callback contract for scroll-offset changes reported by ScrollChangedScrollView.
 */
package com.ixrovex.universalnews.customviews;

public interface ScrollViewListener {

    void onScrollChanged(ScrollChangedScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
