package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * A Linear creative: its media files, video clicks and tracking events (each empty when absent).
 */
public class Linear {
	private final MediaFiles mediaFiles;
	private final VideoClicks videoClicks;
	private final TrackingEvents trackingEvents;

	Linear(Element element) {
		mediaFiles = new MediaFiles(VAST.child(element, "MediaFiles"));
		videoClicks = new VideoClicks(VAST.child(element, "VideoClicks"));
		trackingEvents = new TrackingEvents(VAST.child(element, "TrackingEvents"));
	}

	public MediaFiles getMediaFiles() {
		return mediaFiles;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public TrackingEvents getTrackingEvents() {
		return trackingEvents;
	}
}
