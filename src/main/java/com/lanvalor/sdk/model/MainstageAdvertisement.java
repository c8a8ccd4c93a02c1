/*
 * Mainstage ad model. A header image URL, button text and a list of clickable items are fixed at
 * construction. Header text, four colours and a loop flag start at defaults and can be changed
 * through setters.
 */
package com.lanvalor.sdk.model;

import android.graphics.Color;

import java.util.List;

public class MainstageAdvertisement extends Advertisement {

	private String headerImageUrl, headerText, buttonText;
	private int ctaTextColor, ctaBackgroundColor, headerTextColor, headerBackgroundColor;
	private boolean loopEnabled;
	/**
	 * The item list is kept as passed, not copied, so changes to the caller's list show through
	 * getMainstageItems.
	 */
	private List<ClickableItem> mainstageItems;

	public MainstageAdvertisement(String headerImageUrl, String buttonText, List<ClickableItem> mainstageItems) {
		this.headerImageUrl = headerImageUrl;
		this.buttonText = buttonText;
		this.mainstageItems = mainstageItems;
		loopEnabled = false;
		headerText = "";
		// Colours are packed ARGB ints as used by android.graphics.Color; the two hex literals
		// carry an FF alpha byte, so they are fully opaque. Header text starts empty and looping
		// starts off.
		ctaTextColor = Color.WHITE;
		ctaBackgroundColor = 0xFF00A7FF;
		headerTextColor = Color.BLACK;
		headerBackgroundColor = 0xFFD8D8D8;
	}

	public String getButtonText() {
		return buttonText;
	}

	public List<ClickableItem> getMainstageItems() {
		return mainstageItems;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setCtaTextColor(int ctaTextColor) {
		this.ctaTextColor = ctaTextColor;
	}

	public int getCtaTextColor() {
		return ctaTextColor;
	}

	public int getCtaBackgroundColor() {
		return ctaBackgroundColor;
	}

	public void setCtaBackgroundColor(int ctaBackgroundColor) {
		this.ctaBackgroundColor = ctaBackgroundColor;
	}

	public void setHeaderTextColor(int headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}

	public void setHeaderBackgroundColor(int headerBackgroundColor) {
		this.headerBackgroundColor = headerBackgroundColor;
	}

	public int getHeaderBackgroundColor() {
		return headerBackgroundColor;
	}

	public boolean isLoopEnabled() {
		return loopEnabled;
	}

	public void setLoopEnabled(boolean loopEnabled) {
		this.loopEnabled = loopEnabled;
	}
}
