/*
 * Carousel ad model. It holds a list of ProductCard items and a header logo URL fixed at
 * construction, header text and call-to-action text and colours set afterwards, and flags for
 * highlighting and looping.
 */
package com.lanvalor.sdk.model;

import java.util.List;

public class CarouselAdvertisement extends Advertisement {

	private List<ProductCard> items;
	private String headerLogoUrl;
	private String headerCtaText;
	private int headerCtaTextColor;
	private String headerText;
	private int headerCtaColor;
	private boolean highlightEnabled;
	private boolean loopEnabled;

	/**
	 * The items list is stored as passed, not copied, so later changes to the caller's list show
	 * through getItems.
	 */
	public CarouselAdvertisement(List<ProductCard> items, String headerLogoUrl, boolean highlightEnabled, boolean loopEnabled) {

		this.items = items;
		this.headerLogoUrl = headerLogoUrl;
		this.highlightEnabled = highlightEnabled;
		this.loopEnabled = loopEnabled;

		initDefaults();
	}

	private void initDefaults() {
		// Both header colours start at -1337 and both header texts at an empty string until their
		// setters are called.
		headerCtaColor = -1337;
		headerCtaText = "";
		headerText = "";
		headerCtaTextColor = -1337;
	}

	public void setHeaderCtaColor(int headerCtaColor) {
		this.headerCtaColor = headerCtaColor;
	}

	public void setHeaderCtaText(String headerCtaText) {
		this.headerCtaText = headerCtaText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public void setHeaderCtaTextColor(int headerCtaTextColor) {
		this.headerCtaTextColor = headerCtaTextColor;
	}

	public List<ProductCard> getItems() {
		return items;
	}

	public String getHeaderLogoUrl() {
		return headerLogoUrl;
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public boolean isLoopEnabled() {
		return loopEnabled;
	}

	public String getHeaderText() {
		return headerText;
	}
}
