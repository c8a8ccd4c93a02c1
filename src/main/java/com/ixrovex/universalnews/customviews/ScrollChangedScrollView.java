/*
 * A nested scroll view that forwards scroll changes to a ScrollViewListener, tracks an active
 * touch pointer, and can apply a pending vertical scroll. setPendingScroll only stores the target;
 * the next requestLayout starts a chain of handler callbacks that scroll there and retry until the
 * scroll offset matches or the attempts run out.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ensighten.Ensighten;

public class ScrollChangedScrollView extends NestedScrollView {

	private ScrollViewListener scrollViewListener = null;
	/**
	 * Pending vertical scroll target; 0 means nothing pending, and it is reset to 0 once the
	 * target is reached.
	 */
	private int mPosition = 0;
	/**
	 * Created on the thread that constructs the view and recreated when a listener is set; retries
	 * post to whichever handler is current when they are scheduled.
	 */
	private Handler mHanlder = new Handler();
    /**
     * ID of the active pointer.
     */
    private int mActivePointerId;
	
	public ScrollChangedScrollView(Context context) {
		super(context);
	}

	public ScrollChangedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollChangedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		Ensighten.evaluateEvent(this, "setScrollViewListener", new Object[]{scrollViewListener});
		this.scrollViewListener = scrollViewListener;
		mHanlder = new Handler();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Ensighten.evaluateEvent(this, "onScrollChanged", new Object[]{l, t, oldl, oldt});
		// The superclass update runs before the listener, which then receives this view and the
		// new and old offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        Ensighten.evaluateEvent(this, "onInterceptTouchEvent", new Object[]{ev});
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_CANCEL) {
            final int pointerCount = MotionEventCompat.getPointerCount(ev);

        	int actionIndex = MotionEventCompat.getActionIndex(ev);
            mActivePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
            // The pointer id is converted back into an index in this event so it can be checked
            // against the pointer count.
            actionIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);

            // Make sure our indices are in bounds and we can find a valid pointer index
            if (actionIndex > -1 && actionIndex < pointerCount) {
                super.onInterceptTouchEvent(ev);
                return super.onInterceptTouchEvent(ev);
            } else {
                return true;
            }
        } else if (action == MotionEventCompat.ACTION_POINTER_DOWN &&
        		super.onInterceptTouchEvent(ev)) {
        	final int actionIndex = MotionEventCompat.getActionIndex(ev);
        	mActivePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
        } else if (action == MotionEventCompat.ACTION_POINTER_UP 
        && super.onInterceptTouchEvent(ev)) {
        	onSecondaryPointerUp(ev);
        } else if (action == MotionEvent.ACTION_DOWN
        &&super.onInterceptTouchEvent(ev)) {
        	// On the first touch down the first pointer, index 0, becomes the active pointer.
        	mActivePointerId = MotionEventCompat.getPointerId(ev, 0);        	
        } else {
        	return super.onInterceptTouchEvent(ev);
        }
        
        return false;
	}
	
	/**
	 * Values of 0 or less never trigger a scroll, because requestLayout only acts on a positive
	 * target.
	 */
	public void setPendingScroll(int position) {
		Ensighten.evaluateEvent(this, "setPendingScroll", new Object[]{position});
		mPosition = position;
	}

	@Override
	public void requestLayout() {
		Ensighten.evaluateEvent(this, "requestLayout", null);
		// The scroll is attempted after the layout request; a new retry chain starts on every
		// layout request while a target is pending.
		super.requestLayout();	

		if (mPosition > 0) {
			// Up to 50 attempts spaced 10 ms apart, so a target that is never reached is abandoned
			// after roughly half a second and mPosition keeps its value.
			scrollToWithRetry(50, mPosition);
		}
	}
	
	private void scrollToWithRetry(final int retryTimes, final int targetPos) {
		Ensighten.evaluateEvent(this, "scrollToWithRetry", new Object[]{retryTimes, targetPos});
		if (retryTimes > 0) {
			scrollTo(0, targetPos);
			mHanlder.postDelayed(new Runnable(){
				@Override
				public void run() {
					Ensighten.evaluateEvent(this, "run", null);
					// The layout may not yet be tall enough for the target, so success is judged
					// by the actual offset; once it matches, mPosition is cleared so later layouts
					// do not scroll again.
					if (getScrollY() == targetPos) {
						mPosition = 0;
					} else {
						scrollToWithRetry(retryTimes-1, targetPos);
					}
				}
				
			}, 10);
		}
	}

    private void onSecondaryPointerUp(MotionEvent ev) {
        Ensighten.evaluateEvent(this, "onSecondaryPointerUp", new Object[]{ev});
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, actionIndex);

        // If a pointer other than the active one is lifted, the active pointer stays the same.
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            // For example, if the pointer at index 0 lifts, the pointer at index 1 becomes active;
            // any other lifted index hands over to index 0.
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

}
