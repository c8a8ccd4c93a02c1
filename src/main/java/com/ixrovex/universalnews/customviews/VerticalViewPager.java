package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager whose page transformer type VerticalParallaxPageTransformer implements. Nothing in the
 * app builds one, so it holds no vertical paging of its own.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
