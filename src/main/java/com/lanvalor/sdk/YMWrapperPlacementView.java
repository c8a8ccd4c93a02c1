/*
 * Expandable container for a wrapper ad that holds one full-size YMWrapperContentView. Once a
 * downloaded asset is found in AssetManager2's cache, the bitmap is shown and a maximum height is
 * fixed as a fraction of the current measured width. The height then grows through animateHeight
 * or setProportionalHeight, and every height change also sets the image's alpha. The controller
 * given through setController receives each measured width and handles taps, so it must be set
 * before the first measure pass.
 */
package com.lanvalor.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvalor.sdk.controller.WrapperPlacementController;
import com.lanvalor.sdk.model.AdLayoutConfig;
import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.util.YMLogger;

public class YMWrapperPlacementView extends LinearLayout {

    private WrapperPlacementController controller;

    /**
     * Stays 0 until a cached bitmap arrives, so before that both height methods hold the view at 0
     * height.
     */
    private int maxHeight = 0;

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getCurrentHeight() {
        // Reads the layout params, which are null until a parent assigns them, so call this only
        // after the view has been added.
        return this.getLayoutParams().height;
    }

    /**
     * True while animateHeight runs; setProportionalHeight does nothing meanwhile.
     */
    private boolean animating = false;
    private YMWrapperContentView contentView = null;

    private void initContentView() {
        contentView = new YMWrapperContentView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        this.addView(contentView);
    }

    public void setController(WrapperPlacementController controller) {
        this.controller = controller;
    }

    public YMWrapperPlacementView(Context context) {
        super(context);
        initContentView();
    }

    public YMWrapperPlacementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public YMWrapperPlacementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContentView();
    }

    public void onAssetDownloaded(String imageUrl, AdLayoutConfig.DeviceType deviceType) {
        if(this.contentView == null) {
            return;
        }

        if(AssetManager2.getInstance().isAssetCached(imageUrl)) {
            Bitmap bitmap = AssetManager2.getInstance().getCachedBitmap(imageUrl);
            if(bitmap != null) {
                contentView.setOriginalBitmap(bitmap);
                // E.g. a phone 1080 px wide gives 0.30 × 1080 = 324 px, and another device type
                // 1536 px wide gives 0.15 × 1536 = 230 px after truncation. An unmeasured view has
                // width 0, so maxHeight is 0 as well.
                float heightPercent = deviceType == AdLayoutConfig.DeviceType.PHONE ?
                        0.30f : 0.15f;
                this.maxHeight = (int)(getMeasuredWidth() * heightPercent);
                contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps go to the controller's CTA handling, using this view's context.
                        controller.runCta(getContext());
                    }
                });
            }
        } else {
            YMLogger.e(YMWrapperPlacementView.class.getSimpleName(), "Downloaded Bitmap not present in Cache");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass reports the width, and controller is used without a null check, so
        // setController must come before layout.
        controller.onWidthChanged(this.getMeasuredWidth());
    }

    public void animateHeight() {
        // Animates from the current layout height up to maxHeight over 750 ms, applying each
        // frame's value as the height and as the matching alpha.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(
                this.getLayoutParams().height, maxHeight);

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
                if(contentView != null) {
                    contentView.updateAlphaForHeight(value, getMaxHeight());
                }
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        slideAnimator.setDuration(750);
        slideAnimator.start();
    }
    public void setBackgroundColor(String color) {
        // Accepts strings that Color.parseColor understands, e.g. "#FF0000"; any other string
        // throws IllegalArgumentException.
        int colorId = Color.parseColor(color);
        this.setBackgroundColor(colorId);
    }

    public void setProportionalHeight(float proportion) {
        if(!animating) {
            // E.g. with maxHeight 324, a proportion of 0.5 gives 162, and 1.5 gives 486, which is
            // capped to 324.
            int newHeight = Math.min((int) (maxHeight * proportion), maxHeight);
            // setLayoutParams is skipped when the height is unchanged, which avoids a needless
            // relayout.
            if(newHeight != this.getLayoutParams().height) {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                layoutParams.height = newHeight;
                this.setLayoutParams(layoutParams);
                if(contentView != null) {
                    contentView.updateAlphaForHeight(newHeight, maxHeight);
                }
            }
        }
    }
}
