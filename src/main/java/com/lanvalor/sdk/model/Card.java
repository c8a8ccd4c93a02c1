package com.lanvalor.sdk.model;

/**
 * An ad shown as a card: a title, a description, an image and a call-to-action button. The
 * format binders read these four; the click-through action comes from Advertisement.
 */
public abstract class Card extends Advertisement {

  private String title;
  private String description;
  private String imageUrl;
  private String buttonText;

  public Card(String title, String description, String imageUrl, String buttonText) {
    this.title = title;
    this.description = description;
    this.imageUrl = imageUrl;
    this.buttonText = buttonText;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getButtonText() {
    return buttonText;
  }
}
