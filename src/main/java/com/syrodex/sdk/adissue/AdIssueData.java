/*
 * Builds one ad issue report as a JSON tree. The tree is a root object holding top-level string
 * fields, a nested "event" object and "creative" and "latency" arrays. The setters write into the
 * root, and the map-based methods add entries to the nested parts. The root holds those nested
 * containers by reference, so later additions appear in getAdIssue(). Every JSON call is wrapped
 * so that a failure is only printed when error logging is on and is never thrown.
 */
package com.syrodex.sdk.adissue;

import com.syrodex.util.RFMLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdIssueData {
	
	/**
	 * Root of the report; initObjects stores event, creative and latency inside it under fixed
	 * keys.
	 */
	private JSONObject adIssue;
	private JSONObject event;
	private JSONArray creative;
	private JSONArray  latency;
	
	
	protected final String  trackerIdKey 		= 		"trackerId";
	protected final 	String  rfmAppIdKey			 	= 		"rfmAppId";						
	protected final 	String  revvCrIdKey 				=		"revvCrId";							
	protected final 	String  deviceIdKey 				=		"deviceId";
	protected final   String  deviceTypeKey 			=		"deviceType";					
	protected final 	String  rfmSdkReqKey 			=		"rfmSDKReq";			
	protected final 	String  revvRespKey 				=		"revvResp";
	protected final 	String  reportTimeKey			    =		"reportTime";
		
	public 	AdIssueData() {
		initObjects();
	}
	
	/**
	 * Runs from the constructor and from clear(). It creates the nested containers before putting
	 * them into the root, so the root points at the same instances that the add methods later
	 * fill.
	 */
	private void initObjects(){
		adIssue = new JSONObject();
		event = new JSONObject();
		creative = new JSONArray();
		latency = new JSONArray();
		try{
			adIssue.put("event", event);
			adIssue.put("creative", creative);
			adIssue.put("latency", latency);
		} catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	public 	void setTrackerId(String  trackerId){
		try{
			adIssue.put(trackerIdKey, trackerId);
		} catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}

	/**
	 * Returns null when no tracker id has been set, because get on a missing key throws and the
	 * exception is swallowed here.
	 */
	public 	String getTrackerId(){
		String ret = null;
		try{
			ret = adIssue.get(trackerIdKey).toString();
		} catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
		return ret;
	}
	public void  setRfmAppId(String  rfmAppId){
		try{
			adIssue.put(rfmAppIdKey, rfmAppId);
		} catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}

	public void setRevvCrId(String  revvCrId){
		try {
			adIssue.put(revvCrIdKey, revvCrId);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}

	public void setDeviceId(String  deviceId){
		try {
			adIssue.put(deviceIdKey, deviceId);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	public void setRfmSdkReq(String  rfmSdkReq){
		try {
			adIssue.put(rfmSdkReqKey, rfmSdkReq);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	public void setRevvResp(String  revvResp){
		try {
			adIssue.put(revvRespKey, revvResp);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	public void setReportTime(String  reportTime){
		try {
			adIssue.put(reportTimeKey, reportTime);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	public void setDeviceType(String  deviceType){
		try {
			adIssue.put(deviceTypeKey, deviceType);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	public JSONObject getAdIssue() {
		return adIssue;
	}
	
	public 	JSONObject getEvent(){
		return event;
	}
	
	/**
	 * Writes any key, so a key equal to one of the fixed keys, or to "event", "creative" or
	 * "latency", replaces that entry in the root.
	 */
	public void setAdIssueObject(String key, String value){
		try {
			adIssue.put(key, value);
		} catch (Exception e) {
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	/**
	 * Also deletes the captured snapshot files, then builds a fresh, empty tree. References taken
	 * earlier from getAdIssue, getEvent or getLatency are no longer part of the report.
	 */
	public 	void clear(){
		adIssue = null;
		event = null;
		creative = null;
		latency = null;
		AdIssueUtil.cleanSnapshotDir();
		initObjects();
	}
	
	/**
	 * Copies the map into a new JSON object and appends it to the creative array. Each entry is
	 * removed as it is copied, so the caller's map is empty afterwards. If a put fails midway,
	 * nothing is appended.
	 */
	public void setCreativeObject(Map<String, String> objMap){
		Map.Entry<String, String> me = null;
		try{
			
			JSONObject jsonObject = new JSONObject();
			for (Iterator<Map.Entry<String, String>> it = objMap.entrySet().iterator(); it.hasNext(); ) {
				me = (Map.Entry<String, String>)it.next();
				jsonObject.put(me.getKey().toString(), me.getValue());
				it.remove();
			}
			creative.put(jsonObject);
		}catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	public void setLatencyObject(Map<String, String> objMap){
		Map.Entry<String, String> me = null;
		try{
			
			JSONObject jsonObject = new JSONObject();
			for (Iterator<Map.Entry<String, String>> it = objMap.entrySet().iterator(); it.hasNext(); ) {
				me = (Map.Entry<String, String>)it.next();
				jsonObject.put(me.getKey().toString(), me.getValue());
				it.remove();
			}
			latency.put(jsonObject);
		}catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	
	public JSONArray getLatency(){
		return latency;
	}
	
	
	/**
	 * Unlike the creative and latency methods, this merges into the single event object, so a
	 * repeated key overwrites the earlier value. Entries are removed from the caller's map as they
	 * are copied.
	 */
	public void setEventObject(Map<String, String> objMap){
		Map.Entry<String, String> me = null;
		try{
			for (Iterator<Map.Entry<String, String>> it = objMap.entrySet().iterator(); it.hasNext(); ) {
				me = (Map.Entry<String, String>)it.next();
				event.put(me.getKey().toString(), me.getValue());
				it.remove();
			}
		}catch(Exception e){
			if(RFMLog.canLogErr())
				e.printStackTrace();
		}
	}
	


}
