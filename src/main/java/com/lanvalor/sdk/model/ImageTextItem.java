/*
 * Clickable item holding an image URL and an optional title and subtitle, both of which start
 * empty.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.ClickAction;

public class ImageTextItem extends ClickableItem {

	private String imageUrl, title, subtitle;

	public ImageTextItem(ClickAction action, String imageUrl) {
		super(action);
		this.imageUrl = imageUrl;
		title = "";
		subtitle = "";
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * True when either text is non-empty; a null title or subtitle makes isEmpty throw
	 * NullPointerException.
	 */
	public boolean hasText() {
		return !title.isEmpty() || !subtitle.isEmpty();
	}
}
