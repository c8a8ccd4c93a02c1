package com.syrodex.util;

/**
 * Receives the result of a GenericAsyncTask: the url fetched, the body (null on failure) and the
 * error text.
 */
public interface TaskResponseHandler {
	public void sendAsyncTaskResponse(String url, String content, String errorMessage);
}
