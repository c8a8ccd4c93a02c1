package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * An Impression URL, called when the ad starts.
 */
public class Impression {
	private final String impressionUrl;

	Impression(Element element) {
		impressionUrl = VAST.text(element);
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}
}
