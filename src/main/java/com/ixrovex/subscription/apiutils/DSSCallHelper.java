/*
 * Issues Volley requests to the DSS subscription service and reports each result through a
 * RequestCompletionListener together with the caller's requestId. Subscription and offers JSON is
 * parsed with Gson, product rules are parsed and typed, and subscription creation posts form
 * parameters. Offers and rules use conditional GETs: getDSSHeaders sends the stored Last-Modified
 * and ETag. Volley runs parseNetworkResponse before onResponse; it saves the new values and flags
 * a 304 through a per-request AtomicBoolean, so onResponse reads the copy cached in default
 * SharedPreferences under "offers" or "rules".
 */
package com.ixrovex.subscription.apiutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrovex.authentication.subscription.models.ProductRules;
import com.ixrovex.authentication.subscription.models.Rule;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.authentication.subscription.models.SubscriptionOffers;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DSSCallHelper
{
    // headers
    public static String ETAG = "ETag";
    /**
     * Its value is searched for "304" in parseNetworkResponse to tell a not-modified reply from a
     * fresh one.
     */
    public static String RESPONSE_CODE = "X-Android-Response-Source";
    public static String SERVER_LAST_MODIFIED = "Last-Modified";

    /**
     * Preference keys holding the validators for product rules. Offers use a separate pair, so one
     * resource's validators never overwrite the other's.
     */
    public static String PREF_RULES_LAST_MODIFIED = "pref_rules_last_modified";
    public static String PREF_RULES_ETAG = "pref_rules_etag";

    public static String PREF_OFFERS_LAST_MODIFIED = "pref_offers_last_modified";
    public static String PREF_OFFERS_ETAG = "pref_offers_etag";

    /**
     * Package-private and empty; every member is static.
     */
    DSSCallHelper()
    {
    }

    /**
     * On success the payload is a Subscription. On a Volley or parse error it is the error
     * message, which may be null.
     */
    public static void fetchSubscription(final Context context, final int requestId, String encryptedMasterId, final RequestCompletionListener listener)
    {
        // A null or empty id fails at once with a null payload and queues no request.
        if(TextUtils.isEmpty(encryptedMasterId))
        {
            listener.onComplete(false, requestId, null);
        }
        else
        {
            String url = APIURIFactory.getDSSSubscriptionURL(context, encryptedMasterId);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {

                    try
                    {
                        final Gson gson = new Gson();
                        // A body Gson cannot parse lands in the catch and is reported as a failure
                        // with the parser's message.
                        final Subscription subscription = gson.fromJson(response, Subscription.class);
                        listener.onComplete(true, requestId, subscription);
                    }
                    catch (final JsonParseException jpe)
                    {
                        listener.onComplete(false, requestId, jpe.getMessage());
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                    // Error responses, including a timeout after the retry, end here with the
                    // VolleyError's message.
                    listener.onComplete(false, requestId, error.getMessage());
                }
            });
            // The first attempt gets 30000 ms and one retry is allowed. Volley grows the timeout
            // by timeout × 1.0, so the retry waits 60000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            VolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
        }

    }

    /**
     * Reports a SubscriptionOffers on success and a message string on failure, so the payload type
     * depends on the success flag.
     */
    public static void fetchOffers(final Context context, final int requestId, final RequestCompletionListener listener)
    {
        final String url = APIURIFactory.getDSSSubscriptionOffersURL(context);
        // The flag is created per call so concurrent fetches do not share it. It is atomic because
        // it is written on Volley's network thread and read on the delivery thread.
        final AtomicBoolean unChanged = new AtomicBoolean();
        unChanged.set(false);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    SubscriptionOffers offers = null;

                    // If nothing is cached, the empty default makes Gson return null, which is
                    // reported below as "Offers temporarily unavailable".
                    if (unChanged.get())
                    {
                        // 304: use the cached offers
                        String jsonRules = PreferenceManager.getDefaultSharedPreferences(context).getString("offers", "");
                        offers = new Gson().fromJson(jsonRules, SubscriptionOffers.class);
                    }
                    else
                    {
                        // An empty body also parses to null and so ends as the same failure.
                        offers = new Gson().fromJson(response, SubscriptionOffers.class);

                        // Only a full body is cached, and commit writes synchronously before the
                        // listener runs, so a later 304 can find it.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("offers", response).commit();
                    }

                    if (listener != null)
                    {
                        if (offers == null)
                        {
                            // A null result from either branch is reported as a failure rather
                            // than thrown.
                            listener.onComplete(false, requestId, "Offers temporarily unavailable");
                        }
                        else
                        {
                            listener.onComplete(true, requestId, offers);
                        }
                    }

                }
                catch (final JsonParseException jpe)
                {
                    if (listener != null)
                    {
                        listener.onComplete(false, requestId, jpe.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                listener.onComplete(false, requestId, error.getMessage());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {

                // Offers use their own validator keys, so a 304 here refers only to the cached
                // "offers" JSON.
                return getDSSHeaders(context, PREF_OFFERS_LAST_MODIFIED, PREF_OFFERS_ETAG);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {

                // Save the Last-Modified and ETag
                Map<String, String> headers = response.headers;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                // A missing header yields null, and putString with null removes the key, so the
                // next request sends an empty validator.
                editor.putString(PREF_OFFERS_LAST_MODIFIED, headers.get(SERVER_LAST_MODIFIED));
                editor.putString(PREF_OFFERS_ETAG, headers.get(ETAG));
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once.
                editor.apply();

                if (headers.get(RESPONSE_CODE).contains("304"))
                {
                    unChanged.set(true);
                    // The body is replaced with an empty array so super.parseNetworkResponse gets
                    // no content. The status code, headers and notModified are kept.
                    response = new NetworkResponse(response.statusCode, new byte[]{}, response.headers, response.notModified);


                }

                // Volley delivers this result to onResponse afterwards, which is why unChanged is
                // already set there.
                return super.parseNetworkResponse(response);
            }
        };

        VolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    /**
     * On success the payload is the typed ProductRules, which is also cached; failures carry a
     * message string.
     */
    public static void fetchProductRules(final Context context, final int requestId, final RequestCompletionListener listener)
    {

        final String url = APIURIFactory.getDSSRulesURL(context);
        final AtomicBoolean unChanged = new AtomicBoolean();
        unChanged.set(false);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {

                    ProductRules productRules = null;

                    if (unChanged.get())
                    {
                        // 304: use the cached rules
                        String jsonRules = PreferenceManager.getDefaultSharedPreferences(context).getString("rules", "");
                        // Same cache fallback as offers, but the rules cache holds the typed,
                        // re-serialized form rather than the raw body.
                        productRules = new Gson().fromJson(jsonRules, ProductRules.class);
                    }
                    else
                    {
                        productRules = new Gson().fromJson(response, ProductRules.class);
                    }
                    if (productRules == null)
                    {
                        // an empty body, or a 304 with no cached rules
                        throw new JsonParseException("No product rules");
                    }
                    // set type for rules
                    ArrayList<Rule> rules = productRules.getRules();
                    // Matching is case-insensitive, so "Premium" becomes PREMIUM. A type other
                    // than free, register or premium leaves its rule type untouched.
                    for (Rule rule : rules)
                    {
                        if (rule.getType().equalsIgnoreCase("free"))
                        {
                            rule.setRuleType(Rule.Type.FREE);
                        }
                        else if (rule.getType().equalsIgnoreCase("register"))
                        {
                            rule.setRuleType(Rule.Type.REGISTER);
                        }
                        else if (rule.getType().equalsIgnoreCase("premium"))
                        {
                            rule.setRuleType(Rule.Type.PREMIUM);
                        }
                    }
                    // save rules
                    String json = new Gson().toJson(productRules, ProductRules.class);
                    // commit is synchronous, so the cache is on disk before the listener is told.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("rules", json).commit();

                    if (listener != null)
                    {
                        listener.onComplete(true, requestId, productRules);
                    }

                }
                catch (final JsonParseException jpe)
                {
                    if (listener != null)
                    {
                        listener.onComplete(false, requestId, jpe.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (listener != null)
                {
                    listener.onComplete(false, requestId, error.getMessage());
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {

                // Rules read their own validator pair, independent of offers.
                return getDSSHeaders(context, PREF_RULES_LAST_MODIFIED, PREF_RULES_ETAG);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {

                // Save the Last-Modified and ETag
                Map<String, String> headers = response.headers;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                // As in the offers request, the validators are stored before the 304 check, so
                // they are updated even for a not-modified reply.
                editor.putString(PREF_RULES_LAST_MODIFIED, headers.get(SERVER_LAST_MODIFIED));
                editor.putString(PREF_RULES_ETAG, headers.get(ETAG));
                editor.apply();

                if (headers.get(RESPONSE_CODE).contains("304"))
                {
                    unChanged.set(true);
                    response = new NetworkResponse(response.statusCode, new byte[]{}, response.headers, response.notModified);


                }

                return super.parseNetworkResponse(response);
            }
        };

        VolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }


    /**
     * Create a subscription for user.
     *
     * @param context
     * @param encryptedMasterId
     * @param userEmail
     * @param receiptProductId  the product id of the subscription
     * @param receiptStore      the store string for subscription
     * @param receiptData       the receipt data of the purchase
     * @param firstName
     * @param lastName
     * @param phone
     * @param requestId
     * @param listener
     */
    public static void createSubscription(final Context context, final String encryptedMasterId, final String userEmail, final String receiptProductId, final String receiptStore,
                                          final String receiptData, final String firstName, final String lastName, final String phone, final int requestId,
                                          final RequestCompletionListener listener)
    {

        // Posts the purchase receipt and user details as form parameters. The response body is
        // never read, so any reply Volley delivers as a success is reported as success with a null
        // payload.
        final String url = APIURIFactory.getDSSCreateSubscriptionURL(context);

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    if (listener != null)
                    {
                        listener.onComplete(true, requestId, null);
                    }
                }
                catch (final JsonParseException jpe)
                {
                    if (listener != null)
                    {
                        listener.onComplete(false, requestId, jpe.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onComplete(false, requestId, error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley form-encodes this map into the POST body, with the encrypted master id
                // sent as ssor_id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ssor_id", encryptedMasterId);
                params.put("email", userEmail);
                params.put("receiptProductId", receiptProductId);
                params.put("receiptStore", receiptStore);
                params.put("firstName", firstName);
                params.put("lastName", lastName);
                params.put("phone", phone);
                params.put("receiptData", receiptData);

                return params;
            }
        };

        VolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }


    // utility methods

    private static Map<String, String> getDSSHeaders(Context context, String preferenceLastModifiedKey, String preferenceETagKey)
    {

        // Before any response has been stored, both validators default to empty strings, so the
        // first request sends empty If-Modified-Since and If-None-Match headers.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mLastModified = preferences.getString(preferenceLastModifiedKey, "");
        String mETag = preferences.getString(preferenceETagKey, "");

        Map<String, String> params = new HashMap<String, String>();
        if (params == null || params.equals(Collections.emptyMap()))
        {
            params = new HashMap<String, String>();
        }

        if (context != null)
        {
            //  User-Agent: app name/version name followed by the default http agent
            StringBuilder ua = new StringBuilder();
            // User-Agent takes the form label/versionName, followed by a space and the http.agent
            // system property. If the package lookup fails, the version is left out, giving label/
            // and then the agent.
            ua.append(context.getApplicationInfo().loadLabel(context.getPackageManager()));        // App Name
            ua.append("/");
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ua.append(pInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {

            }
            ua.append(" ");
            ua.append(System.getProperty("http.agent"));    // dalvik / linux / android

            params.put("User-Agent", ua.toString());
        }

        // Both conditional headers are always sent, even when empty.
        params.put("If-Modified-Since", mLastModified);
        params.put("If-None-Match", mETag);

        return params;
    }

}
