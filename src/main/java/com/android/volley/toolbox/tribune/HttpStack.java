/*
 * Contract for executing a Volley request with extra headers, returning an Apache HttpResponse or
 * throwing on I/O or auth failure.
 */
package com.android.volley.toolbox.tribune;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
