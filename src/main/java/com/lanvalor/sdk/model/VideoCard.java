/*
 * Clickable video item holding a preview type, preview image URL and video URL from construction.
 * Its button copy defaults to the same escaped character VideoAd uses and can be replaced.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.ClickAction;

public class VideoCard extends ClickableItem {
    /**
     * Package-private, so classes in this package can read or change these fields directly,
     * bypassing the getters.
     */
    VideoAd.PreviewType previewType;
    String previewImageUrl;
    String videoUrl;
    String buttonCopy;

    public VideoCard(ClickAction clickAction, VideoAd.PreviewType previewType, String previewImageUrl,
                     String videoUrl) {
        super(clickAction);
        this.previewType = previewType;
        this.previewImageUrl = previewImageUrl;
        this.videoUrl = videoUrl;
        this.buttonCopy = "\u2794";
    }

    public void setButtonCopy(String copy) {
        this.buttonCopy = copy;
    }

    public String getButtonCopy() {
        return buttonCopy;
    }

    public VideoAd.PreviewType getPreviewType() {
        return previewType;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
