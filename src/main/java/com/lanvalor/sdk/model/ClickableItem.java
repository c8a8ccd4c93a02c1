/*
 * Base for items that carry a click action, set once by the subclass constructor and read back
 * through the getter.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.ClickAction;

public abstract class ClickableItem {

	ClickAction clickThroughAction;

	protected ClickableItem(ClickAction clickThroughAction) {
		this.clickThroughAction = clickThroughAction;
	}

	public ClickAction getClickThroughAction() {
		return clickThroughAction;
	}

}
