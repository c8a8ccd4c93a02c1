/*
 * Runs an HTTP GET in the background and returns the URL, the response body and any error message
 * to a TaskResponseHandler on the main thread. The first parameter is the URL and an optional
 * second one is a List of request parameters. fetchResponse sets errorMessage, and deliverResponse
 * reads it and then clears the handler, so a task reports at most once.
 */
package com.syrodex.util;

import android.os.AsyncTask;
import android.util.Log;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.RFMPvtUtils;

import java.util.ArrayList;
import java.util.List;

public class GenericAsyncTask extends AsyncTask<Object, Void, String> {

	private String url = null;
	private String errorMessage = null;
	private TaskResponseHandler responseHandler;
	private Boolean busy = false;
	private RFMUrlConnection connection = null;

	public GenericAsyncTask(TaskResponseHandler aResponseHandler) {
		responseHandler = aResponseHandler;
	}

	@Override
	protected String doInBackground(Object... params) {
		// invokes fetchResponse and passes in the object params
		return fetchResponse(params);
	}
	
	@Override
	protected void onPostExecute (String result){
	
		deliverResponse(result);
	}

	protected String fetchResponse(Object... params) {
		// Starts as an empty string, so a call without parameters or with an empty URL returns "",
		// while a request that throws returns null.
		String response = new String();

		if ((params != null) && (params.length != 0)) {
			this.url = (String) params[0];
			busy = true;

			List param = new ArrayList();
			// The list is used only when exactly two parameters are given and the second is
			// non-null; otherwise an empty list is sent.
			if(params.length == 2 && params[1] != null)
			{
				if (RFMLog.canLogVerbose())
				{
					Log.v("GenericAsyncTask","URL, "+ url + " Params length = "+params.length);
					Log.v("GenericAsyncTask"," Params Second param,"+ params[1]);
				}
				param =  (List)params[1];
			}

			if (url != null && url.length() != 0) {
				// decodes the url and fetches its response with the given params
				connection = null;
				try {
					connection = new RFMUrlConnection(null);
					// The URL is decoded before the request, and the decoded form is what
					// deliverResponse later reports.
					url = RFMPvtUtils.decodeUrl(url);
				    response = connection.getHttpResponseForURL(url, RFMNetworkConnector.HTTPMETHOD.GET, param, null);
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
					response = null;
				}finally
				{
					// The connection is closed whether or not the request threw, and the field is
					// cleared afterwards.
					if (connection != null) {
						connection.close();
						connection = null;
					}
				}

			} else {
				// if the url is null or the length of the url is zero returns a
				// certain error message
				errorMessage = "INVALID_REQUEST";
			}
		} 
		return response;
	}

	protected void deliverResponse(String response)
	{
		if(responseHandler  != null){
			responseHandler.sendAsyncTaskResponse(url, response, errorMessage);
		}
		else
		{
			if (RFMLog.canLogInfo()) {
				Log.i("GenericAsyncTask", "ResponseHandler in not available");
			}
		}
		// Cleared after use, so calling deliverResponse a second time only logs.
		responseHandler = null;
	}

	// clean up function to reset variables
	public void close() {
		synchronized (busy) {
			busy = false;
			responseHandler = null;
			errorMessage = null;
			
		}
	}
}
