package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * A Wrapper ad: impressions and creatives (trackers only) like an InLine ad, plus the URL of the
 * VAST document that holds the ad.
 */
public class Wrapper extends InLine {
	private final String vastAdTagUri;

	Wrapper(Element element) {
		super(element);
		vastAdTagUri = VAST.text(VAST.child(element, "VASTAdTagURI"));
	}

	public String getVASTAdTagUri() {
		return vastAdTagUri;
	}
}
