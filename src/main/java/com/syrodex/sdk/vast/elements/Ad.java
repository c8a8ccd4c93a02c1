package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/**
 * A VAST Ad: a Wrapper when it holds one, else an InLine ad.
 */
public class Ad {
	private final Wrapper wrapper;
	private final InLine inLine;

	Ad(Element element) {
		Element wrapperElement = VAST.child(element, "Wrapper");
		wrapper = wrapperElement == null ? null : new Wrapper(wrapperElement);
		inLine = wrapperElement != null ? null : new InLine(VAST.child(element, "InLine"));
	}

	public boolean isWrapper() {
		return wrapper != null;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public InLine getInLine() {
		return inLine;
	}
}
