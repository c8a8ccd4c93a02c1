package com.android.volley.toolbox.tribune;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes the app's request queues: Volley's own queue (disk cache in the cache folder, started), over an
 * HttpURLConnection stack that reports where each response came from the way the platform does.
 */
public class Volley {
    /** The platform's response header that tells where a response came from ("NETWORK 304"). */
    public static final String RESPONSE_SOURCE = "X-Android-Response-Source";

    public static RequestQueue newRequestQueue(Context context) {
        return com.android.volley.toolbox.Volley.newRequestQueue(context, new SourceReportingStack());
    }

    /**
     * Android's HttpURLConnection adds the response-source header to every response and callers read
     * it (a conditional request's 304); a JVM's connection doesn't, so this stack adds it.
     */
    static class SourceReportingStack extends HurlStack {
        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            HttpResponse response = super.executeRequest(request, additionalHeaders);
            for (Header header : response.getHeaders()) {
                if (RESPONSE_SOURCE.equalsIgnoreCase(header.getName())) {
                    return response;
                }
            }
            List<Header> headers = new ArrayList<Header>(response.getHeaders());
            headers.add(new Header(RESPONSE_SOURCE, "NETWORK " + response.getStatusCode()));
            return new HttpResponse(response.getStatusCode(), headers, response.getContentLength(),
                    response.getContent());
        }
    }
}
