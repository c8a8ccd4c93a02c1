/*
 * Shows a downloaded bitmap in the package's ImageView. loadImage asks the shared AssetManager2
 * for a URL and passes this presenter as the listener. The download callbacks store the URL and a
 * loaded flag, then re-run applyStyle. applyStyle draws the cached bitmap stretched with FIT_XY,
 * but only when a view is attached, the image is loaded, and the view's tag is this presenter.
 * attachView accepts only that ImageView type and also makes this presenter the view's click
 * listener.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.model.AssetManager2;

public class ImageViewPresenter extends BaseViewPresenter implements AssetManager2.AssetListener {

    String imageUrl;
    boolean imageLoaded = false;

    public ImageViewPresenter(ImageViewDetails2 imageViewDetails) {
        super(imageViewDetails);
    }

    @Override
    public void attachView(View view) {
        if (view instanceof ImageView) {
            super.attachView(view);
            view.setOnClickListener(this);

            applyStyle();
        } else {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }
    }

    public void loadImage(String imageAssetUrl) {
        AssetManager2.getInstance().requestAsset(imageAssetUrl, this);
    }

    @Override
    protected void applyStyle() {
        // If the view's tag points to a different presenter, a late download callback leaves the
        // view alone and does not overwrite that presenter's image.
        if (view != null && imageLoaded && view.getTag() == this) {
            ((ImageView) view).setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            ((ImageView) view).setImageBitmap(AssetManager2.getInstance().getCachedBitmap(imageUrl));
        }

        super.applyStyle();
    }

    @Override
    public void applyLayout(RelativeLayout.LayoutParams layoutParams, int templateWidth) {
        super.applyLayout(layoutParams, templateWidth);
        boolean dynamicDimensions =
                (layoutParams.width == ViewGroup.LayoutParams.FILL_PARENT || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                        || (layoutParams.height == ViewGroup.LayoutParams.FILL_PARENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT);

        // If either dimension is fill-parent or wrap-content, adjustViewBounds is turned on so the
        // image's aspect ratio can size the view. Two fixed pixel sizes turn it off.
        if (dynamicDimensions) {
            ((ImageView) view).setAdjustViewBounds(true);
        } else {
            ((ImageView) view).setAdjustViewBounds(false);
        }
    }

    @Override
    public void onAssetDownloaded(String assetUrl) {
        imageUrl = assetUrl;
        imageLoaded = true;
        applyStyle();
    }

    @Override
    public void onAssetDownloadFailed(String assetUrl) {
        // A failure clears the flag but keeps the last imageUrl, so applyStyle skips drawing. Any
        // bitmap already shown is not removed here.
        imageLoaded = false;
        applyStyle();
    }
}
