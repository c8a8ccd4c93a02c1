package com.ixrovex.authentication.subscription.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * A Volley request for a JSON object answer, as the account calls use it: with a JSON body it is a
 * POST, without one a GET; the six-argument form also takes the method and extra request headers.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    private final Map<String, String> mHeaders;

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, null, listener, errorListener);
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Map<String, String> headers,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }
}
