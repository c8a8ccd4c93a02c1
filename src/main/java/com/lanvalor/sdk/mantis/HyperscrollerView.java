package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view type HyperscrollerPresenter requires: a scroll-tracking image that shows one strip of
 * its image at a time. The mainstage video card layout uses it by name.
 */
public class HyperscrollerView extends ScrollTrackingImageView {

    public HyperscrollerView(Context context) {
        super(context);
    }

    public HyperscrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
