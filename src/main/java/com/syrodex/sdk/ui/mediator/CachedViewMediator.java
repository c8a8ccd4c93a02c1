package com.syrodex.sdk.ui.mediator;

import android.view.View;

import com.syrodex.sdk.AdResponse;

/**
 * Mediator for the "cache" type, which the server gives every cacheable ad. For an ad the view
 * asked to cache, the creative is loaded out of sight and shown by displayCreative.
 */
public class CachedViewMediator extends RFMApiMediator {
	@Override
	public void loadAd(AdResponse adResponse) {
		super.loadAd(adResponse);
		if (!isReset && baseAdView.isCacheableAd() && baseAdView.getChildCount() > 0) {
			baseAdView.getChildAt(0).setVisibility(View.INVISIBLE);
		}
	}
}
