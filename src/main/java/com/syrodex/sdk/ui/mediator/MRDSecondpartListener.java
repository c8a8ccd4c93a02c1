package com.syrodex.sdk.ui.mediator;

/**
 * Callbacks for the second part of an MRAID ad.
 *
 */
public interface MRDSecondpartListener {
	/**
	 * Called when the second part of an MRAID ad has loaded.
	 */
	public void onSecondPartLoaded();
	public void onSecondPartLoadFailed(String errMsg);
	public void onSecondPartClosed();
}
