/*
 * Collects each MediaFile child of the given element into a list in document order; a null element
 * gives an empty list.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The MediaFiles of a linear creative, in document order.
 */
public class MediaFiles {
	private final List<MediaFile> mediaFileList = new ArrayList<MediaFile>();

	MediaFiles(Element element) {
		for (Element mediaFile : VAST.children(element, "MediaFile")) {
			mediaFileList.add(new MediaFile(mediaFile));
		}
	}

	public List<MediaFile> getMediaFileList() {
		return mediaFileList;
	}
}
