/*
 * Drives a video creative through its preview, buffering, playback and end states by switching the
 * visibility of the video view, the preview layers, a buffering spinner, a replay/resume overlay,
 * the call-to-action button and the description. start() must run first: it hides everything but
 * the preview, wires the start button, video and overlay listeners to the private state handlers,
 * and builds the spinner animation those handlers use. The previewShown flag is shared across the
 * handlers: those that call play, replay or resume set it, the pause and completion handlers clear
 * it, and the ready callback only resumes playback while it is set.
 */
package com.lanvalor.sdk.format;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.PlaybackOverlay;
import com.lanvalor.sdk.mantis.PreviewController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.mantis.VideoPresenter;

/**
 * Controls the flow of the video creative
 */
public class VideoController {

	private VideoPresenter videoPresenter;
	private PreviewController previewController;
	private ButtonPresenter mainButtonPresenter;
	private ImageViewPresenter bufferCirclePresenter;
	private PlaybackOverlay playbackController;
	private TextPresenter descriptionPresenter;
	/**
	 * Created in start(); startBufferAnimation and stopBufferAnimation both dereference it, so
	 * neither may run before start().
	 */
	private RotateAnimation spinnerAnimation;

	// Set while playback has been requested; the ready callback only starts the video while it is set
	private boolean previewShown;

	public VideoController(VideoPresenter videoPresenter,
						   PreviewController videoPreviewController,
						   ButtonPresenter mainButtonPresenter,
						   ImageViewPresenter bufferCirclePresenter,
						   PlaybackOverlay videoPlaybackController, TextPresenter descriptionPresenter) {
		this.videoPresenter = videoPresenter;
		this.previewController = videoPreviewController;
		this.mainButtonPresenter = mainButtonPresenter;
		this.bufferCirclePresenter = bufferCirclePresenter;
		this.playbackController = videoPlaybackController;
		this.descriptionPresenter = descriptionPresenter;
	}

	public void start() {
		showPreview();
		hidePlaybackControls();
		hideVideo();

		// A tap on the preview's start button runs onPreviewComplete, the only path that calls
		// play() first.
		previewController.setOnStartClickedListener(new PreviewController.OnStartClickedListener() {
			@Override
			public void onStartClicked() {
				onPreviewComplete();
			}
		});
		previewController.showStartButton();

		// A pause report runs onPlaybackStart, which brings back the overlay, button and
		// description; a resume report runs the no-op onPlaybackIdle.
		videoPresenter.setOnVideoUpdateListener(new VideoPresenter.OnVideoUpdateListener() {
			@Override
			public void onPaused() {
				onPlaybackStart();
			}

			@Override
			public void onResumed() {
				onPlaybackIdle();
			}
		});

		// The ready callback can arrive before or after the start tap; onResumeFromPreview uses
		// previewShown to tell the two apart.
		videoPresenter.setOnReadyListener(new VideoPresenter.OnReadyListener() {
			@Override
			public void onReady() {
				onResumeFromPreview();
			}
		});

		videoPresenter.setOnCompletedListener(new VideoPresenter.OnCompletedListener() {
			@Override
			public void onCompleted() {
				onPlaybackReset();
			}
		});

		// Overlay replay runs onPlaybackPaused, which calls replay(); overlay resume runs
		// onPlaybackStopped, which calls resumePlayback().
		playbackController.setListener(new PlaybackOverlay.OverlayListener() {
			@Override
			public void onReplay() {
				onPlaybackPaused();
			}

			@Override
			public void onResume() {
				onPlaybackStopped();
			}
		});

		// Turns from -225 to 135 degrees, a 360 degree sweep about the view's centre (0.5 of its
		// width and height), repeated without end at 1000 ms per turn.
		spinnerAnimation = new RotateAnimation(-225, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinnerAnimation.setRepeatCount(Animation.INFINITE);
		spinnerAnimation.setDuration(1000);

		// Cleared so that a ready callback arriving before the start tap does not begin playback.
		previewShown = false;
	}

	private void showPreview() {
		previewController.showPreview();
	}

	private void stopPreview() {
		previewController.hidePreviews();
		previewController.hideStartButton();
	}

	private void showPlaybackControls() {
		playbackController.show();
		mainButtonPresenter.setVisibility(View.VISIBLE);
		descriptionPresenter.setVisibility(View.VISIBLE);
	}

	private void hidePlaybackControls() {
		playbackController.hide();
		mainButtonPresenter.setVisibility(View.INVISIBLE);
		descriptionPresenter.setVisibility(View.INVISIBLE);
	}

	private void showVideo() {
		videoPresenter.setVisibility(View.VISIBLE);

		// The buffer circle is only made visible here, not animated; the spinner animation starts
		// only in startBufferAnimation.
		if (videoPresenter.isPrepared())
			bufferCirclePresenter.setVisibility(View.INVISIBLE);
		else
			bufferCirclePresenter.setVisibility(View.VISIBLE);
	}

	private void hideVideo() {
		videoPresenter.setVisibility(View.INVISIBLE);
		bufferCirclePresenter.setVisibility(View.INVISIBLE);
	}

	/**
	 * If isPrepared is false, the spinner runs instead of the video. play() is still called,
	 * and previewShown lets the later ready callback stop the spinner and call play() again.
	 */
	private void onPreviewComplete() {
		hidePlaybackControls();
		stopPreview();
		// hideVideo first also hides the buffer circle, so each branch below starts from the same
		// hidden state.
		hideVideo();

		if (videoPresenter.isPrepared())
			showVideo();
		else
			startBufferAnimation();

		videoPresenter.play();

		previewShown = true;
	}

	private void onPlaybackStopped() {
		hidePlaybackControls();
		stopPreview();
		showVideo();

		videoPresenter.resumePlayback();

		// Set so that a ready callback arriving after the resume also stops the spinner and calls
		// play().
		previewShown = true;
	}

	private void onPlaybackIdle() {
		// NOOP
	}

	private void onPlaybackStart() {
		showVideo();
		stopPreview();
		showPlaybackControls();

		// Cleared so that a later ready callback does not call play() again while the overlay is
		// up.
		previewShown = false;
	}

	private void onPlaybackPaused() {
		hidePlaybackControls();
		stopPreview();
		showVideo();

		videoPresenter.replay();

		previewShown = true;
	}

	private void onResumeFromPreview() {

		// Example: if ready arrives before the start tap, previewShown is false and nothing
		// happens; after the tap it is true, so the spinner stops and play() is called a second
		// time.
		if (previewShown) {
			stopBufferAnimation();
			videoPresenter.play();
		}
	}

	private void startBufferAnimation() {

		bufferCirclePresenter.setVisibility(View.VISIBLE);
		bufferCirclePresenter.getView().startAnimation(spinnerAnimation);
	}

	/**
	 * Cancels the animation, clears it from the view, then shows the video without checking
	 * isPrepared.
	 */
	private void stopBufferAnimation() {

		spinnerAnimation.cancel();
		bufferCirclePresenter.getView().clearAnimation();
		bufferCirclePresenter.setVisibility(View.INVISIBLE);
		videoPresenter.setVisibility(View.VISIBLE);
	}

	/**
	 * On completion, stopPreview hides the previews and the start button, then the preview is
	 * shown again without its start button, the video stays visible, and the overlay, button and
	 * description return.
	 */
	private void onPlaybackReset() {

		showVideo();
		stopPreview();

		previewController.showPreview();
		previewController.hideStartButton();

		showPlaybackControls();

		previewShown = false;
	}
}
