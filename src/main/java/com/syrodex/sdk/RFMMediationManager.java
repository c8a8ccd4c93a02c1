/*
 * Turns ad server and smart tag responses into loaded creatives and keeps the ad view's state in
 * step with what the loaded mediator reports. A server response enters through processAdResponse
 * and is checked first. A smart tag response goes to a SmartTagHandler, which answers through
 * processSmartTag. Any other creative API name is resolved by loadMediator through
 * RFMBaseMediator.getMediator, and the mediator is given init and then loadAd. The mediator's
 * callbacks then move the ad view between AdViewState values, fire the success or fail tracking
 * URL and notify the listener. adResponse, baseMediator, the tracking URLs and the start times are
 * shared across these calls, so a response must be processed before its mediator callbacks can do
 * anything useful.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.sdk.RFMAdViewListener.RFMAdViewEvent;
import com.syrodex.sdk.adissue.AdIssueManager;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.util.GenericAsyncTask;
import com.syrodex.util.RFMLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processes ad server and smart tag responses, loads them through a mediator and keeps the ad view's state
 * and listener up to date.*/
public class RFMMediationManager implements AdUIManager, SmartTagResponseHandler, RFMBaseMediator.RFMMediatorListener {
	/** Our ad view. */
	private RFMAdView adView = null;
	/**
	 * Receives every ad event; the interstitial dismiss callbacks cast it to
	 * RFMInterstitialAdViewListener, so in those flows it must implement that type or the cast
	 * throws ClassCastException. resetAdViews sets it to null, after which no further events are
	 * delivered.
	 */
	private RFMAdViewListener adViewListener = null;

	/**
	 * Current mediator, replaced by loadMediator after the previous one is reset; null until a
	 * mediator is found, and displayAd, setContext and activityAdPositionChanged are skipped while
	 * it is null.
	 */
	protected RFMBaseMediator baseMediator;

	/**
	 * Created when the manager is constructed, so it binds to that thread's Looper; constructing
	 * on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();
	private String baseRequestUrl = null;

	/**
	 * Last response processed; set by processAdResponse, created by processSmartTag when null,
	 * read by configureTrackingUrls and cleared by resetAdViews.
	 */
	private AdResponse adResponse = null;

	private String pendingAdTag;
	/**
	 * The fail and success URLs come either from the server response or from the "ftrk" and "strk"
	 * fields of smart tag JSON, and are fired only while a banner or interstitial is being
	 * requested.
	 */
	private String failTrackingUrl;
	private String successTrackingUrl;

	/**
	 * Set in loadMediator only when ad issue reporting is on; stays 0 otherwise, and the latency
	 * is then the full current time in milliseconds rather than a duration.
	 */
	private long creativeStartTime = 0;
	/**
	 * Taken when a smart tag is handed to SmartTagHandler and read by reportSmartTagLatency.
	 */
	private long smartTagStartTime = 0;

	/**
	 * No null checks here; processAdResponse, processSmartTag, resetAdViews and reportAQIssues
	 * dereference adView directly, so it must be non-null for them.
	 */
	public RFMMediationManager(RFMAdView _rfmAdview, RFMAdViewListener _rAdViewListener, String _baseRequestURL) {
		this.adView = _rfmAdview;
		this.adViewListener = _rAdViewListener;
		this.baseRequestUrl = _baseRequestURL;
	}

