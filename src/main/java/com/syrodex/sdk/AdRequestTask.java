/*
 * Runs one ad request as an AsyncTask. doInBackground calls requestAd, which expects params[0] to
 * be the encoded request URL String and params[1] a mutable List<NameValuePair>. requestAd adds
 * advertising-ID parameters, or a udid fallback, to that list, POSTs it and returns the body.
 * onPostExecute then passes the body, taskId and errorMessage to the AdResponseHandler through
 * deliverResponse. deliverResponse and close both clear active and responseHandler, so the handler
 * is called at most once and never after close.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMLog;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public class AdRequestTask extends AsyncTask<Object, Integer, String> {
    private RFMNetworkConnector connection = null;
    private AdResponseHandler responseHandler;
    /**
     * Set true when requestAd starts; deliverResponse only reports while it is true and then
     * resets it.
     */
    private Boolean active = false;
    /**
     * Left null on success; set to the exception's localized message on a network failure, or to
     * INVALID_REQUEST when the URL is null or empty.
     */
    String errorMessage = null;
    private String userAgent;
    private long taskId;
    private WeakReference<Context> contextRef;

    public AdRequestTask(AdResponseHandler aResponseHandler, String aUserAgent, WeakReference<Context> aContext, long aTaskId) {
        responseHandler = aResponseHandler;
        userAgent = aUserAgent;
        contextRef = aContext;
        taskId = aTaskId;
    }

    @Override
    protected String doInBackground(Object... params) {
        return this.requestAd(params);
    }

    @Override
    protected void onPostExecute(String result) {
        this.deliverResponse(result);
    }

    protected String requestAd(Object... params) {
        // Stays empty for an invalid request and becomes null after a network failure, so the two
        // outcomes differ in both result and errorMessage.
        String result = "";
        active = true;

        // This installs a process-wide default CookieHandler only when none is installed yet,
        // keeping whatever handler was installed before.
        if (CookieHandler.getDefault() == null) {
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
        }
        // Binds the shared cookie store into the shared HTTP context under COOKIE_STORE before the
        // request is built.
        CookieStore cookieStore = RFMPvtUtils.getCookieStoreInstance();
        HttpContext localContext = RFMPvtUtils.getHttpContextInstance();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String adRequest = (String) params[0];

        if (adRequest != null && adRequest.length() != 0) {
            // Get the RequestParams passed
            @SuppressWarnings("unchecked")
            List<NameValuePair> requestParams = (List<NameValuePair>) params[1];

            connection = null;
            List<NameValuePair> tmpRequestParams = null;

            try {
                // On success the advertising parameters are appended to the caller's own list
                // object, not to a copy.
                tmpRequestParams = RFMAdRequest.getAdvertisingInfoAsParams(GooglePlayServicesTask.fetchAdvertisingInfo(contextRef.get()));
                if (tmpRequestParams != null && tmpRequestParams.size() > 0) {
                    requestParams.addAll(tmpRequestParams);
                    if (RFMLog.canLogDebug()) {
                        RFMLog.d("AdRequestTask", "adRequestStatus", "Advertizing Info will be sent with Ad request");
                    }
                }
            } catch (Exception e) {
                RFMLog.e("AdRequestTask", "error", "Error while trying to get google advertisizing info," + e.getMessage());
            }

            try {
                // Also reached when the lookup above threw, because tmpRequestParams then stays
                // null; in both cases the device id is sent as udid instead.
                if (tmpRequestParams == null || tmpRequestParams.size() == 0) {
                    if (RFMLog.canLogInfo()) {
                        RFMLog.i("AdRequestTask", "googleplayservices", "Google Advertizing Id not found, adding Device Id to AdRequest");
                    }

                    String deviceId = RFMPvtUtils.fetchDeviceId(contextRef.get());
                    requestParams.add(new BasicNameValuePair("udid", deviceId));
                }
            } catch (Exception e) {
                RFMLog.e("AdRequestTask", "error", "Error occurred while trying to get deviceId info, " + e.getMessage() + e.getCause());
            }

            try {

                // A fresh connection is made per request; the finally block closes it on success
                // and on failure and clears the field.
                connection = new RFMUrlConnection(userAgent);
                String requestUrl = RFMPvtUtils.decodeUrl(adRequest);
                result = connection.getHttpResponseForURL(requestUrl, RFMNetworkConnector.HTTPMETHOD.POST, requestParams, userAgent);

            } catch (Exception exception) {
                if (RFMLog.canLogVerbose()) {
                    exception.printStackTrace();
                }

                RFMLog.e("AdRequestTask", "error", "Failed to request ad, could not establish network connection: " + exception.getMessage());

                errorMessage = exception.getLocalizedMessage();

                result = null;
            } finally {
                if (connection != null) {
                    connection.close();
                }
                connection = null;
            }
        } else {
            errorMessage = "INVALID_REQUEST";
        }

        return result;
    }

    /**
     * Runs on the main thread from onPostExecute; clearing responseHandler and active afterwards
     * makes any later call a no-op.
     */
    protected void deliverResponse(String result) {
        if (active) {
            if (responseHandler != null) {
                responseHandler.processAdResponse(result, taskId, this.errorMessage);
            } else {
                if (RFMLog.canLogDebug()) {
                    RFMLog.d("AdRequestTask", "adRequest", "Failed to read response from RFM Server");
                }
            }

            responseHandler = null;
            active = false;
        }
    }

    /**
     * cancel(false) lets a running doInBackground finish, but AsyncTask then skips onPostExecute
     * for the cancelled task; clearing responseHandler also blocks delivery.
     */
    public void close() {
        synchronized (active) {
            active = false;
            responseHandler = null;
            try {
                if (!isCancelled()) {
                    cancel(false);
                }
            } catch (Exception e) {
                RFMLog.e("AdRequestTask", "error", "Failed to clean up Ad request tasks");
            }
        }
    }

    public long getTaskId() {
        return this.taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getUserAgent() {
        return this.userAgent;
    }
}
