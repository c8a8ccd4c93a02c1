/*
 * Groups the overlay shown over a video: a base container, a half-transparent brightness mask, and
 * replay and resume buttons. Button clicks are forwarded to one OverlayListener, and show and hide
 * switch the container and the mask together.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

/**
 * This class encapsulates the UI overlay
 */
public class PlaybackOverlay {
    ContainerPresenter baseContainer;
    ContainerPresenter brightnessMask;
    ImageButtonPresenter replayButton;
    ImageButtonPresenter resumeButton;
    OverlayListener listener;

    public PlaybackOverlay(ContainerPresenter base, ContainerPresenter mask, ImageButtonPresenter replay, ImageButtonPresenter resume) {
        brightnessMask = mask;
        // The mask is dimmed once here; show and hide change only its visibility, not this alpha.
        brightnessMask.getView().setAlpha(0.5f);

        baseContainer = base;

        replayButton = replay;
        replayButton.addClickListener(new BaseViewPresenter.ClickListener() {
            @Override
            public void onAction() {
                onReplayClicked();
            }
        });

        resumeButton = resume;
        resumeButton.addClickListener(new BaseViewPresenter.ClickListener() {
            @Override
            public void onAction() {
                onResumeClicked();
            }
        });
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    public interface OverlayListener {
        void onReplay();

        void onResume();
    }

    private void onReplayClicked() {
        // Clicks that arrive before a listener is set are dropped rather than queued.
        if (listener != null) {
            listener.onReplay();
        }
    }

    private void onResumeClicked() {
        if (listener != null) {
            listener.onResume();
        }
    }

    public void hide() {
        // INVISIBLE keeps both views in the layout, so hiding them does not shift neighbouring
        // views.
        baseContainer.setVisibility(View.INVISIBLE);
        brightnessMask.setVisibility(View.INVISIBLE);
    }

    public void show() {
        baseContainer.setVisibility(View.VISIBLE);
        brightnessMask.setVisibility(View.VISIBLE);
    }
}