	/**
	 * In a request state the ad view falls back to READY_TO_DISPLAY when it still holds video
	 * content and to INIT otherwise. In a precache state it goes to INIT without firing the fail
	 * URL. In any other state nothing changes and the listener is not called.
	 */
	@Override
	@SuppressLint("NewApi")
	/**
	 * Mediator callback for a failed ad load. Fires the fail tracking URL when the ad was being requested,
	 * updates the ad view's state and notifies the listener.
	 * @ param failed_reason reason for failure to load the Ads
	 */ 
	public void OnMediatorDidFailToLoadAd(String failed_reason) {

		if (null != adView) {
			// Mediator loading has failed; check whether the ad view was requesting an ad
			if (RFMLog.canLogInfo()) {
				Map<String, String> logData = new HashMap<String, String>();
				logData.put("type", "adload");
				logData.put("desc", "Ad request failed");
				logData.put("error", failed_reason);
				RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData, 3);
			}

			// The fail tracking URL is fired only on this request-state path, before the state
			// change and the listener call.
			if (adView.getAdStateRO().getCurrentState() == AdViewState.BANNER_REQ
					|| adView.getAdStateRO().getCurrentState() == AdViewState.INTERSTITIAL_REQ) {

				if (failTrackingUrl != null && !(failTrackingUrl.isEmpty())) {
					fireTrackingUrl(failTrackingUrl);
				}

				if (adView.hasVideoContent()) {
					// when hasVideoContent is true in onAdFailed -> screen does not appear blank 
					adView.changeStateToNew(AdViewState.READY_TO_DISPLAY, "RFMMediationManager");
				}
				else
					adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
				if (adViewListener != null) {
					// calling back -> ad did fail ...
					adViewListener.onAdFailed(adView);
				}
			}
			else if (adView.getAdStateRO().isAdInPreCacheState()) {

				// Precache failures reset the state and report the failure but do not fire the
				// fail tracking URL.
				adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
				if (adViewListener != null) {
					adViewListener.onAdFailed(adView);
				}
			}
		}
	}

	@Override
	public void onAdTouched() {
		if (RFMLog.canLogVerbose()) {
			Map<String, String> logData = new HashMap<String, String>();
			logData.put("type", "ad touched");
			RFMLog.formatLog("RFMMediationManager", "userinteraction", logData, 5);
		}
		if (adView != null) {
			adView.setHasDetectedUserTouch(true);
		}

	}

	@Override
	/**
	 * This is a mediator callback method which register success call of ad load
	 * @ param mediatorType Name of the mediator
	 * @return No value is returned
	 */ 
	public void OnMediatorDidFinishLoadingAd(String mediatorType) {
		if (this.adView != null && this.adView.getAdStateRO() != null) {
			try {

				long creativeEndTime = System.currentTimeMillis();
				// Latency is the gap between loadMediator and this callback; for example, a start
				// of 1000 and an end of 1450 give 450 ms.
				long creativeLatency = creativeEndTime - creativeStartTime;
				if(RFMLog.canLogInfo()){
					
					Map<String,String> logData = new HashMap<String,String>();
					logData.put("desc","Loaded Ad");
					logData.put("type","adload");
					RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData,3);
				}
				if (RFMLog.canLogVerbose())
					RFMLog.v(
							"RFMMediationManager",
							"adQuality",
							"creativeLatencyEndTime : " + creativeEndTime + "" + "creativeLatencyStartTime : "
									+ creativeStartTime + "" + "creativeLatency : " + creativeLatency);
				if (adView.isAdIssueReportEnabled()) {
					adView.collectAdIssueData(AdIssueManager.REPORT_TYPE.CREATIVE_LATENCY,
							Long.toString(creativeLatency));
				}

				// Only update the state if the ad view is initial or waiting for a requested ad.
				if (adView.getAdStateRO().isAdInInit()
						|| adView.getAdStateRO().getCurrentState() == AdViewState.BANNER_REQ
						|| adView.getAdStateRO().getCurrentState() == AdViewState.INTERSTITIAL_REQ) {
					// Fire success tracking URL.
					if (this.successTrackingUrl != null && !(this.successTrackingUrl.isEmpty())) {
						// Fired before any state change, so tracking happens even if a later step
						// throws into the catch below.
						fireTrackingUrl(successTrackingUrl);
					}

					// Cacheable ads always stop at READY_TO_DISPLAY and report onAdReceived
					// regardless of visibility; showing them needs a later displayAd.
					if (adView.isCacheableAd() == true) {
						adView.changeStateToNew(AdViewState.READY_TO_DISPLAY, "RFMMediationManager");
						if (adViewListener != null) {
							adViewListener.onAdReceived(adView);
						}
					} else { // Non cacheable ...
						// A non-cacheable ad is shown at once only when the view is VISIBLE;
						// otherwise it waits in READY_TO_DISPLAY.
						if (adView.getAdStateRO().isAdInterstitial()) {

							// Interstitial ad: display it if the view is visible
							if (adView.getVisibility() == View.VISIBLE) {

								adView.changeStateToNew(AdViewState.INTERSTITIAL_DISP, "RFMMediationManager");

							} else {

								adView.changeStateToNew(AdViewState.READY_TO_DISPLAY, "RFMMediationManager");
							}
						}
						// Banner ad: display it if the view is visible, otherwise keep it ready
						else
						{
							if (adView.getVisibility() == View.VISIBLE) {
								adView.changeStateToNew(AdViewState.BANNER_DISP, "RFMMediationManager");
							} else {
								adView.changeStateToNew(AdViewState.READY_TO_DISPLAY, "RFMMediationManager");
							}
						}
						if (adViewListener != null) {

							// Checked after the state change above, so the choice between
							// onAdReceived and didDisplayAd follows the state just set.
							if (adView.isAdAvailableToDisplay()) {
								adViewListener.onAdReceived(adView);
							} else {
								adViewListener.didDisplayAd(adView);
							}

						}
					}

				}
			} catch (Exception e) {
				// Any exception from the state updates or the listener is logged and swallowed, so
				// the ad view may keep a new state while the listener has not been told.
				if(RFMLog.canLogErr()){
					
					Map<String,String> logData = new WeakHashMap<String,String>();
					logData.put("error",e.toString());
					logData.put("desc","failed to update ad state while loading Ad");
					logData.put("type","state change");
					RFMLog.formatLog("RFMMediationManager", "error", logData, 1);
				}
			}
		}

	}

	/**
	 * Only forwards FULL_SCREEN_AD_WILL_DISPLAY, and only from a banner view state; the ad view's
	 * state is not changed here.
	 */
	@Override
	public void OnMediatorWillPresentFullScreenAd(boolean _isModal) {
		if (this.adView != null && this.adView.getAdStateRO() != null) {

			if(RFMLog.canLogVerbose()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("desc","Full screen Ad will open");
				logData.put("type","open ad");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,5);
			}

			// 1. Verify AdView's state ...
			if (adView.getAdStateRO().isAdInBannerView()) {
				if (null != adViewListener) {
					adViewListener.onAdStateChangeEvent(adView,
							RFMAdViewEvent.FULL_SCREEN_AD_WILL_DISPLAY);
				}
			}
		}
	}

	@Override
	public void OnMediatoDidPresentFullScreenAd(boolean _isModal) {
		
		if (this.adView != null && this.adView.getAdStateRO() != null) {
			if(RFMLog.canLogDebug()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("desc","Full screen ad displayed");
				logData.put("type","open ad");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
			}
			// A modal presentation from the landing view moves to BROWSER_DISP. The next check
			// reads the state again, so whether the listener is notified depends on the state just
			// set.
			if (adView.getAdStateRO().isAdInLandingView()) {

				if (_isModal) {
					// In LANDING_VIEW a modal presentation means the transition
					// is from LANDING_VIEW to BROWSER_DISP
					adView.changeStateToNew(AdViewState.BROWSER_DISP, "RFMMediationManager");
				}
			}

			if (adView.getAdStateRO().isAdInBannerView() || adView.getAdStateRO().isAdInterstitial()
					|| adView.getAdStateRO().isAdResized()) {

				// For example, an interstitial presented non-modally returns to INTERSTITIAL_DISP,
				// and a banner or resized ad goes to LANDING_DISP; a modal one goes to
				// BROWSER_DISP in either case.
				if (_isModal) {// _isModal == true implies that the internal browser is
								// opening
					adView.changeStateToNew(AdViewState.BROWSER_DISP, "RFMMediationManager");
				} else {

					// Interstitials go back to "INTERSTITIAL_DISP", others to "LANDING_DISP"
					AdViewState adState;
					if (adView.getAdStateRO().isAdInterstitial()) {
						adState = AdViewState.INTERSTITIAL_DISP;
					} else {
						adState = AdViewState.LANDING_DISP;
					}
					adView.changeStateToNew(adState, "RFMMediationManager");
				}

				if (null != adViewListener) {
					adViewListener.onAdStateChangeEvent(adView,
							RFMAdViewEvent.FULL_SCREEN_AD_DISPLAYED);
				}

			}
		}
	}

	/**
	 * Notifies the listener in any ad view state and leaves the state unchanged; the state update
	 * waits for OnMediatorDidDismissFullScreenAd.
	 */
	@Override
	public void OnMediatorWillDismissFullScreenAd(boolean _isModal) {
		if (this.adView != null && this.adView.getAdStateRO() != null) {
			if(RFMLog.canLogVerbose()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("type","close ad");
				logData.put("desc","Full screen Ad will close");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,5);
			}
			// Notify the listener that the full screen ad is about to close
			if (null != adViewListener) {
				adViewListener.onAdStateChangeEvent(adView,
						RFMAdViewEvent.FULL_SCREEN_AD_WILL_DISMISS);
			}
		}
	}

	@Override
	public void OnMediatorDidDismissFullScreenAd(boolean _isModal) {
		if (this.adView != null && this.adView.getAdStateRO() != null) {
			if(RFMLog.canLogDebug()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("type","close ad");
				logData.put("desc","Full screen Ad dismissed");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
			}
			// Leaving the landing view returns to INTERSTITIAL_DISP when that was the previous
			// state, with no listener event. Otherwise it returns to BANNER_DISP and sends
			// FULL_SCREEN_AD_DISMISSED.
			if (adView.getAdStateRO().isAdInLandingView()) {
				if (adView.getAdStateRO().getRFMAdViewPrevState() == AdViewState.INTERSTITIAL_DISP) {
					adView.changeStateToNew(AdViewState.INTERSTITIAL_DISP, "RFMMediationManager");
				} else {
					adView.changeStateToNew(AdViewState.BANNER_DISP, "RFMMediationManager");
					if (adViewListener != null) {
						adViewListener.onAdStateChangeEvent(adView,
								RFMAdViewEvent.FULL_SCREEN_AD_DISMISSED);
					}
				}

			}
		}
	}

	/**
	 * Same listener call for a live interstitial and for a cached one; a cached interstitial is
	 * recognised by isCacheableAd when the state is not interstitial, and no state changes here.
	 */
	@Override
	public void OnMediatorWillDismissInterstitialAd() {
		if (this.adView == null || this.adView.getAdStateRO() == null) {
			// nothing to update
		} else {
			if (adView.getAdStateRO().isAdInterstitial()) {
				if(RFMLog.canLogVerbose()){
					
					Map<String,String> logData= new WeakHashMap<String,String>();
					logData.put("type","close ad");
					logData.put("desc","Interstitial Ad will close");
					RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,5);
				}
				if (adViewListener != null) {
					((RFMInterstitialAdViewListener) adViewListener)
							.onInterstitialAdWillDismiss(adView);
				}
			} else {// For cached Intertitials
				if (adView.isCacheableAd()) {
					if (adViewListener != null && RFMLog.canLogVerbose()) {
						RFMLog.v("RFMMediationManager", "userinteraction","Cached Interstitial Ad will close" );
					}
					if (adViewListener != null) {
						((RFMInterstitialAdViewListener) adViewListener)
								.onInterstitialAdWillDismiss(adView);
					}
				}
			}

		}
	}

	@Override
	public void OnMediatorDidDismissInterstitialAd() {
		if (this.adView == null || this.adView.getAdStateRO() == null) {
			// nothing to update
		} else {
			// The state is reset to INIT before the listener is told, so the listener already sees
			// INIT when onInterstitialAdDismissed runs.
			if (adView.getAdStateRO().isAdInterstitial()) {
				if(RFMLog.canLogDebug()){
					
					Map<String,String> logData= new WeakHashMap<String,String>();
					logData.put("type","close ad");
					logData.put("desc","Interstitial ad closed");
					RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
				}
				// This signifies that "close" event has been triggered for
				// Interstitial ad(it may be webview or browser)...
				adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");

				if (null != adViewListener) {
					((RFMInterstitialAdViewListener) adViewListener)
							.onInterstitialAdDismissed(adView);
				}
			} else {// For cached Intertitials
				// Cached interstitials get the same reset and callback; a view that is neither
				// interstitial nor cacheable is left alone.
				if (adView.isCacheableAd() == true) {
					if (adViewListener != null&& RFMLog.canLogDebug()) {
						Map<String,String> logData= new WeakHashMap<String,String>();
						logData.put("type","close ad");
						logData.put("desc","Cached Intertstitial closed");
						RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
					}
					adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
					if (adViewListener != null) {
						((RFMInterstitialAdViewListener) adViewListener)
								.onInterstitialAdDismissed(adView);
					}
				}
			}
		}
	}

	/**
	 * Only a banner view can become RESIZED; the listener receives the state event first and then
	 * the new width and height.
	 */
	@Override
	public void OnMediatorDidResized(int newAdWidth, int newAdHeight) {
		if (this.adView == null || this.adView.getAdStateRO() == null) {
			// nothing to update
		} else {
			if(RFMLog.canLogDebug()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("type","resize ad");
				logData.put("desc","Ad resized");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
			}
			if (adView.getAdStateRO().isAdInBannerView()) {
				adView.changeStateToNew(AdViewState.RESIZED, "RFMMediationManager");
				if (null != adViewListener) {
					adViewListener.onAdStateChangeEvent(adView,
							RFMAdViewEvent.RESIZED_AD_DISPLAYED);
					adViewListener.onAdResized(adView, newAdWidth, newAdHeight);
				}
			}
		}
	}

	/**
	 * Returns a resized ad to BANNER_DISP without notifying the listener.
	 */
	@Override
	public void OnMediatorResizedAdDismissed() {
		if (this.adView == null || this.adView.getAdStateRO() == null) {
			// nothing to update
		} else {
			if(RFMLog.canLogDebug()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("type","resize ad");
				logData.put("desc","Dismissed resized ad");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
			}
			if (adView.getAdStateRO().isAdResized()) {
				adView.changeStateToNew(AdViewState.BANNER_DISP, "RFMMediationManager");
			}
		}
	}

	/**
	 * Reports the failure from a banner view state only; the state itself is not changed.
	 */
	@Override
	public void OnMediatorResizedAdFailed(String reason) {
		if (this.adView == null || this.adView.getAdStateRO() == null) {
			// nothing to update
		} else {
			if(RFMLog.canLogDebug()){
				
				Map<String,String> logData= new WeakHashMap<String,String>();
				logData.put("type","resize ad");
				logData.put("desc","Ad resize failed");
				RFMLog.formatLog("RFMMediationManager", "userinteraction", logData,4);
			}
			if (adView.getAdStateRO().isAdInBannerView()) {
				if (null != adViewListener) {
					adViewListener.onAdStateChangeEvent(adView,
							RFMAdViewEvent.RESIZED_AD_FAILED);
				}
			}
		}
	}

	@Override
	public void OnBrowserDisplay() {
	}

	/**
	 * Restores the state held before the browser opened, but only when the browser was opened from
	 * the landing view or an interstitial.
	 */
	@Override
	public void OnBrowserDismissed() {
		if (this.adView == null || this.adView.getAdStateRO() == null) {
			// nothing to update
		} else {
			if (adView.getAdStateRO().isTransitionFromBrowserToLanding()
					|| adView.getAdStateRO().isTransitionFromBrowserToInterstitial()) {
				adView.changeStateToNew(adView.getAdStateRO().getRFMAdViewPrevState(), "RFMMediationManager");
			}

		}
	}

	@Override
	public void OnMediatorResponseMessage(String message) {
	}

	/**
	 * The return value is fixed; whether the creative was actually shown arrives later through the
	 * mediator callbacks, and nothing happens when no mediator is loaded.
	 */
	@Override
	/**
	 * Asks the current mediator to display its creative.
	 * @return always true
	 */
	public boolean displayAd() {
		if(RFMLog.canLogVerbose()){
			
			RFMLog.v("RFMMediationManager", "adRequestStatus", "displayAd requested");
		}

		if (baseMediator != null) {
			baseMediator.displayCreative();
		}

		// Everyting should go to callback function ...
		return true;
	}

	/**
	 * For a cacheable ad view the response must exist and have the creative API "cache" (any
	 * letter case); non-cacheable views always pass. For example, a cacheable view given an
	 * "MRAID" response fails here.
	 */
	private boolean isCacheableResponseValid() {
		// return true for banner ad.
		if (adView.isCacheableAd() == true) {
			return adResponse != null && ("cache").equalsIgnoreCase(adResponse.getCreativeApi());
		}
		return true;
	}

	protected void processAdResponse(AdResponse _adServerResponse, long _creativeIndex) {

		// Stored before validation so later steps, including processSmartTag and
		// configureTrackingUrls, work on this response even when it is rejected.
		adResponse = _adServerResponse;

		if (isCacheableResponseValid() == false) {
			adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
			if (adViewListener != null) {
				adViewListener.onAdFailed(adView);
			}
			return;
		}

		String errorMessage = null;
		// Only a null response or an rspValid of exactly "false" counts as invalid; any other
		// value, null included, passes.
		boolean isValid = ((adResponse == null) || "false".equals(adResponse.getRspValid())) ? false
				: true;

		// Used as a breakable block: each check sets errorMessage and breaks, while the success
		// paths return from inside, so the code after the loop runs only on failure.
		do {

			// This will check the rspValid
			if (isValid == false) {
				errorMessage = "Server response is invalid";
				break;
			}

			if ("error".equals(adResponse.getStatus()) == true) {
				errorMessage = "Status Error";
				break;
			}

			if (adResponse.getCreativeCode() == null) {
				errorMessage = "Creative code not present";
				break;
			}

			// By this point the creative code is known to be present, so this catches a status
			// other than "ok" (including null) or a missing creative API.
			if ("ok".equals(adResponse.getStatus()) == false || adResponse.getCreativeApi() == null
					|| adResponse.getCreativeCode() == null) {
				errorMessage = "Unknown server response";
				break;
			}

			// The sizes in the response are replaced with the requested ad size, cast to int and
			// stored as strings.
			adResponse.setAdWidth(Integer.toString((int)adView.getAdRequest().getRFMAdWidth()));
			adResponse.setAdHeight(Integer.toString((int)adView.getAdRequest().getRFMAdHeight()));

			// Smart tag responses take no tracking URLs here; configureTrackingUrls sets them when
			// processSmartTag receives the resolved content.
			if ("RevvSmartTag".equals(adResponse.getCreativeApi()) == true) {
				// Smart Tag response ...
				adResponse.getCreativeCode();

				SmartTagHandler smartTagRspHandler = new SmartTagHandler(this);
				smartTagRspHandler.processRevvSmartTag(adResponse, adView.getContext());
				if (adView.isAdIssueReportEnabled()) {

					adView.collectAdIssueData(AdIssueManager.REPORT_TYPE.SMARTTAG_CREATIVE_CODE,
							(adResponse.getCreativeCode()).toString());
				}
				// The start time is taken after the handler call returns and is measured in
				// reportSmartTagLatency.
				smartTagStartTime = System.currentTimeMillis();
			} else {

				// Each URL is replaced only when the response carries one; otherwise the value
				// from an earlier response stays in place.
				if (adResponse.getTrackingURL() != null) {
					successTrackingUrl = adResponse.getTrackingURL();
				}
				if (adResponse.getFailTrackingURL() != null) {
					failTrackingUrl = adResponse.getFailTrackingURL();
				}

				loadMediator(adResponse.getCreativeApi(), adResponse);
			}

			return;
		} while (false);

		// Every break sets a message, so this branch runs on every failure; the message only
		// selects the log entry before the ad view is reset to INIT and the listener hears
		// onAdFailed.
		if (errorMessage != null) {
			// Based on error message state Ad failure reason.
			if (("Status Error").equals(errorMessage) || ("Creative code not present").equals(errorMessage)) {
				if(RFMLog.canLogInfo()){
					
					Map<String,String> logData= new WeakHashMap<String,String>();
					logData.put("reason","Creative data missing from server response");
					logData.put("desc","No Ads available");
					logData.put("type","ad request error");
					RFMLog.formatLog("RFMMediationManager", "error", logData,3);
				}
			} else if (("Server response is invalid").equals(errorMessage)) {
				if(RFMLog.canLogInfo()){
					
					Map<String,String> logData= new WeakHashMap<String,String>();
					logData.put("reason","Invalid json response from server");
					logData.put("desc","No Ads available");
					logData.put("type","ad request error");
					RFMLog.formatLog("RFMMediationManager", "error", logData,3);
				}
			} else if (("Unknown server response").equals(errorMessage)) {
				if (RFMLog.canLogDebug()) {
					RFMLog.d("RFMMediationManager", "adRequestStatus",
							"Unknown response format from server");
				}
			}

			adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
			if (adViewListener != null) {
				adViewListener.onAdFailed(adView);
			}
		}
	}

	/**
	 * Does nothing at all, with no listener call, when there is no response and the view has no
	 * video content. Otherwise the old mediator is reset before a new one is looked up by creative
	 * API name; an unknown name resets the view to INIT and reports onAdFailed.
	 */
	private void loadMediator(String creativeAPIType, AdResponse adResponse) {
		Map<String, String> logData= new HashMap<String,String>();
		if (adResponse != null || adView.hasVideoContent()) {
			if (baseMediator != null) {
				baseMediator.resetMediator();
			}

			baseMediator = RFMBaseMediator.getMediator(creativeAPIType);
			if (baseMediator != null) {
				if(RFMLog.canLogVerbose()){
					
					logData= new WeakHashMap<String,String>();
					logData.put("desc","Loading Ad with Base Mediator class "+baseMediator.getClass().getCanonicalName());
					logData.put("type","ad load");
					RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData,5);
				}
				if (adView.isAdIssueReportEnabled()) {

					// The creative timer starts only when ad issue reporting is on, just before
					// the mediator is initialised.
					creativeStartTime = System.currentTimeMillis();
					if (adResponse != null) {
						adView.collectAdIssueData(adView.getAdRequest(), adResponse);
						adView.collectAdIssueData(AdIssueManager.REPORT_TYPE.RFM_CREATIVE_CODE,
								(adResponse.getCreativeCode()).toString());
					}
				}
				// init must come before loadAd so that the mediator already has this manager as
				// its listener and the ad view when loading starts.
				baseMediator.init(this, adView);
				baseMediator.loadAd(adResponse);
			} else {
				if(RFMLog.canLogDebug()){
					
					logData= new WeakHashMap<String,String>();
					logData.put("desc","Failed to get mediation type to handle ad creative, type:"+creativeAPIType);
					logData.put("type","ad load");
					RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData,4);
				}
				adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
				if (adViewListener != null) {
					adViewListener.onAdFailed(adView);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	protected void configureTrackingUrls(String responseType, String response) {
		String adFailTrackingURL = null;
		String adSuccessTrackingURL = null;
		Map<String,String> logData=new HashMap<String,String>();
		if (responseType != null && "json".equals(responseType)) {
			JSONObject jsonObject;
			try {
				// adResponse must be non-null here; a JSON parse failure leaves both tracking URLs
				// unchanged.
				jsonObject = new JSONObject(adResponse.getCreativeCode().toString());
				try {
					adFailTrackingURL = jsonObject.getString("ftrk");
				} catch (JSONException e) {
					adFailTrackingURL = null;

				}
				try {
					adSuccessTrackingURL = jsonObject.getString("strk");
				} catch (JSONException e) {
					adSuccessTrackingURL = null;
				}

				// A missing or empty field clears the URL; for example, {"strk":"x"} sets success
				// to "x" and fail to null.
				if (adFailTrackingURL != null && !(adFailTrackingURL.isEmpty() == true)) {
					this.failTrackingUrl = adFailTrackingURL;
				} else {
					this.failTrackingUrl = null;
				}

				if (adSuccessTrackingURL != null && !(adSuccessTrackingURL.isEmpty() == true)) {
					this.successTrackingUrl = adSuccessTrackingURL;
				} else {
					this.successTrackingUrl = null;
				}

				if (RFMLog.canLogDebug()) {
					logData = new HashMap<String,String>();
					logData.put("adtype", "Creative from Smart tag");
					logData.put("successtrk", this.successTrackingUrl);
					logData.put("failtrk", this.failTrackingUrl);
					logData.put("type", "ad load");
					RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData, 4);
				}

			} catch (JSONException e) {
				if (RFMLog.canLogErr()) {
					logData = new WeakHashMap<String,String>();
					logData.put("error" ,e.toString());
					logData.put("desc", "Failed to parse response from Revv");
					logData.put("type", "load smarttag");
					RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData, 1);
				}
			}

		} else {
			// For any non-JSON type the tracking URLs keep their previous values.
			if(RFMLog.canLogVerbose()){
				
				logData = new WeakHashMap<String,String>();
				logData.put("desc", "invalid response from Revv");
				logData.put("type", "load smarttag");
				RFMLog.formatLog("RFMMediationManager", "adRequestStatus", logData, 5);
			}
		}
		
	}

	@Override
	public void activityAdPositionChanged(Rect newPos) {
		if (baseMediator != null)
			baseMediator.activityAdPositionChanged(newPos);
	}

	/*
	 * Implementation for "AdUIManager" interface to set Context of the view
	 * when it is added to activity or removed from activity. When a view is
	 * added to an Activity the context of that view gets changed. The mediator
	 * must be able to get the correct context from the view , so that actions
	 * like "openUrl" can be performed quiet dynamically.
	 */
	@Override
	public void setContext(Context pContext) {
		if (baseMediator != null) {
			baseMediator.setContext(pContext);
		}
	}

	/**
	 * Each entry passes through the single-response path in order, with 1 as the creative index.
	 * Every call overwrites adResponse and may replace baseMediator, so with several entries only
	 * the last mediator loaded stays referenced.
	 */
	@Override
	public void processAdResponse(List<AdResponse> adResponseList) {
		if(adResponseList != null){
			for(AdResponse adResponse : adResponseList)
				processAdResponse(adResponse,1);
		}
	}
	
	@SuppressLint("NewApi")
	private void fireTrackingUrl(String trackingUrl){
		if(RFMLog.canLogDebug()){
			
			RFMLog.d("RFMMediationManager", "adTracking","firing tracking URL"+trackingUrl);
		}
		GenericAsyncTask task = new GenericAsyncTask(null);
		try{
		// Check sdk version and execute
		if (Build.VERSION.SDK_INT < 11) {
			task.execute(trackingUrl);
		} else {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, trackingUrl);
		}
		}catch (Exception e){
			RFMLog.e("RFMMediationManager","adTracking","Failed to firing tracking URLs"+e.getMessage()+e.getCause());
		}
	}

	@Override
	public synchronized void resetAdViews() {
		if (baseMediator != null) {
			baseMediator.resetMediatorAdView();
		}
		adResponse = null;
		adView.resetAdStateToInit("RFMMediationManager");
		adViewListener=null;
		pendingAdTag="";
	}

	@Override
	public RFMAdView getAdView() {

		return adView;
	}

	/**
	 * Called only when ad issue reporting is on; for example, a smart tag started at 2000 and
	 * ending at 2300 reports a latency of 300 ms.
	 */
	private void reportSmartTagLatency() {
		Map<String,String> logData=new HashMap<String,String>();
		long smartTagEndTime = System.currentTimeMillis();
		long smartTagLatency = smartTagEndTime - smartTagStartTime;
		if (RFMLog.canLogVerbose()) {

			logData.put("smartTagLatencyEndTime : ", new Long(smartTagEndTime).toString());
	        logData.put("smartTagLatencyStartTime : ", new Long(smartTagStartTime).toString());
	        logData.put("smartTagLatency : ", new Long(smartTagLatency).toString());
	        logData.put("type", "smarttag");
			RFMLog.formatLog("RFMMediationManager", "adQuality", logData, 5);
		}

		adView.collectAdIssueData(AdIssueManager.REPORT_TYPE.SMARTTAG_LATENCY,
				Long.toString(smartTagLatency));
	}

	@Override
	/**
	 * This is a callback method which process the smart tag response from smart tag
	 * @ param  adContent represents the error description or scripts
	 * @return No value is returned
	 */  
	public void processSmartTag(String adContent, String apiType, String contentType){
		if(RFMLog.canLogVerbose()){
			RFMLog.v("RFMMediationManager", "adRequestStatus", "Process Smart tag with apiType = "+apiType+" | contentType = "+contentType);
		}
		if (adContent != null) {

			if (adView.isAdIssueReportEnabled()) {
				reportSmartTagLatency();
			}
			if (true == adContent.contains("<div>failstatus")) {
				if(RFMLog.canLogDebug()){
					
					RFMLog.d("RFMMediationManager", "adRequestStatus", "Failed to load Smart tag, "+adContent);
				}
				adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
				if (adViewListener != null)
					adViewListener.onAdFailed(adView);
			} else {
				
				// Without an earlier server response a new one is created and given the requested
				// ad size when an ad request exists.
				if(adResponse == null){
					adResponse = new AdResponse();
					if(getAdView() != null && getAdView().getAdRequest()!=null)
					{
						adResponse.setAdWidth(Integer.toString((int)adView.getAdRequest().getRFMAdWidth()));
						adResponse.setAdHeight(Integer.toString((int)adView.getAdRequest().getRFMAdHeight()));
					}
				}
				// Empty or null values default to "MRAID" and "html" in adResponse, but
				// loadMediator below receives the raw apiType argument for the mediator lookup.
				if(null != apiType && 0 != apiType.length() ){
					adResponse.setCreativeApi(apiType);
				}else{
					adResponse.setCreativeApi("MRAID");
				}
				if(null != contentType && 0 != contentType.length() ){
					adResponse.setType(contentType);
				}else{
					adResponse.setType("html");
				}
				
				
				// The creative code must be set before configureTrackingUrls, which parses it from
				// adResponse.
				adResponse.setCreativeCode(new StringBuffer(adContent));
				
				configureTrackingUrls(contentType,adContent);
				
				loadMediator(apiType,adResponse);
			}
		} else {
			if(RFMLog.canLogDebug()){
				
				RFMLog.d("RFMMediationManager", "adRequestStatus", "Failed to load Smart tag");
			}
			adView.changeStateToNew(AdViewState.INIT, "RFMMediationManager");
			if (adViewListener != null)
				adViewListener.onAdFailed(adView);
		}
	}

	@Override
	public void onGestureDetected(){
		// A detected gesture sends whatever ad issue data the ad view has collected so far.
		reportAQIssues();
	}

	@Override
	public void onAutoRedirectBlocked(String redirectContent) {
		if(RFMLog.canLogInfo()){
			Map<String,String> logData=new WeakHashMap<String,String>();
			logData.put("content", redirectContent);
			RFMLog.formatLog("RFMMediationManager","autoRedirectBlock",logData,3);
		}
		// The blocked redirect content is recorded only when ad issue reporting is on; the log
		// entry depends on the log level alone.
		if (adView.isAdIssueReportEnabled())
			adView.collectAdIssueData(AdIssueManager.REPORT_TYPE.AUTO_REPORTED_EVENT, redirectContent);
	}

	public void reportAQIssues(){
		
		if (RFMLog.canLogVerbose())
			RFMLog.v("RFMMediationManager", "adReporting", "Reporting AQIssues");
		// Requires a non-null ad view; sending is entirely up to RFMAdView.sendAdIssueData.
		adView.sendAdIssueData();
		
	}
}
