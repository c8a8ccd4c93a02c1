/*
 * Advertisement holding one image URL, fixed at construction and only read after.
 */
package com.lanvalor.sdk.model;

public class StaticImageAd extends Advertisement {

  private String imageUrl;

  public String getImageUrl() {
    return imageUrl;
  }

  public StaticImageAd(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
