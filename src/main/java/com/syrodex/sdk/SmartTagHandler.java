package com.syrodex.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.syrodex.util.GenericAsyncTask;
import com.syrodex.util.TaskResponseHandler;

import org.json.JSONObject;

/**
 * Follows a smart tag ("RevvSmartTag" creative): its creative code is the URL of the real
 * creative, which is fetched and handed on with its kind. VAST XML goes on as "vast2"/"xml",
 * JSON as "json" with the API its "rspApiType" names, anything else as HTML for the default API.
 */
public class SmartTagHandler implements TaskResponseHandler {
	private final SmartTagResponseHandler responseHandler;

	public SmartTagHandler(SmartTagResponseHandler handler) {
		responseHandler = handler;
	}

	public void processRevvSmartTag(AdResponse adResponse, Context context) {
		new GenericAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				RFMPvtUtils.decodeUrl(adResponse.getCreativeCode().toString()));
	}

	@Override
	public void sendAsyncTaskResponse(String url, String content, String errorMessage) {
		String code = content == null ? "" : content.trim();
		if (code.length() == 0) {
			responseHandler.processSmartTag(null, null, null);
		} else if (code.startsWith("<?xml") || code.startsWith("<VAST")) {
			responseHandler.processSmartTag(content, "vast2", RFMConstants.RFM_AD_CONTENT_CODE_TYPE_XML);
		} else if (code.startsWith("{")) {
			String api;
			try {
				api = new JSONObject(code).optString(RFMConstants.RFM_AD_CONTENT_CREATIVE_TYPE_KEY, null);
			} catch (Exception e) {
				api = null;
			}
			responseHandler.processSmartTag(content, api, RFMConstants.RFM_AD_CONTENT_CODE_TYPE_JSON);
		} else {
			responseHandler.processSmartTag(content, null, RFMConstants.RFM_AD_CONTENT_CODE_TYPE_HTML);
		}
	}
}
