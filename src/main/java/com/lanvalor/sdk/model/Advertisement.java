/*
 * Holds the fields that every advertisement type shares: two identifiers, a retargeting flag and
 * URL, and the click action that templates attach to their presenters. Subclasses add the content
 * for each creative. Every field stays null or false until its setter runs.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.ClickAction;

public abstract class Advertisement {

	private String creativeId;
	private String advertisementId;
	private boolean retargeted;
	private String retargetingUrl;
	private ClickAction clickThroughAction;

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setAdvertisementId(String advertisementId) {
		this.advertisementId = advertisementId;
	}

	public boolean isRetargeted() {
		return retargeted;
	}

	public void setRetargeted(boolean isRetargeted) {
		this.retargeted = isRetargeted;
	}


	public String getRetargetingUrl() {
		return retargetingUrl;
	}

	public void setRetargetingUrl(String retargetingUrl) {
		this.retargetingUrl = retargetingUrl;
	}

	public ClickAction getClickThroughAction() {
		return clickThroughAction;
	}

	public void setClickThroughAction(ClickAction clickThroughAction) {
		this.clickThroughAction = clickThroughAction;
	}
}
