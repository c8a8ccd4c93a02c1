/*
 * Advertisement whose only content of its own is an image URL given at construction.
 */
package com.lanvalor.sdk.model;

public class ImageAdvertisement extends Advertisement {

	public String getImageUrl() {
		return imageUrl;
	}

	private String imageUrl;

	public ImageAdvertisement(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
