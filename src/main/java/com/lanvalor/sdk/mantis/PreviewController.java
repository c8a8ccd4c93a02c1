/*
 * Manages the preview shown before a video starts. It holds a start button and either a scrolling
 * or a static image preview, chosen by the preview type given at construction. Clicks on the start
 * button are forwarded to one listener that is set later.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

import com.lanvalor.sdk.model.VideoAd;

public class PreviewController  {
    ImageButtonPresenter startButton;
    HyperscrollerPresenter hyperscrollerPreview;
    ImageViewPresenter staticPreview;
    VideoAd.PreviewType previewType;
    OnStartClickedListener listener;

    public interface OnStartClickedListener {
        void onStartClicked();
    }

    public PreviewController(ImageButtonPresenter start, HyperscrollerPresenter scrollable, ImageViewPresenter image, VideoAd.PreviewType type) {
        startButton = start;
        hyperscrollerPreview = scrollable;
        staticPreview = image;
        previewType = type;

        // Binding in the constructor means clicks are caught from the start, but they are dropped
        // until a listener is set.
        bindStartButton();
    }

    public void setOnStartClickedListener(OnStartClickedListener listener) {
        this.listener = listener;
    }

    private void bindStartButton() {
        startButton.addClickListener(new BaseViewPresenter.ClickListener() {
            @Override
            public void onAction() {
                onStartClicked();
            }
        });
    }

    public void showPreview() {
        // Only the preview that matches the type is shown, and any other type shows neither.
        if(previewType == VideoAd.PreviewType.HYPERSCROLLER) {
            hyperscrollerPreview.setVisibility(View.VISIBLE);
        } else if(previewType == VideoAd.PreviewType.STATIC_IMAGE) {
            staticPreview.setVisibility(View.VISIBLE);
        }
    }

    public void hidePreviews() {
        // Both previews are hidden whatever the type, so this also clears a preview shown earlier.
        hyperscrollerPreview.setVisibility(View.INVISIBLE);
        staticPreview.setVisibility(View.INVISIBLE);
    }

    public void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
    }

    public void hideStartButton() {
        startButton.setVisibility(View.INVISIBLE);
    }

    private void onStartClicked() {
        if(listener != null) {
            listener.onStartClicked();
        }
    }
}
