/*
 * Binds the first advertisement of a placement, read as a VideoAd, onto a video layout and hands
 * the configured presenters to a VideoController. The video presenter receives the video URL and a
 * VideoEventGenerator. The preview is either a hyperscroller image with its own
 * ScrollEventGenerator or a static image, depending on the ad's preview type. The start, buffer,
 * replay and resume images load from fixed asset keys. These presenters are grouped into a
 * PreviewController and a PlaybackOverlay, and VideoController.start() is called last, once every
 * presenter it drives has been configured.
 */
package com.lanvalor.sdk.format;

import android.support.v4.view.ViewCompat;

import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.VideoAd;
import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.HyperscrollerPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.PlaybackOverlay;
import com.lanvalor.sdk.mantis.PreviewController;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.mantis.VideoPresenter;
import com.lanvalor.sdk.tracking.ScrollEventGenerator;
import com.lanvalor.sdk.tracking.VideoEventGenerator;
import com.lanvalor.sdk.util.Clock;
import com.lanvalor.sdk.util.Dimensions;

public class VideoTemplate extends BaseFormat {

	@Override
	public void bind(TemplateController controller, Placement placement) throws TemplateController.PresenterNotFoundException {
		super.bind(controller, placement);

		// Retrieve video ad model
		VideoAd videoAdvertisement = (VideoAd) placement.getAdvertisements().get(0);

		// get(0) throws on an empty list, so this return only covers a null first element; a first
		// element of another Advertisement subtype fails the cast above instead.
		if (videoAdvertisement == null)
			return;

		// Configure video presenter
		VideoPresenter videoPresenter = (VideoPresenter) controller.getPresenter("mainVideo");
		videoPresenter.setVideoUrl(videoAdvertisement.getVideoUrl());

		// Both event generators in this method take the same page view id, page view time and
		// placement id, each with its own new Clock.
		VideoEventGenerator generator =
			new VideoEventGenerator(new Clock(), placement.getPageViewId(), placement.getPageViewTime(), placement.getPlacementId());
		videoPresenter.setVideoEventGenerator(generator);

		// Configure preview
		HyperscrollerPresenter hyperscrollerPresenter = (HyperscrollerPresenter) controller.getPresenter("hyperscrollerPreview");
		if (videoAdvertisement.getPreviewType() == VideoAd.PreviewType.HYPERSCROLLER) {
			hyperscrollerPresenter.loadImage(videoAdvertisement.getPreviewImageUrl());

			ScrollEventGenerator previewGenerator =
				new ScrollEventGenerator(new Clock(), placement.getPageViewId(), placement.getPageViewTime(), placement.getPlacementId());
			hyperscrollerPresenter.setEventGenerator(previewGenerator);
		}

		ImageViewPresenter staticImagePresenter = (ImageViewPresenter) controller.getPresenter("staticPreview");
		if (videoAdvertisement.getPreviewType() == VideoAd.PreviewType.STATIC_IMAGE)
			staticImagePresenter.loadImage(videoAdvertisement.getPreviewImageUrl());

		// Configure main CTA button
		ButtonPresenter buttonPresenter = (ButtonPresenter) controller.getPresenter("mainButton");
		buttonPresenter.setText(videoAdvertisement.getButtonText());
		// The colours go to the button exactly as the ad returns them, with no Color.parseColor
		// step as in the ticker format.
		buttonPresenter.setTextColor(videoAdvertisement.getButtonTextColor());
		buttonPresenter.setBackgroundColor(videoAdvertisement.getButtonBackgroundColor());
		buttonPresenter.setAction(videoAdvertisement.getClickThroughAction());

		ViewCompat.setElevation(buttonPresenter.getView(), Dimensions.getDefaultElevation());

		ImageButtonPresenter startButtonPresenter = (ImageButtonPresenter) controller.getPresenter("startButton");
		startButtonPresenter.loadImage("com.lanvalor.sdk.PLAY_BUTTON");
		// At half alpha the start button stays translucent over the preview.
		startButtonPresenter.getView().setAlpha(0.5f);

		PreviewController videoPreviewController =
			new PreviewController(startButtonPresenter, hyperscrollerPresenter, staticImagePresenter, videoAdvertisement.getPreviewType());

		// Configure video buffer circle
		ImageViewPresenter bufferCirclePresenter = (ImageViewPresenter) controller.getPresenter("bufferCircle");
		bufferCirclePresenter.loadImage("com.lanvalor.sdk.BUFFERING_ICON");

		// Configure video playback controls
		ContainerPresenter controlsContainer = (ContainerPresenter) controller.getPresenter("playbackControls");
		ContainerPresenter brightnessMask = (ContainerPresenter) controller.getPresenter("brightnessMask");

		ImageButtonPresenter replayButtonPresenter = (ImageButtonPresenter) controller.getPresenter("replayButton");
		replayButtonPresenter.loadImage("com.lanvalor.sdk.REPLAY_BUTTON");

		TextPresenter replayTextPresenter = (TextPresenter) controller.getPresenter("replayText");
		// The replay and resume labels are fixed strings set here; only the container, brightness
		// mask and the two buttons go into the PlaybackOverlay.
		replayTextPresenter.setText("Replay");

		ImageButtonPresenter resumeButtonPresenter = (ImageButtonPresenter) controller.getPresenter("resumeButton");
		resumeButtonPresenter.loadImage("com.lanvalor.sdk.RESUME_BUTTON");

		TextPresenter resumeTextPresenter = (TextPresenter) controller.getPresenter("resumeText");
		resumeTextPresenter.setText("Resume");

		PlaybackOverlay videoPlaybackController =
			new PlaybackOverlay(controlsContainer, brightnessMask, replayButtonPresenter, resumeButtonPresenter);

		TextPresenter descriptionPresenter = (TextPresenter) controller.getPresenter("videoDescription");
		descriptionPresenter.setText(videoAdvertisement.getDescription());
		descriptionPresenter.setAction(videoAdvertisement.getClickThroughAction());

		VideoController videoController =
			new VideoController(videoPresenter, videoPreviewController, buttonPresenter, bufferCirclePresenter, videoPlaybackController,
				descriptionPresenter);

		// start() must come last because it immediately sets visibility on every presenter passed
		// in and registers their listeners.
		videoController.start();
	}
}
