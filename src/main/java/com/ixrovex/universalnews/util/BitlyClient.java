/*
 * Builds a Bitly API request URL from a string resource, the action name, an access token and the
 * long URL, then sends it as a Volley GET with a JSON listener. The URL lives in one static
 * StringBuilder that each Builder constructor replaces. So withDomain and build must run on a
 * builder before another Builder is created. No error listener is passed, so failures are not
 * reported to the caller.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;

import com.RedEye_CTA.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.tribune.JsonObjectRequest;
import com.ensighten.Ensighten;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BitlyClient {
    private static final String ACCESS_TOKEN = "YOUR_BITLY_ACCESS_TOKEN";

    public static final String ACTION_SHORTEN = "shorten";

    public static final String SHORT_DOMAIN_1 = "bit.ly";
    public static final String SHORT_DOMAIN_2 = "j.mp";
    public static final String SHORT_DOMAIN_3 = "bitly.com";

    private static StringBuilder bitlyUrl;

    public static class Builder {
        private Context context;
        private String action;
        private String domain;
        private String longUrl;
        /**
         * @param action One of ACTION_*
         */
        public Builder(Context context, String action, String longUrl) {
           this.context  = context;

           bitlyUrl = new StringBuilder();
           bitlyUrl.append(context.getString(R.string.bitly_url));
           bitlyUrl.append(action);
           bitlyUrl.append("?");
           bitlyUrl.append("access_token=" + ACCESS_TOKEN);
           bitlyUrl.append("&longUrl="+normalizeLongUrl(longUrl));
        }

        private String normalizeLongUrl(String longUrl) {
            Ensighten.evaluateEvent(this, "normalizeLongUrl", new Object[]{longUrl});

            String longUrlNormalized = "";

            try {
                int lastSlashIndex = longUrl.lastIndexOf("/");
                String longUrlBaseDomainPart = longUrl.substring(0, lastSlashIndex).trim();
                String longUrlEncodedPart = URLEncoder.encode(longUrl.substring(lastSlashIndex+1), "UTF-8");
                longUrlNormalized = longUrlBaseDomainPart + "/" + longUrlEncodedPart;

            } catch(UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            return longUrlNormalized;
        }

        public Builder withDomain(String bitlyDomain) {
            Ensighten.evaluateEvent(this, "withDomain", new Object[]{bitlyDomain});

            // Appends to the shared URL, so a second call adds a second domain parameter.
            bitlyUrl.append("&domain="+bitlyDomain);
            return this;
        }

        /**
         * Sends the URL as it stands now; later appends or a new Builder do not change an already
         * queued request.
         */
        public void build(Response.Listener<JSONObject> responseListener) {
            Ensighten.evaluateEvent(this, "build", new Object[]{responseListener});

            VolleySingleton.getInstance(context).getRequestQueue().add(
                    new JsonObjectRequest(Request.Method.GET, bitlyUrl.toString(),
                            null, responseListener, null));
        }

    }
}
