package com.syrodex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.syrodex.sdk.AdState.AdDownloadState;
import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.util.RFMLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.NameValuePair;

/**
 * The SDK's hub, one per process. Each RFMAdView hands it its actions. A request gets the view a
 * new RFMMediationManager, sends the ad request (at most MAX_ADREQUESTS at once) and hands the
 * parsed response to that manager; display, reset, position and context go to the view's manager.
 */
public class AdManager implements AdResponseHandler {

	public enum AdAction {
		SET_CONTEXT, ADPOSITION_CHANGED_ACTION, ADREQUEST_ACTION, ADRESET_ACTION, ADDISPLAY_ACTION
	}

	private static final String LOG_TAG = "AdManager";
	private static AdManager instance;

	private final Map<RFMAdView, AdUIManager> uiManagers = new WeakHashMap<RFMAdView, AdUIManager>();
	private final Map<Long, AdRequestTask> requestTasks = new HashMap<Long, AdRequestTask>();
	private final Map<Long, RFMAdView> requestViews = new HashMap<Long, RFMAdView>();
	private long lastTaskId;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * data holds "AdPosition" (a Rect) for ADPOSITION_CHANGED_ACTION. Returns whether the action
	 * was taken.
	 */
	public synchronized boolean handleAction(AdAction action, RFMAdView adView, HashMap<String, Object> data) {
		AdUIManager uiManager = uiManagers.get(adView);
		switch (action) {
		case ADREQUEST_ACTION:
			return requestAd(adView);
		case ADDISPLAY_ACTION:
			return displayAd(adView, uiManager);
		case ADRESET_ACTION:
			cancelRequests(adView);
			if (uiManager != null) {
				uiManagers.remove(adView);
				uiManager.resetAdViews();
			}
			return true;
		case ADPOSITION_CHANGED_ACTION:
			if (uiManager != null && data != null && data.get("AdPosition") instanceof Rect) {
				uiManager.activityAdPositionChanged((Rect) data.get("AdPosition"));
			}
			return uiManager != null;
		case SET_CONTEXT:
			// sent from the view's constructor, before the view has any state
			if (uiManager != null) {
				uiManager.setContext(adView.getmContext());
			}
			return true;
		}
		return false;
	}

	/**
	 * Asks the ad server given by the request, or by the ad view's setting when the request names
	 * none.
	 */
	private boolean requestAd(RFMAdView adView) {
		RFMAdRequest request = adView.getAdRequest();
		if (requestTasks.size() >= RFMConstants.MAX_ADREQUESTS) {
			RFMLog.e(LOG_TAG, "adRequestStatus", "Too many ad requests at once, request dropped");
			return false;
		}
		String server = request.getRFMServerName();
		if (server == null || server.length() == 0) {
			request.setRFMServerName(adView.getCurrentRequestServerUrl());
			server = request.getRFMServerName();
		}
		adView.mCurrentRequestServerUrl = server;
		cancelRequests(adView);

		Context context = adView.getmContext();
		List<NameValuePair> params = request.createRFMRequestParamsList(context, adView.isCacheableAd());
		RFMMediationManager uiManager = new RFMMediationManager(adView, adView.getRFMAdViewListener(), server);
		uiManagers.put(adView, uiManager);
		adView.changeStateToNew(request.isAdInterstitial() ? AdViewState.INTERSTITIAL_REQ : AdViewState.BANNER_REQ, LOG_TAG);
		adView.setmAdDownloadStatus(AdDownloadState.DOWNLOAD_STARTED, LOG_TAG);
		if (adView.getRFMAdViewListener() != null) {
			adView.getRFMAdViewListener().onAdRequested(adView, request.getDebugUrl(), false);
		}

		long taskId = ++lastTaskId;
		AdRequestTask task = new AdRequestTask(this, adView.getUserAgent(), new WeakReference<Context>(context), taskId);
		requestTasks.put(taskId, task);
		requestViews.put(taskId, adView);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, server + "ad_request", params);
		return true;
	}

	/**
	 * A response with no body (the server could not be reached) counts as an error answer.
	 */
	@Override
	public synchronized void processAdResponse(String response, long taskId, String errorMessage) {
		requestTasks.remove(taskId);
		RFMAdView adView = requestViews.remove(taskId);
		AdUIManager uiManager = adView == null ? null : uiManagers.get(adView);
		if (uiManager == null) {
			return;
		}
		List<AdResponse> responses;
		if (response == null) {
			RFMLog.e(LOG_TAG, "adRequestStatus", "Ad request failed: " + errorMessage);
			adView.setmAdDownloadStatus(AdDownloadState.DOWNLOAD_FAILED, LOG_TAG);
			AdResponse failure = new AdResponse();
			failure.setStatus("error");
			responses = Collections.singletonList(failure);
		} else {
			adView.setmAdDownloadStatus(AdDownloadState.DOWNLOAD_COMPLETE, LOG_TAG);
			responses = AdResponse.parseResponse(response);
		}
		uiManager.processAdResponse(responses);
	}

	private boolean displayAd(RFMAdView adView, AdUIManager uiManager) {
		RFMAdViewListener listener = adView.getRFMAdViewListener();
		if (uiManager == null || !uiManager.displayAd()) {
			if (listener != null) {
				listener.didFailedToDisplayAd(adView, "No ad to display");
			}
			return false;
		}
		adView.changeStateToNew(adView.getAdRequest().isAdInterstitial() ? AdViewState.INTERSTITIAL_DISP : AdViewState.BANNER_DISP, LOG_TAG);
		if (listener != null) {
			listener.didDisplayAd(adView);
		}
		return true;
	}

	private void cancelRequests(RFMAdView adView) {
		for (Long taskId : new ArrayList<Long>(requestViews.keySet())) {
			if (requestViews.get(taskId) == adView) {
				requestViews.remove(taskId);
				requestTasks.remove(taskId).close();
			}
		}
	}

	/**
	 * Drops every cached ad not shown yet: the views that wait for one, or hold one, are reset.
	 */
	public synchronized void clearAds() {
		for (RFMAdView adView : new ArrayList<RFMAdView>(uiManagers.keySet())) {
			if (adView.isCacheableAd() && (adView.isAdAvailableToDisplay() || adView.getAdStateRO().isAdInWaiting())) {
				handleAction(AdAction.ADRESET_ACTION, adView, null);
			}
		}
	}
}
