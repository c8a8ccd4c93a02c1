/*
 * Horizontal product-card carousel built on RecyclerView that adds touch feedback and swipe-driven
 * snapping. Every touch event is copied into lastTouchEvent. Scroll callbacks use that copy to
 * find the card under the finger, mark it pressed and attach a small slide animation, which is
 * started when the touch lifts or cancels. A ManualScrollDetector reports swipe direction to
 * onManualScroll, which smooth-scrolls so a card lands near the start edge and sets scrollPending;
 * the next idle scroll state then notifies the registered ScrollEndedListener. Tree-observer
 * scroll changes latch fullyVisible once the view is at least 98% on screen.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.model.ProductCard;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;

public class CarouselListView extends RecyclerView implements ManualScrollDetector.ManualScrollListener {

    private CarouselAdapter carouselAdapter;
    private LinearLayoutManager layoutManager;
    private ManualScrollDetector swipeDetector;
    /**
     * Private copy of the most recent touch event, recycled and replaced on each new event; null
     * until the first touch.
     */
    private MotionEvent lastTouchEvent;
    /**
     * Becomes true the first time at least 98% of the view is visible and is not cleared by any
     * code here.
     */
    private boolean fullyVisible;
    private ScrollEndedListener scrollEndedListener;
    /**
     * Set only by onManualScroll and consumed by the next idle state, so onScrollEnded fires once
     * per manual snap.
     */
    private boolean scrollPending;
    private SpacingDecoration itemDecoration;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public interface ScrollEndedListener {
        void onScrollEnded();
    }

    public CarouselListView(Context context) {
        super(context);
        initialize(context);
    }

    public CarouselAdapter getCarouselAdapter() {
        return carouselAdapter;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    public boolean isFullyVisible() {
        return fullyVisible;
    }

    public void setOnScrollEndedListener(ScrollEndedListener onScrollEndedListener) {
        scrollEndedListener = onScrollEndedListener;
    }

    private void initialize(Context context) {
        // Sets some default layout params, which can be overwritten externally
        setHasFixedSize(true);
        setClipChildren(true);
        // Spacing between cards is 8dp converted to pixels for the current display.
        int offsetInPx = DisplaySettings.getInstance().dpToPx(8);
        itemDecoration = new SpacingDecoration(offsetInPx);
        addItemDecoration(itemDecoration);


        // The custom manager routes every smoothScrollToPosition call through
        // CarouselSmoothScroller.
        layoutManager = new CarouselLayoutManager(context);

        setLayoutManager(layoutManager);
        carouselAdapter = new CarouselAdapter(new ArrayList<ProductCard>());
        setAdapter(carouselAdapter);

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Slides the pressed card by this frame's horizontal delta before the default
                // handling runs.
                slideViewUnderTouch(dx);
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleScrollState(newState);
            }
        });

        fullyVisible = false;


        // Kept in a field so the same instance registered in onAttachedToWindow can be removed in
        // onDetachedFromWindow.
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                checkFullyVisible();
            }
        };


        // The detector reports swipes back to onManualScroll through this view's listener
        // interface.
        swipeDetector = new ManualScrollDetector(this);
        swipeDetector.setListener(this);

        scrollPending = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener added on attach, so the tree observer stops calling a detached
        // view.
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    /**
     * Only the idle state matters: it notifies the listener if a manual snap was pending and
     * always clears the flag, so a later idle without a new snap stays silent.
     */
    private void handleScrollState(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrollPending && scrollEndedListener != null) {
                scrollEndedListener.onScrollEnded();
            }
            scrollPending = false;
        }
    }

    private void checkFullyVisible() {
        if (!fullyVisible) {
            // Once this sets true, the outer check skips any further measuring.
            fullyVisible = (ViewUtils.getVisibleFraction(this) >= 0.98f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastTouchEvent != null) {
            lastTouchEvent.recycle();
        }
        // MotionEvent.obtain makes a copy because the framework may reuse the original after this
        // call returns; the previous copy is recycled first to return it to the pool.
        lastTouchEvent = MotionEvent.obtain(e);
        if (e.getActionMasked() == MotionEvent.ACTION_CANCEL || e.getActionMasked() == MotionEvent.ACTION_UP) {
            // Lifting or cancelling the touch starts the slide animations attached during the
            // drag.
            startQueuedAnimations();
        }

        updateHighlight();
        return super.onTouchEvent(e);
    }

    /**
     * Sets pressed state from the last stored touch: with no card under that point every
     * CarouselItemViewHolder child is unpressed; otherwise only the card under it changes, pressed
     * for ACTION_DOWN or ACTION_MOVE and unpressed for any other action. Does nothing before the
     * first touch.
     */
    public void updateHighlight() {
        if (lastTouchEvent != null) {
            View touchedView = findChildViewUnder(lastTouchEvent.getX(), lastTouchEvent.getY());
            if (touchedView == null) {
                // Need to ensure that all view holders are de-highlighted
                View currentChild;
                RecyclerView.ViewHolder currentHolder;
                for (int i = 0; i < getChildCount(); i++) {
                    currentChild = getChildAt(i);
                    if (currentChild != null) {
                        currentHolder = getChildViewHolder(currentChild);
                        if(currentHolder instanceof CarouselItemViewHolder) {
                            ((CarouselItemViewHolder)currentHolder).setPressed(false);
                        }
                    }
                }

            } else {
                RecyclerView.ViewHolder holder = getChildViewHolder(touchedView);
                if (holder instanceof CarouselItemViewHolder) {
                    boolean pressed = (lastTouchEvent.getActionMasked() == MotionEvent.ACTION_DOWN ||
                            lastTouchEvent.getActionMasked() == MotionEvent.ACTION_MOVE);
                    ((CarouselItemViewHolder) holder).setPressed(pressed);
                }
            }
        }
    }

    private void slideViewUnderTouch(int dx) {
        // Slide the tile horizontally if user is pressing on it
        if (lastTouchEvent != null) {
            View selectedView = findChildViewUnder(lastTouchEvent.getX(), lastTouchEvent.getY());
            if (selectedView != null) {
                applySlideOffset(selectedView, dx);
            }
        }
    }

    /**
     * Clamps dx to plus or minus 16dp before building the animation; at 2x density the limit is
     * 32px, so dx 50 gives 32, dx -40 gives -32 and dx 12 stays 12. Any current animation is
     * cleared first so only one slide is attached.
     */
    private void applySlideOffset(View view, int dx) {
        final int max = DisplaySettings.getInstance().dpToPx(16);
        int offset = 0;
        if (dx > max) {
            offset = max;
        } else if (dx < -max) {
            offset = -max;
        } else {
            offset = dx;
        }

        view.clearAnimation();
        view.setAnimation(new SlideInAnimation(offset));
    }

    /**
     * Starts whatever Animation each visible child currently holds; children without one are
     * skipped.
     */
    private void startQueuedAnimations() {
        View child;
        Animation animation;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child != null) {
                animation = child.getAnimation();
                if (animation != null) {
                    animation.start();
                }
            }
        }
    }

    @Override
    public void onManualScroll(ManualScrollDetector.ScrollDirection swipeDirection) {
        // LEFT targets the first fully visible card, or the last partly visible one if none is
        // fully shown; RIGHT targets the first partly visible card. Other directions leave the
        // target at -1.
        int positionToScrollTo = -1;
        switch (swipeDirection) {
            case LEFT:
                positionToScrollTo = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (positionToScrollTo < 0) {
                    positionToScrollTo = layoutManager.findLastVisibleItemPosition();
                }
                break;
            case RIGHT:
                positionToScrollTo = layoutManager.findFirstVisibleItemPosition();
                break;
            default:
                break;
        }

        // A target of 0 or NO_POSITION (-1) causes no scroll and leaves scrollPending unchanged.
        if(positionToScrollTo > 0) {
            // Stops any scroll in progress so the new smooth scroll starts from the current
            // offset.
            stopScroll();
            smoothScrollToPosition(positionToScrollTo);
            // Set after starting, so the coming idle state reports onScrollEnded.
            scrollPending = true;
        }
    }

    private class CarouselLayoutManager extends LinearLayoutManager {
        public CarouselLayoutManager(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // An IllegalArgumentException while building or starting the scroller is logged
            // instead of reaching the caller.
            try {

                RecyclerView.SmoothScroller smoothScroller = new CarouselSmoothScroller(recyclerView.getContext());
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            } catch (IllegalArgumentException argException) {
                YMLogger.i("CarouselListView", "Carousel Scrolling Error - " + argException);
            }
        }

        private class CarouselSmoothScroller extends LinearSmoothScroller {

            public CarouselSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                // Always snap to start, shifted by a small fixed offset
                final int dtStart = super.calculateDxToMakeVisible(view, -1);
                // Snap-to-start distance plus 10 pixels, so the target card stops offset by 10px
                // from the start edge rather than flush with it.
                return dtStart + 10;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, 100 divided by screen dpi; at 480 dpi that is about 0.21
                // ms, so a 1000px scroll takes roughly 208 ms.
                return 100 / (float)displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the enclosing LinearLayoutManager so the scroller knows in which
                // direction the target lies.
                return CarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        }
    }
}
