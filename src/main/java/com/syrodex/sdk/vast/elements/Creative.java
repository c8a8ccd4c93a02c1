package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * A Creative holding a Linear (video) element.
 */
public class Creative {
	private final Linear linear;

	Creative(Element element) {
		linear = new Linear(VAST.child(element, "Linear"));
	}

	public Linear getLinear() {
		return linear;
	}
}
