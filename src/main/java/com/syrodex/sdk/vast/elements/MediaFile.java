package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * One video file of the ad: its MIME type, size in pixels (0 when not given) and URL.
 */
public class MediaFile {
	private final String type;
	private final int width;
	private final int height;
	private final String videoUrl;

	MediaFile(Element element) {
		type = element.getAttribute("type");
		width = number(element.getAttribute("width"));
		height = number(element.getAttribute("height"));
		videoUrl = VAST.text(element);
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
