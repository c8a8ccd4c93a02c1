package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * A Tracking URL, called when its event happens.
 */
public class Tracking {
	private final String trackingUrl;

	Tracking(Element element) {
		trackingUrl = VAST.text(element);
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}
}
