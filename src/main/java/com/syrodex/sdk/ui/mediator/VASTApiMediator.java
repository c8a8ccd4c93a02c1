package com.syrodex.sdk.ui.mediator;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMPvtUtils;
import com.syrodex.sdk.vast.elements.ClickTracking;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.Tracking;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VAST;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.sdk.vast.elements.Wrapper;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;
import com.syrodex.util.RFMLog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.client.CookieStore;

/**
 * Video ad view mediator responsible
 * for loading VAST video ad.
 *
 */
public class VASTApiMediator extends RFMBaseMediator implements VASTCreativeView.VASTCreativeViewListener {

	// Maximum allowable wrapper redirects.
	public static final int WRAPPER_REDIRECT_THRESHOLD = 5;

	public static final String LOG_TAG = "VASTApiMediator";

	// impressions list
	private List<Impression> impressions;

	// video clicks list
	private List<VideoClicks> videoClicks;

	// tracking events list
	private List<TrackingEvents> trackingEvents;

	// Vast creative view list
	private List<VASTCreativeView> creativeViews;

	// tracking tasks started for impressions and tracking events
	private List<TriggerTrackingTask> triggerTrackingTasks;

	// Wrapper redirect task reference
	private WrapperRedirectTask wrapperRedirectTask;

	// count of number of wrapper redirects
	private int wrapperRedirectCount;

	// reference to inline element parsed from vast xml
	private InLine inLine;

	/**
	 * RFMMediator implementations should use init function to initialize the mediator.
	 * This function gives access to adlistener in RFMBaseAdView and BaseAdView itself
	 * to call the listener functions.
	 */
	@Override
	public void init(RFMMediatorListener mediatorListener, RFMAdView adView)
	{
		// initialize the base class first
		super.init(mediatorListener, adView);

		if(RFMLog.canLogVerbose())
			RFMLog.v(LOG_TAG, "adRequestStatus", "init VAST Ad mediator");

		// initialize the impressions
		impressions = new ArrayList<Impression>();

		// initialize the video clicks
		videoClicks = new ArrayList<VideoClicks>();

		// initialize the tracking events list
		trackingEvents = new ArrayList<TrackingEvents>();

		// initialize the tracking task list
		triggerTrackingTasks = new ArrayList<TriggerTrackingTask>();

		// Only the linear creative view is added below. Every loop over creativeViews fans out to
		// each view in this list.
		creativeViews = new ArrayList<VASTCreativeView>(3);

		// Clears any views left in the ad view so only the new creative view is shown.
		baseAdView.removeAllViews();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RFMPvtUtils.getFillParentLP(), RFMPvtUtils.getFillParentLP());
		params.gravity = Gravity.CENTER;
		VASTLinearCreativeView linearCreativeView = new VASTLinearCreativeView(baseAdView.getContext(), null, this, baseAdView.getAdStateRO());
		baseAdView.addView(linearCreativeView, params);

