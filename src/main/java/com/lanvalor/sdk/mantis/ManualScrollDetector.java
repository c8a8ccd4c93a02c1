/*
 * Reports the direction of a finger-driven scroll on a RecyclerView. Touch events mark when a
 * finger is down, and onScrolled adds up horizontal scroll distance only during that time. Lifting
 * or cancelling the touch reports the direction of the total and resets the state.
 */
package com.lanvalor.sdk.mantis;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class ManualScrollDetector extends RecyclerView.OnScrollListener implements View.OnTouchListener {
    public enum ScrollDirection {
        LEFT,
        RIGHT
    }

    public interface ManualScrollListener {
        void onManualScroll(ScrollDirection direction);
    }

    private boolean touching;
    private int accumulatedScroll;
    private ManualScrollListener listener;

    public ManualScrollDetector(RecyclerView target) {
        // setOnTouchListener replaces any touch listener the RecyclerView already had.
        target.setOnTouchListener(this);
        target.addOnScrollListener(this);
        this.touching = false;
        this.accumulatedScroll = 0;
    }

    public void setListener(ManualScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dispatchDirection();
                break;
            default:
                break;
        }

        // Returning false leaves the touch to the RecyclerView, so it still scrolls and produces
        // the onScrolled calls counted here.
        return false;
    }

    private void dispatchDirection() {
        if (this.listener != null) {
            // A positive total dx maps to LEFT and a negative one to RIGHT: moves of 30 and 40 px
            // sum to 70 and report LEFT, and a zero total reports nothing.
            if (accumulatedScroll > 0) {
                this.listener.onManualScroll(ScrollDirection.LEFT);
            } else if (accumulatedScroll < 0) {
                this.listener.onManualScroll(ScrollDirection.RIGHT);
            }
        }
        accumulatedScroll = 0;
        touching = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (touching) {
            // Scrolling after the finger lifts, such as a fling, is not counted because touching
            // is already false.
            accumulatedScroll += dx;
        }
        super.onScrolled(recyclerView, dx, dy);
    }
}
