/*
 * Gathers the advertising identifier and its limit-ad-tracking flag from Google Play services,
 * falling back to the Android ID, and hands the resulting map to a GooglePlayServiceHandler.
 * fetchAdvertisingInfoAsTask creates the task and starts it. doInBackground stores the map from
 * fetchAdvertisingInfo in the advertisingInfo field, and onPostExecute passes it, with the stored
 * context and log tag, to the handler on the main thread. close clears the handler and map, so a
 * result that arrives afterwards is not delivered.
 */
package com.syrodex.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.WeakHashMap;

public class GooglePlayServicesTask extends AsyncTask<String, Void, String>
{
	public static final String LOG_TAG="GooglePlayServicesTask";
	/**
	 * Keys of the map built by fetchAdvertisingInfo: ADVERTISING_ID and LIMITED_ADTRACKING when
	 * Play services answer, DEVICE_ID otherwise.
	 */
	public static final String ADVERTISING_ID="AdvertisingId";
	public static final String LIMITED_ADTRACKING="LimitedAdTracking";
	public static final String DEVICE_ID="DeviceId";
	private GooglePlayServiceHandler handler;
	private Boolean busy = false;
	private Context context=null;
	private String logTag=null;
	private HashMap<String, String>  advertisingInfo = new HashMap<String, String>();

	
	public GooglePlayServicesTask(GooglePlayServiceHandler _playServiceHandler, Context _context, String _logTag)
	{
		handler = _playServiceHandler;
		context = _context;
		logTag = _logTag;
	}
	
	protected String doInBackground(String... params)
	{
		busy = true;
		advertisingInfo = fetchAdvertisingInfo(context);
		// The String result is always null; the map travels through the advertisingInfo field
		// instead.
		return null;
	}
	
	protected void onPostExecute(String r)
	{
		deliverResult(r);
	}
	protected void deliverResult(String r)
	{
		synchronized (busy) {
			busy = false;
			if(handler != null)
			{
				// advertisingInfo can be null here, for example on API level 8 or below or when
				// both the advertising lookup and the Android ID lookup threw.
				handler.sendAdvertisingInfo(advertisingInfo, context, logTag);
			}
		}
	}
	
	@SuppressLint("UseValueOf")
	public static HashMap<String, String> fetchAdvertisingInfo(Context mContext)
	{
		AdvertisingIdClient.Info adInfo = null;
		
		HashMap<String, String> mapObj = null;
		// On API level 8 and below nothing is fetched and null is returned.
		if (Build.VERSION.SDK_INT > 8) {
			
			// Each exception below is logged as an error and leaves adInfo null, so control falls
			// through to the Android ID branch.
			try {
				// The advertising ID is requested only when Play services report SUCCESS; any
				// other status leaves adInfo null.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS){
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				}
				else{
					if (RFMLog.canLogInfo())
						RFMLog.i(LOG_TAG, "fetchadvertizingInfo", "GooglePlayServices is not Available");
				}
				
				
			} catch (IOException e) {
				if(RFMLog.canLogVerbose())
				{e.printStackTrace();}
				WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
				errorMap.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
				errorMap.put("error", e.getMessage());
				RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
			} catch (GooglePlayServicesNotAvailableException e) {
				if(RFMLog.canLogVerbose())
				{e.printStackTrace();}
				WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
				errorMap.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
				errorMap.put("error", e.getMessage());
				RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
			} catch (IllegalStateException e) {
				if(RFMLog.canLogVerbose())
				{e.printStackTrace();}
				WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
				errorMap.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
				errorMap.put("error", e.getMessage());
				RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
			} catch (GooglePlayServicesRepairableException e) {
				if(RFMLog.canLogVerbose())
				{e.printStackTrace();}
				WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
				errorMap.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
				errorMap.put("error", e.getMessage());
				RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
			}
			catch (Exception e) {
				if(RFMLog.canLogVerbose())
				{e.printStackTrace();}
				WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
				errorMap.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
				errorMap.put("error", e.getMessage());
				RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
			}

			if (adInfo != null) {
				String adid = adInfo.getId();
				Boolean isLAT = adInfo
				.isLimitAdTrackingEnabled();
				mapObj=new HashMap<String, String>();
				mapObj.put(ADVERTISING_ID,adid);
				// Stored as the text "true" or "false" because the map holds strings.
				mapObj.put(LIMITED_ADTRACKING,Boolean.toString(isLAT));
				if (RFMLog.canLogInfo()) {
					RFMLog.formatLog(LOG_TAG, "deviceInfo", mapObj, 3);
				}
			}
			else
			{
				try {
					// The value can be null when the setting is absent; if the lookup throws,
					// mapObj stays null and the method returns null.
					String deviceId = getDeviceId(mContext);
					if (RFMLog.canLogInfo()) {
						RFMLog.i(LOG_TAG, "deviceInfo",
								"Failed to obtain device info from GooglePlayServerice, using device Id"+ deviceId);
					}
					mapObj=new HashMap<String, String>();
					mapObj.put(DEVICE_ID, deviceId);
				} catch (Exception e) {
					if(RFMLog.canLogVerbose())
					{e.printStackTrace();}
					WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
					errorMap.put("desc", "Failed to device Id on device with Andorid version:" + Build.VERSION.SDK_INT);
					errorMap.put("error", e.getMessage());
					
					RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
				}
			}

		}

		return mapObj;
	}
	
	protected static String getDeviceId(Context context) {
		String device_id = null;
		device_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return device_id;
	}
	
	/**
	 * Detaches the handler without cancelling the background work.
	 */
	public void close()
	{
		synchronized (busy) {
			busy = false;
			handler = null;
			advertisingInfo = null;
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static GooglePlayServicesTask fetchAdvertisingInfoAsTask(GooglePlayServiceHandler playServiceHandler, Context context, String logTag)
	{
		GooglePlayServicesTask gpsTask = null;
		// Below API level 8 no task is created and the caller receives null.
		if(Build.VERSION.SDK_INT >= 8)
		{
			gpsTask = new GooglePlayServicesTask(playServiceHandler, context, logTag);
			try
			{
				if(Build.VERSION.SDK_INT >= 11)
				{
					// Sdk level above or equal to 11 executes parallely so careful
					// about Network calls
					gpsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					// Before API level 11 execute() is used, since executeOnExecutor is not
					// available there.
					gpsTask.execute();
				}
			}
			catch(Exception e)
			{
				// If starting the task throws, the error is logged and the task object is still
				// returned.
				if(RFMLog.canLogVerbose())
				{e.printStackTrace();}
				WeakHashMap<String, String> errorMap = new WeakHashMap<String, String>();
				errorMap.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:" + Build.VERSION.SDK_INT);
				errorMap.put("error", e.getMessage());
				RFMLog.formatLog(LOG_TAG, "error", errorMap, 1);
			}
		}
		return gpsTask;
	}

}
