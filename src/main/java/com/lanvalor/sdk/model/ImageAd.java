/*
 * Advertisement that holds a single image URL, set once at construction.
 */
package com.lanvalor.sdk.model;

public class ImageAd extends Advertisement {

  private String imageUrl;

  public ImageAd(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }

}
