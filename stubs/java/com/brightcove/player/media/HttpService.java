/*
 * Stand-in for the Brightcove player SDK (not served by any registry): GETs a JSON document over
 * HTTP, with the request headers given. An answer other than 2xx is an IOException.
 */
package com.brightcove.player.media;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

public class HttpService {

    public JSONObject doJSONGetRequest(URI uri) throws IOException, JSONException {
        return doJSONGetRequest(uri, Collections.<String, String>emptyMap());
    }

    public JSONObject doJSONGetRequest(URI uri, Map<String, String> headers) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + uri);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
