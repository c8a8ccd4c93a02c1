/*
 * Volley request that decodes the response body to a String and hands it to a listener. The body
 * is decoded with the charset parsed from the response headers, and cache metadata from the same
 * headers goes into the Response; deliverResponse then casts that result and passes it to the
 * listener given at construction.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class TextRequest
extends Request {
    private final Response.Listener listener;

    public TextRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public TextRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET.
        this(0, url, listener, errorListener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }
        catch (UnsupportedEncodingException e) {
            // fall back to the platform charset
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // The delivered value is the String built in parseNetworkResponse, so the cast matches.
        this.deliverResponse((String) response);
    }

    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }
}
