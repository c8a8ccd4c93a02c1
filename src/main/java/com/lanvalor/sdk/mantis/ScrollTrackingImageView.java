/*
 * Image view that listens to scroll changes in its view tree while attached to a window. It
 * reports its vertical position as a fraction of the screen height to a single listener. It
 * registers on attach and unregisters on detach. The listener hears a value only when it differs
 * from the last one computed. Both constructors set FIT_XY, so the image stretches to the view's
 * size.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.lanvalor.sdk.DisplaySettings;

public class ScrollTrackingImageView extends ImageView implements ViewTreeObserver.OnScrollChangedListener {

    private static String TAG = "ScrollFormatView";

    public interface RelativeTopListener {
        void onRelativeTopChanged(float top);
    }

    private RelativeTopListener listener;
    private float lastRelativeTop;

    public void setListener(RelativeTopListener listener) {
        this.listener = listener;
    }

    public ScrollTrackingImageView(Context context) {
        super(context);
        setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
    }

    public ScrollTrackingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
    }

    /**
     * computes the vertical position of the view relative to the screen height and
     * notifies the listener when it changes
     */
    protected void updateRelativeTop() {
        int location[] = new int[2];
        getLocationOnScreen(location);
        int height = DisplaySettings.getInstance().getHeight();
        // location[1] is the top edge on screen, and half the view height, rounded down by integer
        // division, is subtracted from it. Example: top 800, height 201, screen 2000 gives (800 -
        // 100) / 2000 = 0.35.
        float top = (float) (location[1] - getHeight() / 2) / (float) height;
        // lastRelativeTop starts at 0, so a first reading of exactly 0 is not reported. The field
        // is updated even when no listener is set.
        if (top != lastRelativeTop) {
            if (listener != null) {
                listener.onRelativeTopChanged(top);
            }
        }
        lastRelativeTop = top;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here stops scroll callbacks from reaching a view that has left the window.
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged() {
        updateRelativeTop();
    }
}
