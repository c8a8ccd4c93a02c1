package com.cyvarix.next.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Utility class that wraps all of our HTTP connection.
 */
public class HttpUtility {

	/**
	 * One static buffer is shared by all downloads. copyStream is synchronized, so body copies run
	 * one at a time.
	 */
	static final int buffer_size = 1024;
	static byte[] bytes = new byte[buffer_size];

	private static synchronized void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			int count=0;
			// Copies to end of stream. An exception stops the copy and is rethrown wrapped in an
			// IOException.
			while ((count = is.read(bytes, 0, buffer_size)) != -1) {

				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Special method for working with JSON feeds. This method will decompress
	 * and sets the Accept header so that the server returns JSON.
	 * 
	 * @param url
	 *            - url to download content from if headers are null, feed will
	 *            be downloaded with Accept-Encoding as gzip and if response is
	 *            gzipped it will be decoded.
	 * @return String representing downloaded JSON or null if error or if the
	 *         response was not 200/OK
	 * @throws IOException
	 */
	public static String downloadJSONFeed(String url, HashMap<String, String> headers
			) throws IOException {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        // Accept is always overwritten, and a caller's map is changed in place.
        headers.put("Accept", "application/json");

		return downloadFeed(url, headers);
	}

	/**
	 * Method for downloading a feed from REST service.
	 * 
	 * @param url
	 *            - url to download content from
	 * @param headers
	 *            - request headers to send
	 * @return String representing downloaded
	 * @throws IOException
	 */
	public static String downloadFeed(String url, HashMap<String, String> headers) throws IOException {
		// A retry count of 0 marks the first attempt.
		return downloadFeed(url, headers, 0);
	}

	/**
	 * Method for downloading a feed from REST service.
	 * 
	 * @param url
	 *            url to download content from
	 * @param headers
	 *            request headers to send
	 * @param retryCount
	 *            number of attempts already made
	 * @return String representing downloaded
	 * @throws IOException
	 */
	public static String downloadFeed(String url, HashMap<String, String> headers, int retryCount) throws IOException {
		// headers must be non-null. On a 200 the body is returned. A status of 500 or more is
		// retried up to RETRY_ATTEMPTS times, about 1 s apart, for 4 requests at most. Any other
		// status returns null.
		String content = null;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url);
		// Gzip is always requested. The body is unzipped only when Content-Encoding says gzip.
		httpget.addHeader("Accept-Encoding", "gzip");

		Set<String> headerKeys = headers.keySet();
		for (String key : headerKeys) {
			String value = headers.get(key);
			httpget.addHeader(key, value);
		}

		// Network failures and timeouts throw IOException here and are not retried.
		try {
			HttpResponse rs = httpclient.execute(httpget);
			StatusLine status = rs.getStatusLine();
			int statusCode = status.getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				InputStream is = null;
				HttpEntity entity = rs.getEntity();
				is = entity.getContent();
				Header contentEncoding = rs.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}

				ByteArrayOutputStream oas = new ByteArrayOutputStream();
				copyStream(is, oas);
				is.close();
				// Decoded as UTF-8 whatever charset the response declares.
				content = new String(oas.toByteArray(), "UTF-8");
				try {
					oas.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (statusCode >= 500 && retryCount < RETRY_ATTEMPTS) {
				httpclient.getConnectionManager().shutdown();
				// this is a server error and we can't control that
				// the best we can do is try again in about 1 sec and see if the
				// server self corrected
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// retry right away
				}
				// Each retry builds a new client. Recursion depth is bounded by RETRY_ATTEMPTS.
				content = downloadFeed(url, headers, retryCount + 1);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return content;
	}

	/**
	 * how many times do we try again if the server responds with code >= 500
	 */
	private static final int RETRY_ATTEMPTS = 3;

}
