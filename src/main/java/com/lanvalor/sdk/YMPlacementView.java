package com.lanvalor.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvalor.sdk.controller.PlacementViewController;

/**
 * This is the main display class for YM ads. It can be directly added to a view hierarchy.
 */
public class YMPlacementView extends LinearLayout {

    public static class Builder {
        Context context;
        String placementId;
        YMPlacementListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder placementId(String id) {
            this.placementId = id;
            return this;
        }

        @Deprecated // Use listener() instead
        public Builder delegate(YMPlacementListener delegate) {
            this.listener = delegate;
            return this;
        }

        public Builder listener(YMPlacementListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Use this method to build a YMPlacementView from this builder.
         *
         * @throws IllegalArgumentException if the context provided to the builder is null or the
         *                                  placementId provided to the builder is invalid.
         * @return the {@link com.lanvalor.sdk.YMPlacementView} created by this builder.
         */
        public YMPlacementView build() throws IllegalArgumentException {
            // Checks run in this order, so a null context is reported even when the ID is also
            // invalid.
            if(context == null)
                throw new IllegalArgumentException("Unable to build YMPlacementView with null context");
            if(placementId == null || placementId.isEmpty())
                throw new IllegalArgumentException("Unable to build YMPlacementView with invalid placement ID");
            // The listener is passed as set, and is null if neither listener() nor delegate() was
            // called.
            return new YMPlacementView(context, placementId, listener);
        }
    }

    /**
     * Guards initialize() so that a second call does not replace the controller.
     */
    private boolean initialized = false;
    private PlacementViewController controller;
    protected YMPlacementListener listener = new YMPlacementListener.DefaultPlacementListener();

    public YMPlacementListener getListener() {
        return listener;
    }

    /**
     * @param context The activity or application context.
     */
    public YMPlacementView(Context context) {
        super(context);
        // Throws YMException unless YMSdk.initialize has already run.
        initialize();
    }

    /**
     * @param context The activity or application context.
     * @param attrs   The XML attributes set on this view.
     */
    public YMPlacementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        // Runs after initialize() because setPlacementId does nothing while controller is null.
        applyPlacementIdAttribute(attrs);
    }

    /**
     * @param context      The activity or application context.
     * @param attrs        The XML attributes set on this view.
     * @param defStyleAttr A default style.
     */
    public YMPlacementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        applyPlacementIdAttribute(attrs);
    }

    /**
     * Use this method to set the placement ID for this instance of YMPlacementView directly.
     * Note that this method can also be used to change the placement ID after the view
     * has been created.
     * @see com.lanvalor.sdk.YMPlacementView.Builder#placementId(String)
     * @param placementId the new placement ID
     */
    public void setPlacementId(String placementId) {
        // Before initialize() has created the controller, the ID is dropped silently.
        if (controller != null) {
            controller.setPlacementId(placementId);
        }
    }

    private YMPlacementView(Context context, String placementId, YMPlacementListener listener) {
        super(context);
        if (listener != null) {
            this.listener = listener;
        }
        initialize();
        // Must follow initialize(). Before it, controller is null and the ID would be ignored.
        setPlacementId(placementId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (controller != null) {
            // Tells the controller the view is attached; detaching sends false.
            controller.onAttached(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (controller != null) {
            controller.onAttached(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (controller != null) {
            // Passes the sizes from the specs, not the measured size. An UNSPECIFIED spec may give
            // 0.
            controller.onSizeChanged(
                    View.MeasureSpec.getSize(widthMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    /**
     * Creates the controller only once. Throws YMException when the SDK is not initialized, so
     * views inflated from XML also need YMSdk.initialize to have run first.
     */
    private void initialize() {
        if (!initialized) {

            if (!YMSdk.isInitialized()) {
                throw new YMException("Can't create YMView because the YM Sdk is not " +
                        "initialized. Please initialize the YM SDK in your Application " +
                        "onCreate() method.");
            }

            controller = new PlacementViewController(this);
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            initialized = true;
        }
    }

    private void applyPlacementIdAttribute(AttributeSet attrs) {
        // Reads app:placementId from the res-auto namespace. When the attribute is absent the
        // value is null and is passed to the controller as is.
        String placementId = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res-auto", "placementId");

        setPlacementId(placementId);
    }
}
