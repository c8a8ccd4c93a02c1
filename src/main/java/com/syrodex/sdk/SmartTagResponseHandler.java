package com.syrodex.sdk;

/**
 * Receives the creative that a smart tag led to: its content (null when it could not be had), its
 * creative API (null for the default) and its content type.
 */
public interface SmartTagResponseHandler {
	public void processSmartTag(String content, String apiType, String contentType);
}
