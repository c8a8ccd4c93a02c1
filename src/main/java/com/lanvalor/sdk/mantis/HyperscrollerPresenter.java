/*
 * Plays a tall image as 20 horizontal strips chosen by how far the view has scrolled, showing each
 * strip as a cropped bitmap in a HyperscrollerView. The view reports its position through
 * onRelativeTopChanged; the presenter first recomputes its full-frame threshold from the view's
 * height, then maps visibility to a frame number and crops that strip from the inherited image.
 * The last crop is kept so a re-attached view shows it again at once.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

public class HyperscrollerPresenter extends TrackedImagePresenter {

    private Bitmap lastFrame = null;
    /**
     * Visibility above which the final frame is used; recomputed on each position change and never
     * above 0.6.
     */
    private float fullFrameThreshold = 0.6f;

    public HyperscrollerPresenter(BaseViewDetails viewDetails) {
        super(viewDetails);
    }

    @Override
    public void attachView(View view) {
        if (!(view instanceof HyperscrollerView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }

        super.attachView(view);
        ((HyperscrollerView)view).setListener(this);
        view.setOnClickListener(this);
        if (lastFrame != null) {
            showBitmap(lastFrame);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        // Draws only while the view's tag is this presenter, so a view now tagged for another
        // presenter is left alone.
        if (view != null && view.getTag() == this) {
            ((HyperscrollerView) view).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRelativeTopChanged(float visibility) {
        super.onRelativeTopChanged(visibility);

        applyVisibility();

        if (image != null && view != null) {
            int frameNumber = 0;
            int yCoord = Math.min((int)(image.getWidth() * 0.56f), image.getHeight());
            if (visibility > fullFrameThreshold) {
                frameNumber = 19;
                lastFrame = Bitmap.createBitmap(image, 0, image.getHeight() - yCoord,
                        image.getWidth(), yCoord);

            } else if(visibility > 0.1f) {
                // Convert the viewVisibility to a percentage equivalent
                float percentVisibility = 1 - (visibility - 0.1f) / (fullFrameThreshold - 0.1f);
                // Visibility from 0.1 up to the threshold maps onto the frames; with threshold 0.6
                // and visibility 0.35, percentVisibility is 0.5 and the frame is 20 - 10 - 1 = 9.
                // Just above 0.1 the result is -1, which the range check below drops.
                frameNumber = 20 - Math.round(20 * percentVisibility) - 1;
            }

            if (frameNumber >= 0 && frameNumber < 20) {
                showFrame(frameNumber);
            }
        }
    }

    private void applyVisibility() {
        // Determine what a reasonable "full frame" is based on the height of this
        // view and the screen size
        if (view != null) {
            // Taller views lower the threshold: a 400px view on a 2000px screen gives 0.3 and
            // keeps 0.6, while 800px gives 0.6 and lowers it to 0.4. A zero measured height leaves
            // it unchanged.
            float percentOfScreen = view.getMeasuredHeight() * 1.5f / DisplaySettings.getInstance().getHeight();
            if (percentOfScreen > 0) {
                fullFrameThreshold = Math.min(1 - percentOfScreen, 0.6f);
            }


        }
    }

    private void showFrame(int frameNumber) {
        if (image != null && view != null) {
            // Each frame is one twentieth of the image height, rounded down; a 1000px image gives
            // 50px strips, so frame 9 starts at y 450.
            int yCoord = image.getHeight() / 20;
            yCoord = Math.round(yCoord);
            lastFrame = Bitmap.createBitmap(image, 0, frameNumber * yCoord, image.getWidth() , yCoord);
            showBitmap(lastFrame);
        }
    }
}
