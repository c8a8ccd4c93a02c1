package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * An InLine ad: its impression URLs and its creatives. The video clicks and tracking events are
 * those of its linear creative (null without one).
 */
public class InLine {
	private final List<Impression> impressions = new ArrayList<Impression>();
	private final Creatives creatives;

	InLine(Element element) {
		for (Element impression : VAST.children(element, "Impression")) {
			impressions.add(new Impression(impression));
		}
		creatives = new Creatives(VAST.child(element, "Creatives"));
	}

	public List<Impression> getImpressions() {
		return impressions;
	}

	public Creatives getCreatives() {
		return creatives;
	}

	public VideoClicks getLinearCreativeVideoClicks() {
		Creative creative = creatives.getLinearCreative();
		return creative == null ? null : creative.getLinear().getVideoClicks();
	}

	public TrackingEvents getLinearCreativeTrackingEvents() {
		Creative creative = creatives.getLinearCreative();
		return creative == null ? null : creative.getLinear().getTrackingEvents();
	}
}
