package com.syrodex.sdk;

/**
 * The Interface RFMAdViewListener provides callback to the publishers when the
 * ad request is successful and the result ad is shown under RFM advertisement
 * View.Publishers can use this interface to create custom logging.
 *          
 */
public interface RFMAdViewListener {

	/**
	 * These are the values passed to onAdStateChangeEvent. The WILL_ values come before a
	 * full-screen change and the past-tense ones after it. RFMInterstitialAdViewListener extends
	 * this interface. Both setRFMAdViewListener overloads store into the same field, so only the
	 * listener set last receives callbacks. The argument's static type picks the overload at
	 * compile time.
	 */
	public static enum RFMAdViewEvent {FULL_SCREEN_AD_WILL_DISPLAY, FULL_SCREEN_AD_DISPLAYED, FULL_SCREEN_AD_WILL_DISMISS, FULL_SCREEN_AD_DISMISSED, RESIZED_AD_DISPLAYED, RESIZED_AD_DISMISSED, RESIZED_AD_FAILED,AD_DISMISSED, AD_AVAILABLE_FROMCACHE, AD_NOTAVAILABLE};
	
	
	/**
	 * Ad request was semt to the server.
	 * 
	 * <p>
	 * It returns a URL request which has used to request the server (can be
	 * used for debugging). It also returns the whether "Why is this ad showing"
	 * link (Interstitial Ads Only). Interstitial Ad displays "Why is this ad
	 * showing link" if this is {@code true}.

	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 * 
	 * @param {@link String} requestURL
	 * @param {@link Boolean} displayWhyThisAdIsShowing - Whether the parameter
	 *        should show link with the Ad asking - Why is this ad showing
	 */
	public void onAdRequested(RFMAdView adView ,String requestURL, boolean displayWhyThisAdIsShowing);
	
	/**
	 * Ad, Ad view content along with its images are ready to be show to users.
	 * 
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 */
	public void onAdReceived(RFMAdView adView);

	/**
	 * Called when the RFM Ad cannot be received.
	 * 
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 */
	public void onAdFailed(RFMAdView adView);

	/**
	 * Ad View is present in Application view.
	 *            
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 */
	public void didDisplayAd(RFMAdView adView);
	
	
	/**
	 * Called when ad display is failed.
	 * 
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 * @param {@link String}
	 *            errorMessage
	 */
	public void didFailedToDisplayAd(RFMAdView adView,String errorMessage);
	
	/**
	 * Called when the Ad is resized.
	 * 
	 * @param RFMAdView
	 *            adView - adViewInstance which invokes this call back
	 * @param widthInPx
	 *            is the width that Ad will use to display.
	 * @param heightInPx
	 *            is the height of the Ad that will used to display.
	 */
	public void onAdResized(RFMAdView adView, int widthInPx, int heightInPx);
	
	/**
	 * Called when the state of the ad view changes, see {@link RFMAdViewEvent}.
	 */
	public void onAdStateChangeEvent(RFMAdView adView,RFMAdViewEvent state);
}
