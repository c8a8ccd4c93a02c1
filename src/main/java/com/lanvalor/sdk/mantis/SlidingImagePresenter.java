package com.lanvalor.sdk.mantis;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

/**
 * Shows one third of a vertically stacked three-frame image, chosen by where the view sits on
 * screen, and slides between thirds over 250 ms.
 */
public class SlidingImagePresenter extends TrackedImagePresenter {
    private ValueAnimator frameAnimator;
    private Bitmap frameBitmap = null;
    /**
     * -1 matches no frame index, so the first position update always starts an animation.
     */
    private int currentFrame = -1;
    private int frameOffset = 0;
    private float middleThreshold = 0.61f;
    private float topThreshold = 0.27f;

    public SlidingImagePresenter(BaseViewDetails details) {
        super(details);
    }

    private void showBitmap(Bitmap bmp) {
        if (view != null) {
            ((ScrollImageView) view).setImageBitmap(bmp);
        }
    }

    @Override
    public void attachView(View v) {
        if (!(v instanceof ScrollImageView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }
        super.attachView(v);
        ((ScrollImageView) v).setListener(this);
        v.setOnClickListener(this);
        // A view attached after a frame was already cropped shows that frame at once.
        if (frameBitmap != null) {
            showBitmap(frameBitmap);
        }
    }

    @Override
    public void onRelativeTopChanged(float top) {
        super.onRelativeTopChanged(top);
        // Thresholds are recomputed before choosing a frame because the measured height can change
        // between scrolls.
        applyVisibility();
        if (image != null && view != null) {
            int frame = frameForPosition(top);
            if (frame != currentFrame) {
                animateToFrame(frame);
            }
            currentFrame = frame;
        }
    }

    // calculates the top and middle thresholds based on the view height.
    private void applyVisibility() {
        if (view != null) {
            // base is the view height relative to the screen height, scaled up by 55%
            float base = view.getMeasuredHeight() * 1.55f / DisplaySettings.getInstance().getHeight();
            if (base > 0) {
                middleThreshold = Math.min(1 - base, 0.61f);
            }
            if (middleThreshold != 0.61f) {
                // the top threshold is only adjusted once the middle threshold has moved
                topThreshold = (1 - middleThreshold) / 2f;
            }
        }
    }

    /**
     * returns the frame index based on the relative position of the view on the screen
     *
     * @param top relative vertical position of the view
     * @return index of the frame to show
     */
    private int frameForPosition(float top) {
        // Frame 2 is used nearest the top of the screen, frame 1 in the middle band, frame 0 below
        // it.
        if (top < topThreshold) {
            return 2;
        } else if (top < middleThreshold) {
            return 1;
        }
        return 0;
    }

    private void animateToFrame(int frame) {
        if (image != null) {
            int fHeight = image.getHeight();
            // Example: image height 900 gives thirds of 300, so frame 0 maps to offset 600 and
            // frame 2 to offset 0.
            int destOffset = (fHeight / 3) * (3 - frame - 1);
            if (frameAnimator != null) {
                // end() jumps the running animation to its target, so the new one starts from a
                // settled offset.
                frameAnimator.end();
            }
            frameAnimator = ValueAnimator.ofInt(frameOffset, destOffset);
            frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    frameOffset = (int) animation.getAnimatedValue();
                    cropVisibleFrame();
                }
            });
            frameAnimator.setDuration(250);
            frameAnimator.start();
        }
    }

    private void cropVisibleFrame() {
        if (image != null) {
            try {
                // Integer division drops up to two bottom rows when the height is not a multiple
                // of 3.
                frameBitmap = Bitmap.createBitmap(image, 0, frameOffset, image.getWidth(), image.getHeight() / 3);
                showBitmap(frameBitmap);
            } catch (IllegalArgumentException e) {
                // ignored when the crop area falls outside the bitmap
            }
        }
    }
}
