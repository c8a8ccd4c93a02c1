/*
 * Performs one blocking HTTP request per call through HttpURLConnection and returns the body
 * decoded as UTF-8. Parameters are form-encoded once: GET appends them to the URL, POST writes
 * them as the request body. A status outside 200 to 299 throws an IOException before any body is
 * read. The connection last opened is kept in a field so that close can disconnect it, so one
 * instance tracks one exchange at a time.
 */
package com.syrodex.network;

import com.syrodex.sdk.RFMConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * RFMNetworkConnector over HttpURLConnection, with the SDK's 30 second timeouts. Cookies follow the
 * process-wide java.net.CookieHandler that the callers install.
 */
public class RFMUrlConnection extends RFMNetworkConnector {
	private final String userAgent;
	/**
	 * Set by each request and cleared by close; a second request on the same instance replaces it.
	 */
	private HttpURLConnection connection;

	public RFMUrlConnection(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public String getHttpResponseForURL(String url, HTTPMETHOD method, List<NameValuePair> params, String agent) throws Exception {
		String query = encode(params);
		boolean post = method == HTTPMETHOD.POST;
		if (!post && query.length() > 0) {
			// Adds ? or & depending on whether the URL already has a query: a.com/x?y=1 with k=v
			// becomes a.com/x?y=1&k=v.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(RFMConstants.HTTPREQUEST_TIMEOUT);
		connection.setReadTimeout(RFMConstants.HTTPREQUEST_TIMEOUT);
		// The per-call agent wins over the one given to the constructor; when both are null no
		// User-Agent header is set.
		String ua = agent != null ? agent : userAgent;
		if (ua != null) {
			connection.setRequestProperty("User-Agent", ua);
		}
		if (post) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// getResponseCode sends the request if it has not gone yet, and a non-2xx status never
		// reaches the body read.
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			throw new IOException("HTTP " + status + " from " + url);
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	@Override
	public String getHttpResponseForURL(String url, HTTPMETHOD method, String variable, String value) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		if (variable == null) {
			return getHttpResponseForURL(url, method, params, value);
		}
		params.add(new BasicNameValuePair(variable, value));
		return getHttpResponseForURL(url, method, params, null);
	}

	@Override
	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Pairs with a null value are left out entirely rather than sent empty; a=b
				// followed by c=d encodes to a=b&c=d.
				if (pair.getValue() != null) {
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
							.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return query.toString();
	}
}
