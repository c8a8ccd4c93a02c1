/*
 * Gives each carousel pane a focus toggle. activate plays the foreground animation on the whole
 * card over 250 ms, fades the brightness mask from its own alpha to fully clear, and lets touches
 * through. deactivate plays the background animation, fades the mask back in, and makes it
 * intercept touches again. Both animations keep their final frame through fill-after. The two
 * nested holders add nothing to the base class; they only let the adapter tell image cards from
 * video cards.
 */
package com.lanvalor.sdk.mantis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanvalor.sdk.R;

/**
 * View Holder Base Class for Mainstage panes.
 * <p/>
 * Holds the functionality shared by all mainstage pane formats.
 */

public abstract class MainstageViewHolder extends RecyclerView.ViewHolder {

    protected BrightnessMask brightnessMask;

    public MainstageViewHolder(View itemView) {
        super(itemView);
        // The mask is looked up once per holder. Every inflated card layout needs a
        // cardBrightnessMask view, because activate and deactivate use it without a null check.
        brightnessMask = (BrightnessMask) itemView.findViewById(R.id.cardBrightnessMask);
    }

    public void activate() {
        Animation scaleAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.mainstage_foreground_anim);
        scaleAnimation.setDuration(250);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(brightnessMask.getBrightnessAlpha(), 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(250);

        itemView.startAnimation(scaleAnimation);
        brightnessMask.startAnimation(alphaAnimation);
        // Only the active pane lets touches through its mask to the card's controls; inactive
        // panes swallow them.
        brightnessMask.setInterceptTouchEvents(false);
    }

    public void deactivate() {
        Animation backgroundAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.mainstage_background_anim);
        backgroundAnimation.setDuration(250);
        backgroundAnimation.setFillAfter(true);
        backgroundAnimation.setFillEnabled(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, brightnessMask.getBrightnessAlpha());
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(250);

        itemView.startAnimation(backgroundAnimation);
        brightnessMask.startAnimation(alphaAnimation);
        brightnessMask.setInterceptTouchEvents(true);
    }


    public static class VideoViewHolder extends MainstageViewHolder {

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ImageViewHolder extends MainstageViewHolder {

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
