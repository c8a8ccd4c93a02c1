package com.android.volley.toolbox.tribune;

import com.android.volley.Response;

/**
 * A request whose response body is handed on as a String (Volley's, which decodes it by the
 * response's charset).
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {
    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
