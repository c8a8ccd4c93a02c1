/*
 * Feeds a RecyclerView carousel from a list of clickable items. Each item becomes either an
 * image/text card (view type 0) or a video card (view type 1). With looping on, the count reported
 * is Integer.MAX_VALUE and positions wrap modulo the list size, so the items repeat endlessly.
 * Each bind builds a new set of presenters for the card's child views, and for video cards wires
 * them into preview, overlay and video controllers. Every bind ends by deactivating the holder, so
 * panes always start dimmed and scaled back until the carousel presenter activates the centered
 * one.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalor.sdk.R;
import com.lanvalor.sdk.model.ClickableItem;
import com.lanvalor.sdk.model.ImageTextItem;
import com.lanvalor.sdk.model.VideoAd;
import com.lanvalor.sdk.model.VideoCard;
import com.lanvalor.sdk.format.VideoController;
import com.lanvalor.sdk.tracking.EventProperties;
import com.lanvalor.sdk.tracking.ScrollEventGenerator;
import com.lanvalor.sdk.tracking.VideoEventGenerator;
import com.lanvalor.sdk.util.YMLogger;

import java.util.List;

public class MainstageAdapter extends RecyclerView.Adapter {

    /**
     * Read directly by the count, type and bind methods, so setItems must run before the
     * RecyclerView lays out this adapter.
     */
    private List<ClickableItem> items;
    /**
     * Handed to the new video and scroll event generators at bind time. A card keeps the
     * properties that were set when it was bound.
     */
    private EventProperties eventProperties;

    private boolean loopEnabled = false;

    public void setItems(List<ClickableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        // Position always wraps here, even without looping; for example, with 3 items, position 7
        // maps to item 1. An empty list cannot reach this when not looping, because the count is
        // then 0.
        int truePosition = position % items.size();
        ClickableItem mainstageItem = items.get(truePosition);
        if (mainstageItem instanceof VideoCard) {
            return 1;
        } else if (mainstageItem instanceof ImageTextItem) {
            return 0;
        }
        // Any other item type returns -2, which createMainstageViewHolder sends to its default
        // branch.
        return -2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMainstageViewHolder(parent, viewType);
    }

    public MainstageViewHolder createMainstageViewHolder(ViewGroup parent, int viewType) {
        MainstageViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View imageView = inflater.inflate(R.layout.mainstage_image_card, parent, false);
                viewHolder = new MainstageViewHolder.ImageViewHolder(imageView);
                break;
            case 1:
                View videoView = inflater.inflate(R.layout.mainstage_video_card, parent, false);
                viewHolder = new MainstageViewHolder.VideoViewHolder(videoView);
                break;
            // Unknown types still get a holder: a plain single-line list layout wrapped as a
            // VideoViewHolder, and a warning is logged.
            default:
                YMLogger.w("MainstageAdapter", "Invalid View Type specified: " + viewType);
                View defaultView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new MainstageViewHolder.VideoViewHolder(defaultView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MainstageViewHolder) holder, position);
    }

    public void bindItem(MainstageViewHolder holder, int position) {
        if (loopEnabled) {
            // Maps the huge virtual position back into the list; for example, with 4 items,
            // position 1000000002 becomes 2.
            position = position % items.size();
        }

        holder.getItemViewType();
        // The type is worked out again from the item itself. The instanceof checks below guard
        // each holder cast, so a mismatch only logs a warning.
        int viewType = getItemViewType(position);
        ClickableItem mainstageItem = items.get(position);
        // A null item returns early, which also skips the deactivate call at the end.
        if (mainstageItem == null) {
            YMLogger.w("MainstageAdapter", "Invalid Mainstage Item found at position: " + position);
            return;
        }
        switch (viewType) {
            case 0://Image/Text card
                if (mainstageItem instanceof ImageTextItem) {
                    MainstageViewHolder.ImageViewHolder imageHolder = (MainstageViewHolder.ImageViewHolder) holder;
                    bindImageItem(imageHolder, (ImageTextItem) mainstageItem);
                } else {
                    YMLogger.w("MainstageAdapter", "Mainstage Item doesn't match Image View Type at position: " + position);
                }
                break;
            case 1: //Video card
                if (mainstageItem instanceof VideoCard) {
                    MainstageViewHolder.VideoViewHolder videoHolder = (MainstageViewHolder.VideoViewHolder) holder;
                    bindVideoItem(videoHolder, (VideoCard) mainstageItem);
                } else {
                    YMLogger.w("MainstageAdapter", "Mainstage Item doesn't match Video View Type at position: " + position);
                }
                break;
            default:
                YMLogger.w("MainstageAdapter", "Attempted to bind view holder with invalid View Type at position: " + position);
        }
        // Every bound pane starts in the background state. MainstagePresenter activates only the
        // pane it treats as centered.
        holder.deactivate();
    }

    /**
     * Builds and connects every presenter a video card needs, then hands them to a VideoController
     * and starts it.
     */
    private void bindVideoItem(MainstageViewHolder.VideoViewHolder holder, VideoCard videoMainstageItem) {
        BrightnessMask mask = (BrightnessMask) holder.itemView.findViewById(R.id.cardBrightnessMask);
        // The card mask starts at its own dim alpha and swallows touches until the holder is
        // activated.
        mask.setAlpha(mask.getBrightnessAlpha());
        mask.setInterceptTouchEvents(true);

        VideoPresenter videoPresenter = new VideoPresenter(new SimpleViewDetails());
        videoPresenter.attachView(holder.itemView.findViewById(R.id.videoView));
        videoPresenter.setVideoUrl(videoMainstageItem.getVideoUrl());

        VideoEventGenerator videoEngagementEventGenerator = new VideoEventGenerator(eventProperties);
        videoPresenter.setVideoEventGenerator(videoEngagementEventGenerator);

        // The hyperscroller and static-image preview presenters are both attached on every bind.
        // Only the one matching the preview type loads an image, and both go to PreviewController
        // along with that type.
        HyperscrollerPresenter hyperscrollerPresenter = new HyperscrollerPresenter(new HyperscrollerDetails());
        hyperscrollerPresenter.attachView(holder.itemView.findViewById(R.id.hyperscrollerPreview));

        ImageViewPresenter staticPreviewPresenter = new ImageViewPresenter(new ImageViewDetails2());
        staticPreviewPresenter.attachView(holder.itemView.findViewById(R.id.staticPreview));

        VideoAd.PreviewType previewType = videoMainstageItem.getPreviewType();
        if (previewType == VideoAd.PreviewType.HYPERSCROLLER) {
            hyperscrollerPresenter.loadImage(videoMainstageItem.getPreviewImageUrl());

            // Only hyperscroller previews get a scroll event generator; static previews report no
            // scroll events.
            ScrollEventGenerator scrollEngagementEventGenerator = new ScrollEventGenerator(eventProperties);
            hyperscrollerPresenter.setEventGenerator(scrollEngagementEventGenerator);

        } else if (previewType == VideoAd.PreviewType.STATIC_IMAGE) {
            staticPreviewPresenter.loadImage(videoMainstageItem.getPreviewImageUrl());
        } else {
            YMLogger.w("MainstageAdapter", "Invalid Preview Type used - " + previewType);
        }

        ButtonPresenter mainCtaButtonPresenter = new ButtonPresenter(new ButtonViewDetails());
        mainCtaButtonPresenter.attachView(holder.itemView.findViewById(R.id.mainButton));
        mainCtaButtonPresenter.setText(videoMainstageItem.getButtonCopy());
        mainCtaButtonPresenter.setTextColor(Color.WHITE);
        mainCtaButtonPresenter.setBorderColor(Color.WHITE);
        mainCtaButtonPresenter.setBackgroundColor(Color.TRANSPARENT);
        mainCtaButtonPresenter.setAction(videoMainstageItem.getClickThroughAction());

        ImageButtonPresenter startVideoPresenter = new ImageButtonPresenter(new ImageButtonDetails());
        startVideoPresenter.attachView(holder.itemView.findViewById(R.id.playButton));
        // These button images are requested from the asset manager by fixed key strings, in the
        // same way item URLs are.
        startVideoPresenter.loadImage("com.lanvalor.sdk.PLAY_BUTTON");
        startVideoPresenter.setBorderEnabled(false);
        // The play button is drawn at half opacity without a border.
        startVideoPresenter.getView().setAlpha(0.5f);

        ImageViewPresenter bufferingCirclePresenter = new ImageViewPresenter(new ImageViewDetails2());
        bufferingCirclePresenter.attachView(holder.itemView.findViewById(R.id.bufferCircle));
        bufferingCirclePresenter.loadImage("com.lanvalor.sdk.BUFFERING_ICON");

        ContainerPresenter controlsPresenter = new ContainerPresenter(new ContainerViewDetails());
        controlsPresenter.attachView(holder.itemView.findViewById(R.id.playbackControlsContainer));

        ContainerPresenter brightnessPresenter = new ContainerPresenter(new ContainerViewDetails());
        brightnessPresenter.attachView(holder.itemView.findViewById(R.id.brightnessMask));
        brightnessPresenter.setBackgroundColor(Color.BLACK);

        ImageButtonPresenter replayButtonPresenter = new ImageButtonPresenter(new ImageButtonDetails());
        replayButtonPresenter.attachView(holder.itemView.findViewById(R.id.replayButton));
        replayButtonPresenter.loadImage("com.lanvalor.sdk.REPLAY_BUTTON");

        TextPresenter replayLabelPresenter = new TextPresenter(new TextViewDetails());
        replayLabelPresenter.attachView(holder.itemView.findViewById(R.id.replayText));
        replayLabelPresenter.setText("Replay");
        replayLabelPresenter.setTextColor(Color.WHITE);

        ImageButtonPresenter resumeButtonPresenter = new ImageButtonPresenter(new ImageButtonDetails());
        resumeButtonPresenter.attachView(holder.itemView.findViewById(R.id.resumeButton));
        resumeButtonPresenter.loadImage("com.lanvalor.sdk.RESUME_BUTTON");

        TextPresenter resumeLabelPresenter = new TextPresenter(new TextViewDetails());
        resumeLabelPresenter.attachView(holder.itemView.findViewById(R.id.resumeText));
        resumeLabelPresenter.setText("Resume");
        resumeLabelPresenter.setTextColor(Color.WHITE);

        TextPresenter descriptionPresenter = new TextPresenter(new TextViewDetails());
        descriptionPresenter.attachView(holder.itemView.findViewById(R.id.videoDescription));

        PreviewController previewController = new PreviewController(startVideoPresenter, hyperscrollerPresenter, staticPreviewPresenter, videoMainstageItem.getPreviewType());
        PlaybackOverlay playbackController = new PlaybackOverlay(controlsPresenter, brightnessPresenter, replayButtonPresenter, resumeButtonPresenter);
        // The overlay, preview, call-to-action, buffering and description presenters are all
        // passed to one VideoController, which coordinates them once started.
        VideoController videoController = new com.lanvalor.sdk.format.VideoController(videoPresenter, previewController, mainCtaButtonPresenter,
                bufferingCirclePresenter, playbackController, descriptionPresenter);

        // start is called last, after every presenter has been attached and configured.
        videoController.start();
    }

    /**
     * Binds an image card. The same click-through action is set on the image and on the title and
     * subtitle, so tapping any of them does the same thing.
     */
    private void bindImageItem(MainstageViewHolder.ImageViewHolder holder, ImageTextItem imageMainstageItem) {
        BrightnessMask mask = (BrightnessMask) holder.itemView.findViewById(R.id.cardBrightnessMask);
        mask.setAlpha(mask.getBrightnessAlpha());
        mask.setInterceptTouchEvents(true);

        ImageViewPresenter mainImagePresenter = new ImageViewPresenter(new ImageViewDetails2());
        mainImagePresenter.attachView(holder.itemView.findViewById(R.id.mainImage));
        mainImagePresenter.loadImage(imageMainstageItem.getImageUrl());
        mainImagePresenter.setAction(imageMainstageItem.getClickThroughAction());

        // With text, the text container and a second brightness mask are shown, and the mask is
        // dimmed to its own alpha. Without text, both are set to GONE so they take up no space.
        if (imageMainstageItem.hasText()) {
            holder.itemView.findViewById(R.id.mainstageImageTextContainer).setVisibility(View.VISIBLE);
            BrightnessMask brightnessMask = (BrightnessMask) holder.itemView.findViewById(R.id.mainstageImageBrightnessMask);
            brightnessMask.setVisibility(View.VISIBLE);
            brightnessMask.setAlpha(brightnessMask.getBrightnessAlpha());

            TextPresenter titlePresenter = new TextPresenter(new TextViewDetails());
            titlePresenter.attachView(holder.itemView.findViewById(R.id.titleText));
            titlePresenter.setText(imageMainstageItem.getTitle());
            titlePresenter.setTextColor(Color.WHITE);
            titlePresenter.setAction(imageMainstageItem.getClickThroughAction());

            TextPresenter subtitlePresenter = new TextPresenter(new TextViewDetails());
            subtitlePresenter.attachView(holder.itemView.findViewById(R.id.subtitleText));
            subtitlePresenter.setText(imageMainstageItem.getSubtitle());
            subtitlePresenter.setTextColor(Color.WHITE);
            subtitlePresenter.setAction(imageMainstageItem.getClickThroughAction());
        } else {
            holder.itemView.findViewById(R.id.mainstageImageTextContainer).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.mainstageImageBrightnessMask).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Looping reports Integer.MAX_VALUE so the user can scroll practically forever; bindItem
        // wraps each position back into the list.
        return loopEnabled ? Integer.MAX_VALUE : items.size();
    }

    public void setEventProperties(EventProperties eventGeneratorProperties) {
        this.eventProperties = eventGeneratorProperties;
    }
}
