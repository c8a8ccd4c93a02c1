package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * A ClickTracking URL, called when the video is clicked.
 */
public class ClickTracking {
	private final String clickTrackingUrl;

	ClickTracking(Element element) {
		clickTrackingUrl = VAST.text(element);
	}

	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}
}
