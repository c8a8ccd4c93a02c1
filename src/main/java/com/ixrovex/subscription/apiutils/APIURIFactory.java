/*
 * Builds every endpoint URL by formatting string resources: SSOR calls use market_api_base and DSS
 * calls use dss_market_api_base. The signed SSOR methods first compute a partner key with
 * HttpClientHelper.md5Hash over the raw server time and product_phrase. They then URL-encode the
 * server time and user values, so the hash is taken on the unencoded time. Any exception in that
 * block is swallowed, leaving partnerKey empty or the later values unencoded, and the URL is still
 * built. Positional arguments must match the placeholders of each resource.
 */
package com.ixrovex.subscription.apiutils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.authentication.R;
import com.ixrovex.authentication.subscription.util.HttpClientHelper;

import java.net.URLEncoder;
import java.util.Locale;

public final class APIURIFactory
{


    public static String getSSORServerTimeURL(Context ctxt)
    {

        // The resource is formatted twice, once for the verbose log and once for the return value,
        // and both give the same string.
        Log.v("APIURIFactory", "serverTime: " + ctxt.getString(R.string.ssor_getservertime, getSSORMarketBase(ctxt)));
        return ctxt.getString(R.string.ssor_getservertime, getSSORMarketBase(ctxt));
    }

    public static String getAuthenticateURL(Context ctxt)
    {

        // single sign on
        return ctxt.getString(R.string.api_auth, getSSORMarketBase(ctxt));
    }

    public static String getFindConsumerURL(Context ctxt, String serverTime, String email)
    {

        String partnerKey = "";

        try
        {
            // Hashing must come before encoding, because the key covers the server time exactly as
            // given, not its encoded form.
            partnerKey = HttpClientHelper.md5Hash(serverTime, ctxt.getString(R.string.product_phrase));

            // make sure dates are url encoded
            serverTime = URLEncoder.encode(serverTime, "UTF-8");
            // URLEncoder.encode throws NullPointerException for a null email; the catch below
            // swallows it and email stays null.
            email = URLEncoder.encode(email, "UTF-8");
        }
        catch (Exception e)
        {
        }

        String url = ctxt.getString(R.string.api_find, getSSORMarketBase(ctxt), partnerKey, ctxt.getString(R.string.product_code), serverTime, email);
        return url;
    }

