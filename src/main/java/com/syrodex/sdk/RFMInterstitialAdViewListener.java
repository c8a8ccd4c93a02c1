package com.syrodex.sdk;

/**
 * The listener interface for receiving ad events for {@link RFMAdView Interstitial Ad}.
 * <p>
 * Use method - {@link RFMAdView#setRFMAdViewListener(RFMInterstitialAdViewListener)} 
 * to set the listener for getting call backs.
 *             
 */
public interface RFMInterstitialAdViewListener extends RFMAdViewListener{
	
	
	/**
	 * Called just before the Interstitial Ad is dismissed.
	 *			
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 */
	public void onInterstitialAdWillDismiss(RFMAdView adView);

	
	/**
	 * Indicates when the user press close button and there by dismissing the Interstitial Ad.
	 * <p> On receiving this callback, User can use this notification to resume the activity.
	 * 
	 *
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 */
	public void onInterstitialAdDismissed(RFMAdView adView);
	
	
	
}
