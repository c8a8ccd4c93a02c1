package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * The TrackingEvents of a linear creative, by event type (start, firstQuartile, complete, ...).
 */
public class TrackingEvents {
	private final Map<String, Tracking> trackingMap = new HashMap<String, Tracking>();

	TrackingEvents(Element element) {
		for (Element tracking : VAST.children(element, "Tracking")) {
			String event = tracking.getAttribute("event");
			if (!trackingMap.containsKey(event)) {
				trackingMap.put(event, new Tracking(tracking));
			}
		}
	}

	/**
	 * The first Tracking of that event type, or null.
	 */
	public Tracking getTrackingMapByType(String eventType) {
		return trackingMap.get(eventType);
	}
}
