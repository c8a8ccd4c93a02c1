package com.syrodex.network;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One HTTP exchange of the SDK: sends a request and returns the response body as text. A failure
 * (no connection, a status outside 2xx) throws.
 */
public abstract class RFMNetworkConnector {
	public enum HTTPMETHOD {
		GET, POST
	}

	/**
	 * GET puts params into the query, POST sends them as a form body.
	 */
	public abstract String getHttpResponseForURL(String url, HTTPMETHOD method, List<NameValuePair> params, String userAgent) throws Exception;

	/**
	 * Sends one parameter variable=value. With a null variable, value is the user agent and no
	 * parameter is sent.
	 */
	public abstract String getHttpResponseForURL(String url, HTTPMETHOD method, String variable, String value) throws Exception;

	public abstract void close();
}
