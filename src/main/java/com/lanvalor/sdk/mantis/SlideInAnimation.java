package com.lanvalor.sdk.mantis;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in horizontally from the left by the given distance, with an overshoot
 */
public class SlideInAnimation extends TranslateAnimation {

    /**
     * Starts distance px to the left and ends at rest, over 1s. An overshoot tension of 7.5
     * carries the view past its final position before it settles.
     */
    public SlideInAnimation(float distance) {
        super(Animation.ABSOLUTE, -distance,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        this.setDuration(1000);
        this.setInterpolator(new OvershootInterpolator(7.5f));
    }
}
