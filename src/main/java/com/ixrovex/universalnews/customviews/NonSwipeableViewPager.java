/*
 * A view pager whose swiping can be switched off at runtime; while disabled it neither intercepts
 * nor handles touches, so touches are left to other views.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ensighten.Ensighten;

public class NonSwipeableViewPager extends ViewPager {
	public NonSwipeableViewPager(Context context) {
	     super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {   
		super(context, attrs);
	}
   
	/**
	 * Starts true, so the pager swipes normally until setSwipeable(false) is called.
	 */
	private boolean isSwipeable = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        Ensighten.evaluateEvent(this, "onInterceptTouchEvent", new Object[]{event});
        if (this.isSwipeable) {
            return super.onInterceptTouchEvent(event);	
        }
        // Reached only when swiping is off, so this returns false: the pager leaves the gesture to
        // its children.
        return this.isSwipeable;
	}
	
	   @Override
	   public boolean onTouchEvent(MotionEvent event) {
	      Ensighten.evaluateEvent(this, "onTouchEvent", new Object[]{event});
	      if (this.isSwipeable) {
	         return super.onTouchEvent(event);
	      }
	      // Returning false here means the pager takes no part in the gesture, so no drag or fling
	      // can change the page.
	      return this.isSwipeable;
	   }
	  
	public void setSwipeable(boolean isSwipeable) {
	    Ensighten.evaluateEvent(this, "setSwipeable", new Object[]{isSwipeable});
	    this.isSwipeable = isSwipeable;
	}
	   
}
