/*
 * Presenter for a ContainerView that styles it from ContainerViewDetails and relays scroll
 * visibility percentages to registered VisibilityListener objects. attachView checks the view
 * type, installs this presenter as click listener and applies style, which also makes it the
 * view's ContainerListener. The view then reports size changes and scroll percentages, and
 * percentages are forwarded only while the last reported size is non-zero.
 */
package com.lanvalor.sdk.mantis;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.ViewStyleUtils;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

public class ContainerPresenter extends BaseViewPresenter implements ContainerView.ContainerListener {

    public interface VisibilityListener {
        void onVisibilityChanged(int widthVisibility, int heightVisibilty);
    }

    private ContainerViewDetails details;

    /**
     * Returns the details passed to the constructor; nothing is computed.
     */
    public ContainerViewDetails applyVisibility() {
        return details;
    }

    /**
     * Registers a VisibilityListener; a null argument is logged and ignored.
     */
    public void addClickListener(VisibilityListener visibilityListener) {
        if (visibilityListener != null) {
            visibilityListeners.add(visibilityListener);
        } else {
            YMLogger.w("ContainerPresenter", "Attempted to add null VisibilityListener");
        }
    }

    private List<VisibilityListener> visibilityListeners;
    /**
     * True while the last reported size had positive width and height.
     */
    private boolean sized;

    public ContainerPresenter(ContainerViewDetails containerViewDetails) {
        super(containerViewDetails);
        details = containerViewDetails;
        visibilityListeners = new ArrayList<>();
        sized = false;
    }

    @Override
    public void attachView(View view) {
        if (!(view instanceof ContainerView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }
        super.attachView(view);
        this.view.setOnClickListener(this);
        applyStyle();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        if(view != null) {
            ContainerView containerView = (ContainerView)view;
            containerView.setListener(this);

            // Max width stays UNSET when the details leave it unset; otherwise the dp value
            // becomes pixels, so 300dp at 2x density gives 600px.
            int maxWidth = ContainerViewDetails.UNSET;
            if (details.getMaxWidth() != ContainerViewDetails.UNSET) {
                maxWidth = DisplaySettings.getInstance().dpToPx(details.getMaxWidth());
            }
            containerView.setMaximumWidth(maxWidth);
            // Layout weight is pushed only when the details set one, so otherwise the view keeps
            // its current weight.
            if (details.getLayoutWeight() != ContainerViewDetails.UNSET_FLOAT) {
                containerView.setLayoutWeight(details.getLayoutWeight());
            }

            if (details.getRole() == ContainerView.BackgroundType.AD_BACKGROUND) {
                ViewCompat.setElevation(view, ViewStyleUtils.getDefaultElevation());
            }
            // Let children draw outside the container bounds
            containerView.setClipToPadding(false);
            containerView.setClipChildren(false);
        }
    }

    @Override
    public void onScrollPercent(int widthPercentage, int heightPercentage) {
        // Percentages that arrive before a non-zero size are dropped.
        if (sized) {
            for (VisibilityListener listener : visibilityListeners) {
                if (listener != null) {
                    listener.onVisibilityChanged(widthPercentage, heightPercentage);
                }
            }
        }


    }

    @Override
    public void onSizeChanged(int width, int height) {
        // A zero width or height turns forwarding back off.
        sized = (width > 0 && height > 0);
    }
}
