package com.lanvalor.sdk.mantis;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

/**
 * Window presenter that shows a slice of its image depending on the scroll position of the view.
 */
public class BlurredBackgroundWindow extends TrackedImagePresenter {

    public BlurredBackgroundWindow(WindowViewDetails viewDetails) {
        super(viewDetails);
    }

    /**
     * The threshold stays 0 until applyVisibility sees a measured height above 0.
     */
    private float blurThreshold;
    private Bitmap blurredBitmap = null;

    private void showBitmap(Bitmap bitmap) {
        if (view != null) {
            ((WindowView)view).setImageBitmap(bitmap);
        }
    }

    @Override
    public void attachView(View view) {
        // The type is checked before super.attachView, so a rejected view is never attached.
        if (view == null || !(view instanceof WindowView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }

        super.attachView(view);

        WindowView windowView = (WindowView)this.view;
        windowView.setListener(this);
        windowView.setOnClickListener(this);

        // A view attached again shows the last crop straight away, without waiting for a scroll.
        if (blurredBitmap != null) {
            showBitmap(blurredBitmap);
        }

        //Get initial visibility on the view
        applyVisibility();
    }

    /**
     * threshold = min(1 - 1.5·height/screenHeight, 0.6). For example, a 400px view on a 1600px
     * screen gives 0.625, capped to 0.6, while an 800px view gives 0.25. An unmeasured view leaves
     * the threshold unchanged.
     */
    private void applyVisibility() {
        if (view != null) {
            float relativeHeight = (view.getMeasuredHeight() * 1.5f) / DisplaySettings.getInstance().getHeight();
            if (relativeHeight > 0.0f) {
                blurThreshold = (float)Math.min(1.0f - relativeHeight, 0.6f);
            }
        }
    }

    @Override
    public void onRelativeTopChanged(float relativeTopPosition) {
        super.onRelativeTopChanged(relativeTopPosition);
        applyVisibility();

        //Adjust blurred bitmap
        if (image != null && view != null) {
            //Update the visible part of the image
            int sampleHeight = Math.min((int)(image.getWidth() * .56f), image.getHeight());

            // There are three bands: above the threshold shows the bottom slice, between .15 and
            // the threshold the slice slides, and at or below .15 shows the top slice.
            if (relativeTopPosition > blurThreshold) {
                //Past the threshold, show the bottom of the image

                blurredBitmap = Bitmap.createBitmap(image, 0, image.getHeight() - sampleHeight, image.getWidth(), sampleHeight);
            } else if (relativeTopPosition > .15f) {
                //Between the thresholds, crop dynamically as the scroll proceeds
                float relativeDistance = 1.0f - ((relativeTopPosition - .15f) / (blurThreshold - .15f));

                int maxY = image.getHeight() - sampleHeight;
                // With a threshold of 0.6 and a top of 0.375, the distance is 1 - 0.225/0.45 =
                // 0.5, so y = maxY/2. y runs from maxY at the threshold to 0 at .15.
                int y = (int) (maxY - (maxY * relativeDistance));

                // The strict bounds exclude both ends, and in that case the previous crop stays on
                // screen.
                if (y > 0 && y + sampleHeight < image.getHeight()) {
                    blurredBitmap = Bitmap.createBitmap(image, 0, y, image.getWidth(), sampleHeight);
                }
            }
            else {
                //Near the top, show just the top of the image

                blurredBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), sampleHeight);
            }

            if (blurredBitmap != null) {
                showBitmap(blurredBitmap);
            }
        }
    }
}
