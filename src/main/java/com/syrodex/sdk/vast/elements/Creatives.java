package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * The Creatives of an ad. Only the linear (video) creative is used.
 */
public class Creatives {
	private Creative linearCreative;

	Creatives(Element element) {
		for (Element creative : VAST.children(element, "Creative")) {
			if (linearCreative == null && VAST.child(creative, "Linear") != null) {
				linearCreative = new Creative(creative);
			}
		}
	}

	/**
	 * The first Creative that holds a Linear element, or null.
	 */
	public Creative getLinearCreative() {
		return linearCreative;
	}
}
