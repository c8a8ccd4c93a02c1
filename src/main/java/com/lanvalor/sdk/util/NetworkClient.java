package com.lanvalor.sdk.util;

import android.os.Build;

import com.lanvalor.sdk.YMSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's HTTP client: the configuration, placement, template and tracking requests all go
 * through it. A request that fails or answers with a status other than 2xx gives null from fetch
 * and "invalid_resp" from request.
 */
public class NetworkClient {

    private static volatile boolean sslEnabled = true;

    /**
     * With SSL off, https URLs, including those the ad server hands out, are requested over
     * plain http.
     */
    public static void setSslEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    public static String getUserAgent() {
        return "YMSdk/" + YMSdk.getVersion() + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** GET; the body, or null on failure. */
    public static String fetch(String url) {
        return send(url, null, true);
    }

    /** GET; the body, or "invalid_resp" on failure. */
    public static String request(String url) {
        String response = send(url, null, true);
        return response != null ? response : "invalid_resp";
    }

    /** POST of the parameters as a form; the body, or "invalid_resp" on failure. */
    public static String request(String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            String response = send(url, form.toString(), true);
            return response != null ? response : "invalid_resp";
        } catch (Exception e) {
            YMLogger.e("NetworkClient", "Unable to encode request parameters", e);
            return "invalid_resp";
        }
    }

    /** GET of a tracker URL; the answer is not read beyond its status. */
    public static void sendTrackingRequest(String url, boolean followRedirects) {
        if (send(url, null, followRedirects) == null) {
            YMLogger.w("NetworkClient", "Tracking request failed - " + url);
        }
    }

    private static String send(String url, String form, boolean followRedirects) {
        if (url == null) {
            return null;
        }
        if (!sslEnabled && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", getUserAgent());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(followRedirects);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || (status >= 300 && followRedirects) || status >= 400) {
                YMLogger.w("NetworkClient", "Request to " + url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            YMLogger.e("NetworkClient", "Request to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
