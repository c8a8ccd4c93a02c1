/*
 * A frame layout that sizes itself to the full display width and a fixed fraction of the display
 * height, then forces every child to exactly that size. Display metrics are refreshed on each
 * measure pass and later reused by getCollapsedHeight.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ensighten.Ensighten;

public class ProportionalAutoScaledMaskView extends FrameLayout 
{
	/**
	 * Static, so the ratio is shared by every instance; setScaleRatio on one view changes the
	 * height of all views measured afterwards.
	 */
	static float scaleRatio = 1.0f / 3.0f;
	private boolean overrideProportion = false;
	/**
	 * Filled from the default display in onMeasure; until the first measure its heightPixels is 0,
	 * so getCollapsedHeight returns 0.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();

	public ProportionalAutoScaledMaskView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setScaleRatio(float ratio)
	{
		Ensighten.evaluateEvent(this, "setScaleRatio", new Object[]{ratio});
		scaleRatio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	
		Ensighten.evaluateEvent(this, "onMeasure", new Object[]{widthMeasureSpec, heightMeasureSpec});
		// The superclass measure runs first, so with the override on, its measured size is the one
		// kept.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
		int h;

		Context c = this.getContext();
		WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
        if (!overrideProportion) {
        	// For a display 1920 px tall and the default ratio of one third, h is 640 and the
        	// width is the full display width.
        	h = (int) getCollapsedHeight();
            setMeasuredDimension(mMetrics.widthPixels, h);
        }
        
        int count = getChildCount(); 
        for (int i=0; i< count; i++) {
            View v = getChildAt(i); 
            // Children are measured with EXACTLY specs from the final measured size, whichever
            // branch chose it.
            v.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 
                      MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)); 
        } 
	}
	
	public float getCollapsedHeight() {
		Ensighten.evaluateEvent(this, "getCollapsedHeight", null);
		return ((float)mMetrics.heightPixels)*scaleRatio;
	}
	
	public boolean isOverrideProportion() {
		Ensighten.evaluateEvent(this, "isOverrideProportion", null);
		return overrideProportion;
	}
	
	public void setOverrideProportion(boolean overrideProportion) {
		Ensighten.evaluateEvent(this, "setOverrideProportion", new Object[]{overrideProportion});
		this.overrideProportion = overrideProportion;
	}
	
}
