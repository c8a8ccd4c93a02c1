/*
 * RelativeLayout container, white by default, that limits its width, can size one dimension as a
 * fraction of its parent, and reports its measured size and visible share to a ContainerListener.
 * onMeasure first caps the width spec at maximumWidth, then applies layoutWeight to whichever spec
 * size is zero. After measuring, it passes the result to the listener. A scroll listener added to
 * the view tree on attach and removed on detach drives notifyScrollPercent, and detaching also
 * reports 0, 0.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class ContainerView extends RelativeLayout {
    public enum BackgroundType {
        UNSPECIFIED,
        PLACEMENT_BACKGROUND,
        AD_BACKGROUND
    }

    public interface ContainerListener {
        void onSizeChanged(int width, int height);

        void onScrollPercent(int horizontal, int vertical);
    }

    protected int maximumWidth;
    /**
     * -1337 marks no weight; onMeasure skips weight handling while the field holds that value.
     */
    protected float layoutWeight = -1337;

    protected ContainerListener listener;

    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public ContainerView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        init();
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        init();
    }

    private void init() {
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                notifyScrollPercent();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed in onDetachedFromWindow, so scroll reports only arrive
        // while the view is in a window.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public float getLayoutWeight() {
        return layoutWeight;
    }

    public void setLayoutWeight(float layoutWeight) {
        this.layoutWeight = layoutWeight;
    }

    public void setListener(ContainerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (listener != null) {
            // Reports nothing visible before the listener is removed, so the receiver does not
            // keep the last percentages after the view leaves the window.
            listener.onScrollPercent(0, 0);
        }
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Do maximum width handling first
        if (maximumWidth > 0 && maximumWidth != -28) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 1200 px width spec with maximumWidth 800 becomes an 800 px spec with the
            // same mode, and a 600 px spec is left as it is.
            if (measuredWidth > maximumWidth) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumWidth, widthMode);
            }
        }

        // Then do weight handling
        ViewParent parent = this.getParent();
        if (parent != null && layoutWeight != -1337) {
            int properWidth, properHeight;
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            View parentView = (View) parent;
            // The layout params must be MarginLayoutParams, or this cast throws
            // ClassCastException.
            MarginLayoutParams marginParams = (MarginLayoutParams) this.getLayoutParams();
            int verticalMargin = marginParams.topMargin + marginParams.bottomMargin;
            int horizontalMargin = marginParams.leftMargin + marginParams.rightMargin;
            // Only one dimension is weighted, and width is checked first. With a parent 1000 px
            // wide, weight 0.5 and left and right margins of 10, the width becomes round(500) - 20
            // = 480 px. Height is weighted only when the width spec is non-zero and the height
            // spec is zero.
            if (measuredWidth == 0) {
                int parentWidth = parentView.getMeasuredWidth();
                properWidth = Math.round(parentWidth * this.layoutWeight) - horizontalMargin;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(properWidth, MeasureSpec.getMode(widthMeasureSpec));
            } else if (measuredHeight == 0) {
                int parentHeight = parentView.getMeasuredHeight();
                properHeight = Math.round(parentHeight * this.layoutWeight) - verticalMargin;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(properHeight, MeasureSpec.getMode(heightMeasureSpec));
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (listener != null) {
            // Report the size just measured.
            listener.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void notifyScrollPercent() {
        if (listener != null) {
            Rect br = new Rect();
            getLocalVisibleRect(br);
            int top = br.top;
            int bottom = br.bottom;
            int right = br.right;
            int left = br.left;

            int width = getWidth();
            int height = getHeight();

            // The visible rect is in this view's own coordinates, so height + top - bottom is the
            // number of hidden pixels. For example, height 200 with visible top 50 and bottom 200
            // hides 50 px, which gives 100 - 25 = 75 percent visible.
            int pixelsUpDown = height + top - bottom;
            int pixelsLeftRight = width + left - right;
            int verticalPercent = (int) (100 - (((double) (pixelsUpDown) / height) * 100));
            int horizontalPercent = (int) (100 - (((double) (pixelsLeftRight) / width) * 100));
            // Coordinates beyond the view's own size are treated as nothing visible on that axis.
            if (top > height || bottom > height)
                verticalPercent = 0;
            if (right > width || left > width)
                horizontalPercent = 0;

            listener.onScrollPercent(horizontalPercent, verticalPercent);
        }
    }
}
