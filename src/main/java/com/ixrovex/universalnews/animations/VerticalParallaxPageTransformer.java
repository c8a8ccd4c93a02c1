package com.ixrovex.universalnews.animations;

import android.view.View;

import com.ensighten.Ensighten;
import com.ixrovex.universalnews.customviews.VerticalViewPager;

public class VerticalParallaxPageTransformer implements VerticalViewPager.PageTransformer {
	private static float START_POS = -.85f;
	private static float MIN_SCALE = 0.1f;
	private static float MIN_ALPHA = 0.3f;
	
    @Override
    public void transformPage(View view, float position) {
    	Ensighten.evaluateEvent(this, "transformPage", new Object[]{view, position});
    	
		int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
        	// This page is way off-screen above.
        	view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
        	// Use the default slide transition when moving to the page above
        	view.setAlpha(1);
        	view.setTranslationY(0);
        } else if (position <= 1) { // (0,1]
        	// Fade the page out.
        	view.setTranslationY(START_POS * position * pageHeight);
        	
        	float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
         	view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen below.
        	view.setAlpha(0);
        }
    }
}
