package com.syrodex.util;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Answers a page's calls to the RFM JS SDK. A request to the host "rfm_js.rfm.rubiconproject.com"
 * never goes out: the last segment of its path names the command (getDeviceInfo), its query holds
 * the parameters, among them "callback", the page's function that gets the answer.
 */
public class RFMJSSDKBridge {

	public interface RFMJSCommandHandler {
		/**
		 * Starts fetching the device info; the answer goes to the page through getDeviceInfoScript.
		 */
		boolean processGetDeviceInfo(HashMap<String, String> params);
	}

	private final RFMJSCommandHandler commandHandler;
	private String deviceInfoCallback;

	public RFMJSSDKBridge(RFMJSCommandHandler handler) {
		commandHandler = handler;
	}

	/**
	 * True for a request to the bridge's host; an address elsewhere that only names it is not one.
	 */
	public static boolean isRFMJSRequest(String url) {
		return url != null && "rfm_js.rfm.rubiconproject.com".equals(Uri.parse(url).getHost());
	}

	/**
	 * Runs the command of an intercepted request; false for a command it does not know.
	 */
	public boolean processRFMJSRequest(String url) {
		Uri uri = Uri.parse(url);
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			params.put(name, uri.getQueryParameter(name));
		}
		if ("getDeviceInfo".equals(uri.getLastPathSegment())) {
			deviceInfoCallback = params.get("callback");
			return commandHandler.processGetDeviceInfo(params);
		}
		return false;
	}

	/**
	 * The empty script that the intercepted request gets instead of a network answer.
	 */
	public static WebResourceResponse getWebResourceResponseForRFMJS(String url) {
		return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(new byte[0]));
	}

	/**
	 * A javascript: URL that hands info as a JSON object to functionName, or, when that is empty,
	 * to the callback of the last getDeviceInfo request.
	 */
	public String getDeviceInfoScript(HashMap<String, String> info, String functionName) {
		String function = functionName != null && functionName.length() > 0 ? functionName : deviceInfoCallback;
		JSONObject json = new JSONObject(info != null ? info : new HashMap<String, String>());
		return "javascript:" + function + "(" + json + ");";
	}
}
