/*
 * Advertisement describing a video. The preview type, video URL and preview image URL are fixed at
 * construction. The description, button text and two button colors start at defaults and can be
 * changed with setters.
 */
package com.lanvalor.sdk.model;

public class VideoAd extends Advertisement {

  /**
   * Kept as given; may be null, since the constructor does no checks.
   */
  private PreviewType previewType;
  private String videoUrl;
  private String previewImageUrl;
  private String description;
  private String buttonText;
  private int buttonTextColor;
  private int buttonBackgroundColor;

  public enum PreviewType {
    HYPERSCROLLER,
    STATIC_IMAGE,
    INVALID
  }

  /**
   * Defaults are an empty description, the escaped character as button text, and colors as packed
   * ARGB ints, unlike the color strings used by CountdownCard.
   */
  public VideoAd(PreviewType previewType, String videoUrl, String previewImageUrl) {
    this.previewType = previewType;
    this.videoUrl = videoUrl;
    this.previewImageUrl = previewImageUrl;
    this.buttonText = "\u2794";
    this.description = "";
    this.buttonTextColor = 0xffffffff;
    this.buttonBackgroundColor = 0xff00a7ff;
  }

  public PreviewType getPreviewType() {
    return previewType;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public String getPreviewImageUrl() {
    return previewImageUrl;
  }

  public String getDescription() {
    return description;
  }

  public String getButtonText() {
    return buttonText;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setButtonText(String buttonText) {
    this.buttonText = buttonText;
  }

  public void setButtonBackgroundColor(int buttonBackgroundColor) {
    this.buttonBackgroundColor = buttonBackgroundColor;
  }

  public int getButtonBackgroundColor() {
    return buttonBackgroundColor;
  }

  public int getButtonTextColor() {
    return buttonTextColor;
  }

  public void setButtonTextColor(int buttonTextColor) {
    this.buttonTextColor = buttonTextColor;
  }
}
