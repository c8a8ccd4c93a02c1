package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoClicks of a linear creative: the click-through URL (null when absent) and the click
 * tracking URLs.
 */
public class VideoClicks {
	private final String clickThroughUrl;
	private final List<ClickTracking> clickTrackingList = new ArrayList<ClickTracking>();

	VideoClicks(Element element) {
		clickThroughUrl = VAST.text(VAST.child(element, "ClickThrough"));
		for (Element tracking : VAST.children(element, "ClickTracking")) {
			clickTrackingList.add(new ClickTracking(tracking));
		}
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public List<ClickTracking> getClickTrackingList() {
		return clickTrackingList;
	}
}