    public static String getUpdateConsumerURL(Context ctxt, String serverTime, String encryptedUUID, String email)
    {

        String partnerKey = "";

        try
        {
            partnerKey = HttpClientHelper.md5Hash(serverTime, ctxt.getString(R.string.product_phrase));

            // make sure dates are url encoded
            serverTime = URLEncoder.encode(serverTime, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        }
        catch (Exception e)
        {
        }

        // This is computed after encoding, so an empty email, or a null one left by a swallowed
        // exception, sends "n"; any other address sends "y".
        String sendEmailFlag = TextUtils.isEmpty(email) ? "n" : "y";

        // encryptedUUID is inserted as given, without encoding.
        String url = ctxt.getString(R.string.api_update, getSSORMarketBase(ctxt), partnerKey, ctxt.getString(R.string.product_code), serverTime, encryptedUUID, email, sendEmailFlag);

        return url;
    }

    public static String getFindConsumerByEncryptedMasterIdURL(Context ctxt, String serverTime, String encryptedMasterId)
    {
        String partnerKey = "";

        try
        {
            partnerKey = HttpClientHelper.md5Hash(serverTime, ctxt.getString(R.string.product_phrase));

            // make sure dates are url encoded
            serverTime = URLEncoder.encode(serverTime, "UTF-8");
        }
        catch (Exception e)
        {
        }

        // The argument order differs from the other builders: the encrypted master id, left
        // unencoded, comes before the partner key.
        String url = ctxt.getString(R.string.api_find_consumer, getSSORMarketBase(ctxt), encryptedMasterId, partnerKey, ctxt.getString(R.string.product_code), serverTime);


        return url;
    }


    public static String getSSOURL(Context ctxt, String serverTime, String providerId)
    {

        String partnerKey = "";

        try
        {
            partnerKey = HttpClientHelper.md5Hash(serverTime, ctxt.getString(R.string.product_phrase));

            // make sure dates are url encoded
            serverTime = URLEncoder.encode(serverTime, "UTF-8");

        }
        catch (Exception e)
        {
        }

        // The base is read from market_api_base directly, which is the same value
        // getSSORMarketBase returns. providerId is inserted unencoded, followed by the callback
        // URL from getSSOCallback.
        String url = ctxt.getString(R.string.api_sso, ctxt.getString(R.string.market_api_base), ctxt.getString(R.string.product_code), serverTime, partnerKey, providerId, getSSOCallback(ctxt));

        return url;
    }

    public static String getSSORConsumerImportURL(Context ctxt, String serverTime, String username, String password)
    {

        String partnerKey = "";


        try
        {
            partnerKey = HttpClientHelper.md5Hash(serverTime, ctxt.getString(R.string.product_phrase));

            // spaces in the date are replaced with %20
            serverTime = serverTime.replace(" ", "%20");
            // Unlike the server time, which only has its spaces replaced, the username goes
            // through full form encoding. A failure here is printed rather than silently dropped.
            username = URLEncoder.encode(username, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        // The password goes only in the request body (SSORCallHelper.generateImportParams), not in the URL.
        String url = ctxt.getString(R.string.api_import, getSSORMarketBase(ctxt), partnerKey, ctxt.getString(R.string.product_code), serverTime, username);

        return url;
    }

    public static String getSSORForgotPasswordURL(Context ctxt, String serverTime)
    {

        String partnerKey = "";
        try
        {
            partnerKey = HttpClientHelper.md5Hash(serverTime, ctxt.getString(R.string.product_phrase));

            // made sure dates are url encoded
            serverTime = URLEncoder.encode(serverTime, "UTF-8");
        }
        catch (Exception e)
        {
        }

        // Here the product code comes before the partner key, the reverse of the find and update
        // builders.
        String url = ctxt.getString(R.string.api_forgot_password, getSSORMarketBase(ctxt), ctxt.getString(R.string.product_code), partnerKey, serverTime);
        return url;
    }


    // subscription url methods

    public static String getDSSRulesURL(Context ctxt)
    {

        // DSS URLs carry no partner key or server time; they combine the DSS base with product,
        // market or zip code resources.
        return ctxt.getString(R.string.dss_rules, getDSSMarketBase(ctxt), ctxt.getString(R.string.dss_product));
    }

    public static String getDSSSubscriptionURL(Context ctxt, String encryptedMasterId)
    {

        // The encrypted master id is inserted without encoding.
        return ctxt.getString(R.string.dss_subscription, getDSSMarketBase(ctxt), ctxt.getString(R.string.dss_market_code), encryptedMasterId);
    }

    public static String getDSSSubscriptionOffersURL(Context ctxt)
    {

        return ctxt.getString(R.string.dss_subscription_offers, getDSSMarketBase(ctxt), ctxt.getString(R.string.dss_product), ctxt.getString(R.string.dss_zip_code));
    }

    public static String getDSSCreateSubscriptionURL(Context ctxt)
    {

        return ctxt.getString(R.string.dss_subscription_create_update, getDSSMarketBase(ctxt), ctxt.getString(R.string.dss_market_code));
    }

    // utility methods

    private static String getSSORMarketBase(Context ctxt)
    {

        return ctxt.getString(R.string.market_api_base);
    }

    private static String getDSSMarketBase(Context ctxt)
    {
        return ctxt.getString(R.string.dss_market_api_base);
    }

    private static String getSSOCallback(Context ctxt)
    {

        // The SSO callback is the api_sso_callback template filled with base_url.
        return ctxt.getString(R.string.api_sso_callback, ctxt.getString(R.string.base_url));
    }

    public static String getResetPasswordLandingPage(Context ctxt)
    {
        return "www." + ctxt.getString(R.string.base_url).toLowerCase(Locale.getDefault());
    }

}
