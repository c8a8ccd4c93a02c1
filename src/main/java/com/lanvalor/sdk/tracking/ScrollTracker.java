package com.lanvalor.sdk.tracking;

/**
 * Tracks a sequence of scroll events to determine an overall direction and distance change
 * in percentage based on threshold
 */
public class ScrollTracker {

    private float initialY;
    private float previousY;
    private boolean scrolledUp;
    private boolean scrolledDown;

    private ScrollListener listener;

    public interface ScrollListener {
        void onScrollDistance(float percentageScrolled, float currentTop);
    }

    /**
     * Set the listener to be notified when the percentage threshold has been reached
     *
     * @param listener Listener to be notified of percentage chance for scrolling
     */
    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public ScrollTracker() {
        reset();
    }

    private void reset() {
        // -1337f marks "no sample yet"; a real coordinate equal to it would be treated as unset.
        this.initialY = -1337f;
        this.previousY = -1337f;
        this.scrolledDown = false;
        this.scrolledUp = false;
    }

    /**
     * Accept a scroll event and process it to track the percentage change scrolled and
     * notifying a listener when the percentage threshold is reached
     *
     * @param yOnScreen The top position of the scroll window
     */
    public void onScroll(float yOnScreen) {
        if (initialY == -1337f) {
            initialY = yOnScreen;
        }

        if (previousY == -1337f) {
            previousY = yOnScreen;
        }

        processScroll(yOnScreen);
    }

    /**
     * Notifies only after movement in both directions and a net change of more than 0.05 from the
     * first sample. Example: samples 100, 120, 90 notify with 10 and 90, then reset.
     */
    private void processScroll(float y) {
        float diff = y - previousY;
        if (diff > 0) {
            scrolledDown = true;
        } else if (diff < 0) {
            scrolledUp = true;
        }

        float delta = Math.abs(initialY - y);
        if (delta > 0.05f && scrolledUp && scrolledDown) {
            notifyListener(initialY - y, y);
        }

        // Runs after a notify's reset, so the next sequence keeps this y as its previous value,
        // while its initial value comes from the next call.
        previousY = y;
    }

    private void notifyListener(float percentageScrolled, float currentTop) {
        if (listener != null) {
            listener.onScrollDistance(percentageScrolled, currentTop);
        }

        // reset to default state after listener gets notified
        reset();
    }
}
