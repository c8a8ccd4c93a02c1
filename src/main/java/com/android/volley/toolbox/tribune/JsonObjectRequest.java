package com.android.volley.toolbox.tribune;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A request that sends an optional JSON object and hands on the response body parsed as a JSON object
 * (Volley's).
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
