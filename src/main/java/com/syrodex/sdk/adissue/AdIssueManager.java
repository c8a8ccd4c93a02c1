/*
 * Collects ad issue data into one AdIssueData and hands it to AdIssueReporter for upload. The
 * request/response overload sets identifiers and timing fields. The typed overload adds request
 * and response text, latency values, creative code and event details as they arrive.
 * captureSnapshot saves a screenshot named after the ad's display state. sendAdIssueData appends a
 * total latency, makes sure an event is present and sends, while clearAdIssueData starts a new
 * report.
 */
package com.syrodex.sdk.adissue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMPvtUtils;
import com.syrodex.util.RFMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdIssueManager{
	private final String logTag = "AdIssueManager";
	private Context context;
	private AdIssueData data;
	private AdIssueReporter reporter;
	public static enum REPORT_TYPE {
		RFM_SDK_REQ,
		REVV_RESP,
		RFM_SERVER_LATENCY,
		CREATIVE_LATENCY,
		SMARTTAG_LATENCY,
		SMARTTAG_CREATIVE_CODE,
		RFM_CREATIVE_CODE,
		USER_REPORTED_EVENT,
		AUTO_REPORTED_EVENT
	};

	/**
	 * Points the snapshot helper at a cache directory derived from the context before any capture
	 * can happen.
	 */
	public AdIssueManager(Context context,AdIssueReportListener reportListener){
		this.context = context;		
		
		this.data = new AdIssueData();
		this.reporter = new AdIssueReporter(context,reportListener);
		AdIssueUtil.setImageCacheDir(context);
	}
	
	/**
	 * Each call generates a new tracker id and a new report time in epoch milliseconds, so calling
	 * it twice for one report replaces both.
	 */
	public void collectAdIssueData(RFMAdRequest request, AdResponse response){
		data.setTrackerId(generateTrackerId(request));
		data.setRfmAppId(request.getRFMAppId());
		
		String creativeId = parseCreativeId(response);
		data.setRevvCrId(creativeId);
		
		data.setDeviceId(getDeviceId(request));
		data.setDeviceType("4");
		data.setReportTime(Long.toString(System.currentTimeMillis()));
	}
	
	/**
	 * Latency and creative types each append a new {typ, val} object, so repeated calls build a
	 * list. Event types merge into the one event object, and a null comment is stored as an empty
	 * string.
	 */
	public void collectAdIssueData(REPORT_TYPE type, String reportData){
		HashMap<String, String> latencyMap;
		HashMap<String, String> creativeMap;
		HashMap<String, String> eventMap;
		switch(type){
		case RFM_SDK_REQ:
			data.setRfmSdkReq(reportData);	
			break;
		case REVV_RESP:
			data.setRevvResp(reportData);
			break;
		case RFM_SERVER_LATENCY:
			
			latencyMap = new HashMap<String, String>();
			latencyMap.put("typ", "rfmServer");
			latencyMap.put("val", reportData);
			
			data.setLatencyObject(latencyMap);
			break;
		case CREATIVE_LATENCY :
			latencyMap = new HashMap<String, String>();			
			latencyMap.put("typ", "creative");
			latencyMap.put("val", reportData);
		
			
			data.setLatencyObject(latencyMap);
			break;
		
		case SMARTTAG_LATENCY :
			latencyMap = new HashMap<String, String>();		
			latencyMap.put("typ", "smartTag");
			latencyMap.put("val", reportData);
			data.setLatencyObject(latencyMap);
			break;
		case SMARTTAG_CREATIVE_CODE :
			creativeMap = new HashMap<String, String>();		
			creativeMap.put("typ", "smartTag");
			creativeMap.put("val", reportData);
			data.setCreativeObject(creativeMap);
			break;
		case RFM_CREATIVE_CODE :
			creativeMap = new HashMap<String, String>();	
			creativeMap.put("typ", "rfm");
			creativeMap.put("val", reportData);
			data.setCreativeObject(creativeMap);
			break;
		case USER_REPORTED_EVENT :
			eventMap = new HashMap<String, String>();	
			eventMap.put("eventTyp","AQ issue");
			eventMap.put("eventSubTyp","user reported");
			eventMap.put("comments", (reportData == null ? "": reportData));
			data.setEventObject(eventMap);
			break;
		case AUTO_REPORTED_EVENT :
			eventMap = new HashMap<String, String>();	
			eventMap.put("eventTyp","AQ issue");
			eventMap.put("eventSubTyp","auto reported");
			eventMap.put("comments", (reportData == null ? "": reportData));
			data.setEventObject(eventMap);
			break;
		}
	}
	
	/**
	 * States are checked in the order interstitial, banner, landing view, and when none match
	 * nothing is captured. The landing case casts the context to Activity and captures the root
	 * view of its whole window.
	 */
	public void captureSnapshot(ViewGroup view,AdState.AdStateRO adState){
		if(adState.isAdInterstitial()){
 			AdIssueUtil.captureSnapshot(view, "interstitial.png");
 		} else if(adState.isAdInBannerView()){
 			AdIssueUtil.captureSnapshot(view, "banner.png");
 		} else if(adState.isAdInLandingView()){
 			View fsView = (View) ((Activity)context).getWindow().getDecorView().getRootView();
 			AdIssueUtil.captureSnapshot((ViewGroup)fsView, "fullscreen.png");
 		}
	}
	/**
	 * The total is added before sending so that it is part of the payload. An empty event object
	 * is filled in as a user-reported event with empty comments.
	 */
	public void sendAdIssueData(){
		this.addTotalLatency();
		JSONObject event = data.getEvent();
		if(event != null && event.length() == 0){
			collectAdIssueData(REPORT_TYPE.USER_REPORTED_EVENT,"");
		}
		reporter.sendReport(data);
	}

	public void clearAdIssueData(){
		data.clear();
	}
	
	/**
	 * Sums "val" over every latency entry whose "typ" is not "total", then appends that sum as a
	 * "total" entry unless one already exists, so a second call adds nothing. For example, entries
	 * rfmServer 120 and creative 300 give a total of "420". A missing key or a non-numeric value
	 * throws, and then no total is added.
	 */
	private void addTotalLatency(){
		long latency = 0;
		boolean hasTotal = false;
		try {
			JSONArray latencyArray = data.getLatency();
			for(int i = 0; i < latencyArray.length(); i++){
				JSONObject obj = latencyArray.getJSONObject(i);
				String val = obj.getString("val");
				String typ = obj.getString("typ");
				if(typ != null && typ.equals("total")){
					hasTotal = true;
				} else if(val != null){
					latency += Long.parseLong(val);
				}
			}
			if(! hasTotal){
				HashMap<String, String> totalMap = new HashMap<String,String>();
				totalMap.put("typ", "total");
				totalMap.put("val", Long.toString(latency));
				
				data.setLatencyObject(totalMap);
			}
		} catch(Exception e){
			if (RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	

	/**
	 * Hashes "<deviceId>_<millis>_and" and appends a random four-digit suffix. The hash code can
	 * be negative, so the id may start with a minus sign.
	 */
	private String generateTrackerId(RFMAdRequest request) {
		String trackerIdString = getDeviceId(request) + "_" + System.currentTimeMillis() + "_" + "and";
		int trackerIdHashCode = trackerIdString.hashCode();
		String finalTrackerIdString = trackerIdHashCode + "_" + randomSuffix();

		if(RFMLog.canLogVerbose())
			RFMLog.v(logTag, "adissuemanager", "generateTrackerId  "+"trackerIdHash : "+ finalTrackerIdString);
		return finalTrackerIdString;
	}
	
	/**
	 * @param request
	 * @return the udid set on the request, else the fetched device id
	 */
	private String getDeviceId(RFMAdRequest request){
		String deviceId = null;
		List<NameValuePair>  parmas = request.getAdInfoAsParams() != null ? request.getAdInfoAsParams() : new ArrayList<NameValuePair>();
		// If several "udid" parameters are present, the last one wins.
		for(NameValuePair  param : parmas ){
			String key = param.getName();
			String value= param.getValue();
			if(key.equals("udid")){
				deviceId = value;		
			}
		}
		return deviceId == null ? RFMPvtUtils.fetchDeviceId(context) : deviceId;
	}

	/**
	 * Markers are tried in order, and each start offset skips the marker plus two more characters.
	 * For example, "crId =" is 6 characters, so +8 lands just past it. If no marker is present,
	 * this returns "". If a marker is found but its end character is not, or the end lies before
	 * the start, nothing is appended and "" is returned.
	 */
	private String parseCreativeId(AdResponse response) {
		StringBuilder creativeIdString = new StringBuilder();
		String responseString = response.getCreativeCode().toString();
		int startIndex;
		int endIndex;

		if(responseString.contains("window.rubicon_creative =")){
			startIndex = responseString.indexOf("window.rubicon_creative =") + 27;
			// For the first marker, the end is the first "." after the start, moved five
			// characters back. With no "." the end becomes -1 - 5 = -6, and the guard below skips
			// the append.
			endIndex = responseString.indexOf(".", startIndex) - 5;
			if(endIndex >= startIndex)
				creativeIdString.append(responseString.substring(startIndex, endIndex));
		} else if(responseString.contains("crId =")){
			startIndex = responseString.indexOf("crId =") + 8;
			endIndex = responseString.indexOf("'", startIndex);
			if(endIndex >= startIndex)
				creativeIdString.append(responseString.substring(startIndex, endIndex));
		} else if(responseString.contains("creative_id")){
			startIndex = responseString.indexOf("creative_id") + 13;
			endIndex = responseString.indexOf(",", startIndex);
			if(endIndex >= startIndex)
				creativeIdString.append(responseString.substring(startIndex, endIndex));

		}

		if(RFMLog.canLogVerbose()){
			RFMLog.v(logTag, "adReporting", "parseResponseForCreativeId from response : " +response.getCreativeCode());
			RFMLog.v(logTag, "adReporting", "parseResponseForCreativeId creativeIdString : " + creativeIdString.toString()); 
		}
		return creativeIdString.toString();
	}

	

	/**
	 * nextInt(9000) gives 0 to 8999, so the result is always between 1000 and 9999.
	 */
	private int randomSuffix(){
		Random rand = new Random();
		return 1000+rand.nextInt(9000);
	}

	
}
