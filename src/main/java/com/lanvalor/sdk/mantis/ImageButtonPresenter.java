/*
 * Presents an ImageButtonView whose bitmap is fetched through AssetManager2 and whose background
 * can be replaced by a bordered drawable. loadImage records the URL and requests the asset; when
 * the download callback arrives, applyStyle reads the cached bitmap for that URL. applyStyle also
 * runs on attach, so attaching and downloading may happen in either order.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.R;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.util.ViewStyleUtils;

public class ImageButtonPresenter extends BaseViewPresenter implements AssetManager2.AssetListener {

    /**
     * Set once a download has completed; applyStyle reads the cache only after that.
     */
    private boolean hasBitmap = false;
    private String imageUrl;
    private boolean borderEnabled = false;


    public ImageButtonPresenter(ImageButtonDetails imageButtonViewDetails) {
        super(imageButtonViewDetails);
    }

    public void setBorderEnabled(boolean borderEnabled) {
        // Takes effect at the next applyStyle, on attach or after a download; this setter does not
        // restyle on its own.
        this.borderEnabled = borderEnabled;
    }

    @Override
    public void attachView(View view) {
        if (!(view instanceof ImageButtonView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }

        super.attachView(view);

        view.setOnClickListener(this);
        applyStyle();
    }

    public void loadImage(String imageAssetUrl) {
        imageUrl = imageAssetUrl;
        AssetManager2.getInstance().requestAsset(imageAssetUrl, this);
    }

    @Override
    protected void applyStyle() {
        // With no view attached nothing is applied, including the base style.
        if (view != null) {
            super.applyStyle();

            ImageButtonView imageButtonView = (ImageButtonView)view;
            if (borderEnabled) {
                Context context = YMSdk.getAppContext();
                Drawable background = ContextCompat.getDrawable(context, R.drawable.image_button_shape);
                ViewStyleUtils.setBackground(view, background);
            }
            if (hasBitmap) {
                imageButtonView.setBitmap(AssetManager2.getInstance().getCachedBitmap(imageUrl));
            }
        }
    }

    @Override
    public void applyLayout(RelativeLayout.LayoutParams layoutParams, int templateWidth) {
        super.applyLayout(layoutParams, templateWidth);
    }

    @Override
    public void onAssetDownloaded(String assetUrl) {
        // Restyles using the URL stored by loadImage.
        hasBitmap = true;
        applyStyle();
    }

    @Override
    public void onAssetDownloadFailed(String assetUrl) {
        // Nothing to do on failure
    }
}