		// Store added view's in list.
		creativeViews.add(linearCreativeView);
	}


	/**
	 * Each view is reset, destroyed and detached before the base class reset runs.
	 */
	public void resetMediator() {
		for (VASTCreativeView creativeView : creativeViews) {
			if (creativeView != null) {
				creativeView.resetAdView();
				creativeView.destroy();
				getBaseAdView().removeView(((View) creativeView));
			}
		}

		super.resetMediator();
	}


	/**
	 * Parses vast xml, collects its trackers and either follows the wrapper
	 * redirect or passes the inline element to the creative views.
	 * @param xml vast xml
	 */
	public void extractWrapperTrackersAndInLineElement(String xml)
	{
		// Parse errors propagate to the caller. Both callers, loadAd and handleResponse, turn them
		// into an error shown in the creative view.
		VAST vast = new VAST(xml);
		List<Impression> impressionList = null;
		VideoClicks curVideoClicks = null;

		TrackingEvents curTrackingEvents = null;

		// Trackers are collected at every level of a wrapper chain. They are not dropped when a
		// redirect is followed, so wrapper and inline trackers fire together later.
		if(vast.getAd().isWrapper())
		{
			Wrapper wrapper = vast.getAd().getWrapper();

			// Adding impressions of wrapper to the persistent list
			// so that they can be fired later.
			impressionList = wrapper.getImpressions();

			// Adding wrapper video clicks.
			curVideoClicks = wrapper.getLinearCreativeVideoClicks();

			// Add wrapper tracking events.
			curTrackingEvents = wrapper.getLinearCreativeTrackingEvents();

			// Wrapper redirect URL, decoded once by the redirect task.
			String wrapperUrl = wrapper.getVASTAdTagUri();

			// A new task is created for each wrapper level. This field holds only the latest one,
			// so resetMediatorAdView can cancel only the most recent redirect.
			wrapperRedirectTask = new WrapperRedirectTask();

			// Start redirect task.
			wrapperRedirectTask.execute(wrapperUrl, baseAdView.getUserAgent());
		}
		else
		{
			// Store reference to in line element.
			inLine = vast.getAd().getInLine();

			// Add in line impressions.
			impressionList = inLine.getImpressions();

			// Store video clicks for inline.
			curVideoClicks = inLine.getLinearCreativeVideoClicks();

			// Store tracking events for inline.
			curTrackingEvents = inLine.getLinearCreativeTrackingEvents();
		}

		// A level with no impressions is skipped rather than failing.
		if (impressionList != null) {
			impressions.addAll(impressionList);
		}

		// Store the wrapper or inline video clicks parsed just now.
		if (curVideoClicks != null) {
			// One VideoClicks entry is added per level, in chain order: outer wrappers first, the
			// inline element last.
			videoClicks.add(curVideoClicks);
		}

		// Store the tracking events from wrapper or inline.
		if (curTrackingEvents != null) {
			trackingEvents.add(curTrackingEvents);
		}

		// Pass on the inline element to creative view instance.
		if (!vast.getAd().isWrapper()) {
			// Only an inline document loads the creative. A wrapper's result arrives later and
			// re-enters this method from handleResponse.
			for (VASTCreativeView creativeView : creativeViews) {
				creativeView.loadAdContent(inLine, baseAdView);
			}
		}
	}

	/**
	 * Parses the vast xml carried by the ad response and loads the video ad.
	 */
	public void loadAd(AdResponse adResponseObj)
	{
		// The redirect count applies to each call, so every ad response gets the full redirect
		// allowance.
		wrapperRedirectCount = 0;

		// After a reset nothing is parsed and no error is reported.
		if (isReset) {
			return;
		}

		if (adResponseObj == null) {
			instantiateMediator("No video ad response from ad server.");
			return;
		}

		try {
			// A null creative code throws here and is reported as a VAST parse error.
			String vastXML = adResponseObj.getCreativeCode().toString();
			// parse vast xml and extract any inline element or wrapper redirects
			extractWrapperTrackersAndInLineElement(vastXML);
		} catch (Exception e) {
			if (RFMLog.canLogErr()) {
				RFMLog.e(LOG_TAG, "error",	"Failed to load vast video "+e.toString());
			}
			if (RFMLog.canLogVerbose()) {
				e.printStackTrace();
			}
			instantiateMediator("An error occurred while trying to parse VAST xml");
		}
	}

	/**
	 * This is supposed to be called for loading video ads.
	 * @param jsonParams
	 */
	public void loadAdWithParams(String jsonParams) {
		// Do nothing - for VAST API we don't need to support this.
	}

	public void resetMediatorAdView() {
		for (VASTCreativeView creativeView : creativeViews) {
			if (creativeView != null) {
				creativeView.resetAdView();
			}
		}

		// cleanup all tracking tasks.
		cleanTrackingTasks();

		// cancel(false) does not interrupt a request already in flight. It only keeps
		// onPostExecute, and so handleResponse, from running.
		if (wrapperRedirectTask != null) {
			wrapperRedirectTask.clean2();
		}
	}

	public boolean displayCreative() {
		// True when at least one non-null view was made visible.
		boolean viewReady = false;

		for (VASTCreativeView creativeView : creativeViews) {
			if (creativeView != null) {
				((View) creativeView).setVisibility(View.VISIBLE);
				((View) creativeView).requestFocus();
				viewReady = true;
			}
		}
		return viewReady;
	}

	/**
	 * Responses are loaded one after another. Each call to loadAd resets the redirect count.
	 */
	public void loadAds(List<AdResponse> adResponseInfo) {
		if (adResponseInfo != null) {
			for(AdResponse info : adResponseInfo)
			{
				this.loadAd(info);
			}
		}
	}

	/**
	 * Passes the error message to the linear creative views.
	 */
	private void instantiateMediator(String vastErrorMessage){

		// Fire error message in vast creative view.
		for (VASTCreativeView creativeView : creativeViews) {
			// Only linear creative views receive the error message; any other view type is
			// skipped.
			if (creativeView instanceof VASTLinearCreativeView) {
				((VASTLinearCreativeView) creativeView).loadVideoContent(baseAdView, vastErrorMessage);
			}
		}
	}

	/**
	 * Calls the tracking URLs registered for the given event type
	 * on a separate thread.
	 * @param eventType tracking event type
	 */
	private void triggerTrackingEvent(String eventType) {
		TriggerTrackingTask trackingTask;
		Tracking curTrackingInfo;
		// Each wrapper or inline level may register this event type, so one request is sent per
		// matching level.
		for (TrackingEvents curTracking : trackingEvents) {
			curTrackingInfo = curTracking.getTrackingMapByType(eventType);

			if (curTrackingInfo != null) {
				trackingTask = new TriggerTrackingTask();
				// The task is kept so that cleanTrackingTasks can cancel it on reset.
				triggerTrackingTasks.add(trackingTask);
				trackingTask.execute(curTrackingInfo.getTrackingUrl(), baseAdView.getUserAgent());
			}
		}
	}

	@Override
	public void onInterstitialAdWillDismiss() {
		if(mMediatorListener != null){
			mMediatorListener.OnMediatorWillDismissInterstitialAd();
		}
	}

	@Override
	public void onInterstitialAdDismissed() {
		if(mMediatorListener != null){
			mMediatorListener.OnMediatorDidDismissInterstitialAd();
		}	
	}

	@Override
	public void onAdLoaded() {
		if(mMediatorListener != null) {
			mMediatorListener.OnMediatorDidFinishLoadingAd("vast2");
		}
	}

	@Override
	public void onAdLoadFailed(String message) {
		if(mMediatorListener != null) {
			mMediatorListener.OnMediatorDidFailToLoadAd(message);
		}
	}

	@Override
	public void onCreativeViewEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adEvent", "VAST onCreativeViewEvent triggered");
		}
		triggerTrackingEvent("creativeView");
	}

	@Override
	public void onImpressionEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adEvent", "VAST onImpressionEvent triggered");
		}

		TriggerTrackingTask impressionTrackingTask;
		// Impressions from every wrapper level and the inline element are each sent in their own
		// task.
		for (Impression curImpression : impressions) {
			impressionTrackingTask = new TriggerTrackingTask();
			triggerTrackingTasks.add(impressionTrackingTask);
			impressionTrackingTask.execute(curImpression.getImpressionUrl(), baseAdView.getUserAgent());
		}
	}

	@Override
	public void onStartEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adEvent", "VAST onStartEvent triggered");
		}
		triggerTrackingEvent("start");
	}

	@Override
	public void onFirstQuartileEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adEvent", "VAST onFirstQuartileEvent triggered");
		}
		triggerTrackingEvent("firstQuartile");
	}

	@Override
	public void onMidpointEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adEvent", "VAST onMidpointEvent triggered");
		}
		triggerTrackingEvent("midpoint");
	}

	@Override
	public void onThirdQuartileEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adEvent", "VAST onThirdQuartileEvent triggered");
		}
		triggerTrackingEvent("thirdQuartile");
	}

	@Override
	public void onCompleteEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "adRequestStatus", "VAST onCompleteEvent triggered");
		}
		triggerTrackingEvent("complete");
	}

	@Override
	public void onPauseEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "userinteraction", "VAST onPauseEvent triggered");
		}
		triggerTrackingEvent("pause");
	}

	@Override
	public void onResumeEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "userinteraction", "VAST onResumeEvent triggered");
		}
		triggerTrackingEvent("resume");
	}

	@Override
	public void onExpandEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "userinteraction", "VAST onExpandEvent triggered");
		}
		triggerTrackingEvent("expand");
	}

	@Override
	public void onCollapseEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "userinteraction", "VAST onCollapseEvent triggered");
		}
		triggerTrackingEvent("collapse");
	}

	@Override
	public void onVideoClickEvent() {
		if(RFMLog.canLogVerbose()) {
			RFMLog.v(LOG_TAG, "userinteraction", "VAST onVideoClickEvent triggered");
		}

		TriggerTrackingTask curTrackingTask;
		String clickThroughUrl = null;
		String curClickThroughUrl;

		// Click trackers from every level are fired. The last non-empty click-through URL wins,
		// which is the innermost level's URL.
		for (VideoClicks curClicks : videoClicks) {
			// Execute all click trackers.
			for (ClickTracking clickTracking : curClicks.getClickTrackingList()) {
				curTrackingTask = new TriggerTrackingTask();
				curTrackingTask.execute(clickTracking.getClickTrackingUrl(), baseAdView.getUserAgent());
			}

			// Get the click through URL.
			curClickThroughUrl = curClicks.getClickThroughUrl();
			if (curClickThroughUrl != null && ! curClickThroughUrl.isEmpty()) {
				clickThroughUrl = curClickThroughUrl;
			}
		}

		if (clickThroughUrl != null && ! clickThroughUrl.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
			// NEW_TASK is needed because the ad view's context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no app can handle the URL, the exception is logged and the click is otherwise
			// ignored.
			try {
				baseAdView.getContext().startActivity(intent);
			}
			catch (Exception e) {
				RFMLog.e(LOG_TAG, "error", "Failed to launch browser from vast ad"+e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Cancels all tracking tasks.
	 */
	private void cleanTrackingTasks() {
		// The list is null until init runs.
		if(triggerTrackingTasks != null) {
			for (TriggerTrackingTask curTask : triggerTrackingTasks) {
				if (curTask != null) {
					try {
						// A failure cancelling one task does not stop the others from being
						// cancelled.
						curTask.clean();
					}
					catch (Exception e) {
						if(RFMLog.canLogVerbose()) {
							RFMLog.v(LOG_TAG, "error", "Failed to clean trigger tracking tasks");
						}
					}
				}
			}
		}
	}

	/**
	 * AsyncTask that calls a tracking URL.
	 */
	public class TriggerTrackingTask extends AsyncTask<String, Void, String>{

		private String errorMessage = null;

		private RFMNetworkConnector connector = null;

		@Override
		protected String doInBackground(String... params) {

			return fetchResponse(params);
		}

		@Override
		protected void onPostExecute(String result) {
			logFailure(result);
		}

		/**
		 * params[0] is the encoded tracking URL and params[1] the user agent.
		 * A process-wide CookieHandler is installed only when none is installed yet.
		 */
		protected String fetchResponse(String ... params)
		{
			// Set global cookie manager, unless one is installed already
			if (CookieHandler.getDefault() == null) {
				CookieHandler.setDefault(new CookieManager());
			}
			CookieStore cookieStore = RFMPvtUtils.getCookieStoreInstance();
			RFMPvtUtils.getHttpContextInstance().setAttribute("http.cookie-store", cookieStore);


			String result = null;
			try
			{
				/*
				 * Passing UA specified in Variable "value" parameter
				 */

				String url = RFMPvtUtils.decodeUrl(params[0]);
				String variable = null;
				String value = params[1];

				connector = new RFMUrlConnection(value);

				result = connector.getHttpResponseForURL(url, RFMNetworkConnector.HTTPMETHOD.GET, variable, value);
			}
			catch (Exception e)
			{
				if (RFMLog.canLogVerbose()) {
					e.printStackTrace();
				}
				// The message is kept for logFailure on the UI thread; a null result marks the
				// failure.
				errorMessage = e.getLocalizedMessage();
				result = null;	
			}
			finally {
				// The connector is closed and cleared on both the success and failure paths.
				if (connector != null) {connector.close();}
				connector = null;
			}

			return result;
		}

		protected void logFailure(String result)
		{
			// The response body is ignored. A null result without an exception logs nothing.
			if(RFMLog.canLogErr() && this.errorMessage != null)
			{
				RFMLog.e(LOG_TAG, "error", errorMessage);
			}
		}

		/**
		 * Cancels this tracking task.
		 */
		public void clean() {
			try {
				if (! this.isCancelled()) {
					// cancel(false) lets a running request finish and only suppresses
					// onPostExecute.
					this.cancel(false);
				}
			}
			catch (Exception e) {
				if (RFMLog.canLogErr()) {
					RFMLog.e(LOG_TAG, "error", "Failed while cleaning up trigger tracking task " + e.toString());
				}
			}
		}
	}


	/**
	 * AsyncTask for wrapper redirects.
	 */
	public class WrapperRedirectTask extends AsyncTask<String, Void, String>{

		private String errorMessage = null;

		private RFMNetworkConnector connector = null;


		/**
		 * Runs on the calling thread before the request. With a threshold of 5, redirects 1 to 5
		 * proceed and the 6th is cancelled and reported as an error.
		 */
		protected void onPreExecute() {
			wrapperRedirectCount ++;
			if (wrapperRedirectCount > WRAPPER_REDIRECT_THRESHOLD) {
				this.cancel(true);
				instantiateMediator("Canceling VAST Video Ad request because of too many redirects.");
			}
		}


		@Override
		protected String doInBackground(String... params) {

			return fetchResponse(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String fetchResponse(String ... params)
		{
			// Set global cookie manager, unless one is installed already
			if (CookieHandler.getDefault() == null) {
				CookieHandler.setDefault(new CookieManager());
			}
			CookieStore cookieStore = RFMPvtUtils.getCookieStoreInstance();
			RFMPvtUtils.getHttpContextInstance().setAttribute("http.cookie-store", cookieStore);


			String result = null;
			try
			{
				/*
				 * Passing UA specified in Variable "value" parameter
				 */

				String url = RFMPvtUtils.decodeUrl(params[0]) ;
				String variable = null;
				String value = params[1];

				connector = new RFMUrlConnection(value);

				result = connector.getHttpResponseForURL(url, RFMNetworkConnector.HTTPMETHOD.GET, variable, value);
			}
			catch (Exception e)
			{
				if (RFMLog.canLogVerbose()) {
					e.printStackTrace();
				}
				errorMessage = e.getLocalizedMessage();
				result = null;	
			}
			finally {
				if (connector != null) {connector.close();}
				connector = null;
			}

			return result;
		}

		protected void handleResponse(String result)
		{
			// A null result means the request threw or returned nothing.
			if(result == null) {
				// Log error
				if(RFMLog.canLogErr()) {
					Map<String, String> params = new WeakHashMap<String, String>(2);
					params.put("desc", "Failed to fetch a video ad ");
					if(errorMessage != null) {
						params.put("error", errorMessage);
					}
					RFMLog.formatLog(LOG_TAG, "adRequestStatus", params, 1);
				}
				instantiateMediator("An error occurred while trying to fetch a video ad.");
			} else {
				try {
					// Parsing may start a further WrapperRedirectTask when the response is itself
					// a wrapper.
					extractWrapperTrackersAndInLineElement(result);
				} catch (Exception e) {
					if (RFMLog.canLogErr()) {
						Map<String, String> params = new WeakHashMap<String, String>(2);
						params.put("desc", "Failed to parse a video ad in vast xml format ");
						params.put("error", e.toString());
						params.put("type", "load vast ad");
						RFMLog.formatLog(LOG_TAG, "error",	params, 1);
					}
					if (RFMLog.canLogVerbose()) {
						e.printStackTrace();
					}
					instantiateMediator("An error occurred while trying to parse VAST xml");	
				}
			}			
		}

		/**
		 * Clean up wrapper request task.
		 */
		protected void clean2() {
			// Same cancellation rule as TriggerTrackingTask.clean.
			try {
				if (! this.isCancelled()) {
					this.cancel(false);
				}
			}
			catch (Exception e) {
				if (RFMLog.canLogErr()) {
					RFMLog.e(LOG_TAG, "error", "Failed while cleaning up wrapper redirect task " + e.toString());
				}
			}
		}
	}
}
