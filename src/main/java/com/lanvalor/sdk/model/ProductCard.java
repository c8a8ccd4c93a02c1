/*
 * Product model for carousel items. A click action and an image URL are fixed at construction, and
 * the CTA, description and price texts start empty and can be set later.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.ClickAction;

public class ProductCard {

	private ClickAction clickThroughAction;
	private String imageUrl, ctaText, description, priceText;

	public ProductCard(ClickAction clickThroughAction, String imageUrl) {
		this.clickThroughAction = clickThroughAction;
		this.imageUrl = imageUrl;
		ctaText = "";
		description = "";
		priceText = "";
	}

	public ClickAction getClickThroughAction() {
		return clickThroughAction;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCtaText() {
		return ctaText;
	}

	public String getDescription() {
		return description;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setCtaText(String ctaText) {
		this.ctaText = ctaText;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	/**
	 * True only when all three texts are empty; passing null to any text setter makes this throw
	 * NullPointerException.
	 */
	public boolean isTextEmpty() {
		return ctaText.isEmpty() && description.isEmpty() && priceText.isEmpty();
	}
}
