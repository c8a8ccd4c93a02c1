/*
 * Shows a cart-abandonment ad in a WebView and reports back whether the viewer earned credit. The
 * static requestCartAbandonActivity asks the ad server whether an ad is scheduled. The activity
 * receives the ad JSON and a target id as intent extras, loads a bundled HTML page, and on the
 * first page load calls the page's openActivityFromWsAPI with the ad, the stored advertising id
 * and the hash resource. The page replies by navigating to CartAbandon:type:status URLs, which
 * MyWebViewClient intercepts to set mEarnedCredit or to close. dismiss finishes the activity and
 * sends a local broadcast with the target id and the credit flag.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAbandonActivity extends Activity {
    public static final int CART_ABANDON_REQUEST_CODE = 102;
    private String mCartAbandonAd;
    private Activity mActivity;
    /**
     * Only an engagement:onCredit callback from the page sets this; dismiss sends it as k_value 1
     * or 0.
     */
    private boolean mEarnedCredit = false;
    private String mCartAbandonTargetID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart_abandon);
        mActivity = this;
        // Either extra may be absent; jsString then passes a missing ad to the page as the string
        // "null".
        mCartAbandonAd = getIntent().getStringExtra("CartAbandonAd");
        mCartAbandonTargetID = getIntent().getStringExtra("k_target_id_cart_abandon");

        WebView webView = (WebView) findViewById(R.id.webviewAd);
        configureWebView(webView);
        webView.loadUrl("file:///android_asset/html/trueX.html");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; dismiss is still called so that the
        // result broadcast goes out.
        dismiss();
    }

    private void dismiss() {
        finish();
        Intent cartIntent = new Intent("k_cart_abandon");
        cartIntent.putExtra("k_target_id", mCartAbandonTargetID);
        cartIntent.putExtra("k_type", 2);
        // The broadcast stays inside the app through LocalBroadcastManager; k_type is always 2,
        // and k_value is 1 when credit was earned, otherwise 0.
        cartIntent.putExtra("k_value", mEarnedCredit ? 1 : 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(cartIntent);
    }

    private void configureWebView(WebView webView) {
        webView.setBackgroundColor(Color.WHITE);
        WebSettings settings = webView.getSettings();

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
    }

    public class MyWebViewClient extends WebViewClient {
        /**
         * onPageFinished can fire more than once for the same page, so this flag limits the
         * injected call to one per client.
         */
        private boolean calledScript = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isCartAbandonCallback = false;
            String components[] = url.split(":");
            if (components[0].equalsIgnoreCase("CartAbandon")) {
                isCartAbandonCallback = true;

                String objectType = components[1];
                String status = components[2];

                // Only activity:onClose and engagement:onCredit have an effect; other pairs are
                // consumed and ignored.
                if (objectType.equalsIgnoreCase("activity")) {
                    if (status.equalsIgnoreCase("onClose")) {
                        dismiss();
                    }
                } else if (objectType.equalsIgnoreCase("engagement")) {
                    if (status.equalsIgnoreCase("onCredit")) {
                        mEarnedCredit = true;
                    }
                }
            }

            return isCartAbandonCallback;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!calledScript) {
                calledScript = true;
                String advertisingID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(mActivity.getResources().getString(R.string.advertising_id_key), null);
                String script = String.format("javascript:openActivityFromWsAPI(%s, %s, %s)", jsString(mCartAbandonAd), jsString(advertisingID), jsString(getResources().getString(R.string.cart_abandon_hash)));
                view.loadUrl(script);
            }

        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * The listener must be non-null, because only the parse-failure path checks it. When no
     * advertising id is stored, the call fails at once and sends no request.
     */
    public static void requestCartAbandonActivity(final Activity activity, final AuthManager.CompletionListener listener) {
        String adID = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getResources().getString(R.string.advertising_id_key), null);
        if (adID == null) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Response Failed.");
        } else {
            // The URL resource is a format string that takes the advertising id first and the hash
            // second.
            String url = String.format(activity.getResources().getString(R.string.cart_abandon_ad_url), adID, activity.getResources().getString(R.string.cart_abandon_hash));
            VolleySingleton.getInstance(activity).getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // getString throws JSONException when "id" is missing, which ends
                                // in the catch as "Response Failed."; an empty id means no ad is
                                // scheduled. On success the whole response body is returned as the
                                // message.
                                String adID = json.getString("id");
                                if (adID == null || adID.isEmpty()) {
                                    listener.onCompletion(AuthManager.AuthResponse.Error, "No Ad Scheduled.");
                                } else {
                                    listener.onCompletion(AuthManager.AuthResponse.Success, response);
                                }

                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onCompletion(AuthManager.AuthResponse.Error,"Response Failed.");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    listener.onCompletion(AuthManager.AuthResponse.Error,"Response Failed.");
                }
            }));
        }
    }
}
