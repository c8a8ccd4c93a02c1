package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A VAST 2.0 document: its first Ad, which holds an InLine ad or a Wrapper pointing at another
 * VAST document. The static helpers read the child elements that the element classes hold.
 */
public class VAST {
	private final Ad ad;

	/**
	 * Throws IllegalArgumentException on XML that does not parse, on a root other than VAST and on
	 * a document with no Ad (the VAST answer for no ad).
	 */
	public VAST(String xml) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("VAST that does not parse: " + e.getMessage(), e);
		}
		if (!"VAST".equals(root.getTagName())) {
			throw new IllegalArgumentException("Not a VAST document: " + root.getTagName());
		}
		Element adElement = child(root, "Ad");
		if (adElement == null) {
			throw new IllegalArgumentException("The VAST document holds no Ad");
		}
		ad = new Ad(adElement);
	}

	public Ad getAd() {
		return ad;
	}

	private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// The parser does not know this feature.
		}
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && tag.equals(((Element) node).getTagName())) {
					list.add((Element) node);
				}
			}
		}
		return list;
	}

	static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The trimmed text (CDATA included) of an element, or null.
	 */
	static String text(Element element) {
		return element == null ? null : element.getTextContent().trim();
	}
}
