/*
 * Translates between social-login provider names and the backend's provider id strings, picks a
 * drawable for a provider id, and joins string arrays. Both lookups compare case-insensitively and
 * fall back to Google when nothing matches, so an unrecognised name or id never yields null.
 * getIconForProvider expects an id such as "5", not a name such as "Facebook".
 */
package com.ixrovex.authentication.subscription.util;

import android.text.TextUtils;

import com.ixrovex.authentication.R;

public class ResultsParseUtil
{

    public static final String PROVIDER_AOL = "Aol";
    public static final String PROVIDER_GOOGLE = "Google";
    public static final String PROVIDER_FACEBOOK = "Facebook";
    public static final String PROVIDER_MYSPACE = "Myspace";
    public static final String PROVIDER_TWITTER = "Twitter";
    public static final String PROVIDER_YAHOO = "Yahoo";

    public static final String PROVIDER_ID_AOL = "8";
    public static final String PROVIDER_ID_GOOGLE = "2";
    public static final String PROVIDER_ID_FACEBOOK = "5";
    public static final String PROVIDER_ID_MYSPACE = "4";
    public static final String PROVIDER_ID_TWITTER = "7";
    public static final String PROVIDER_ID_YAHOO = "3";


    /**
     * Return the backend provider id string for a given string description provider
     *
     * @param provider
     * @return provider id string (ex. Twitter -> "7")
     */
    public static String getProviderId(String provider)
    {
        // The chain tests AOL, Facebook, Google, Myspace, Twitter and Yahoo in that order, and the
        // first match wins: "YAHOO" gives "3", while "Bing" falls through to "2". A null provider
        // throws NullPointerException.
        return provider.equalsIgnoreCase(PROVIDER_AOL) ? PROVIDER_ID_AOL : provider.equalsIgnoreCase(PROVIDER_FACEBOOK) ? PROVIDER_ID_FACEBOOK : provider.equalsIgnoreCase(
                PROVIDER_GOOGLE) ? PROVIDER_ID_GOOGLE : provider.equalsIgnoreCase(PROVIDER_MYSPACE) ? PROVIDER_ID_MYSPACE : provider.equalsIgnoreCase(PROVIDER_TWITTER) ? PROVIDER_ID_TWITTER
                : provider.equalsIgnoreCase(PROVIDER_YAHOO) ? PROVIDER_ID_YAHOO : PROVIDER_ID_GOOGLE;
    }

    public static String getProviderFromId(String providerId)
    {
        // Inverse of getProviderId with the same Google fallback: "7" gives "Twitter" and "9"
        // gives "Google".
        return providerId.equalsIgnoreCase(PROVIDER_ID_AOL) ? PROVIDER_AOL :
                providerId.equalsIgnoreCase(PROVIDER_ID_FACEBOOK) ? PROVIDER_FACEBOOK :
                providerId.equalsIgnoreCase(PROVIDER_ID_GOOGLE) ?  PROVIDER_GOOGLE :
                providerId.equalsIgnoreCase(PROVIDER_ID_MYSPACE) ?  PROVIDER_MYSPACE :
                providerId.equalsIgnoreCase(PROVIDER_ID_TWITTER) ?  PROVIDER_TWITTER :
                providerId.equalsIgnoreCase(PROVIDER_ID_YAHOO) ?  PROVIDER_YAHOO :
                     PROVIDER_GOOGLE;
    }


    /**
     * Return icon for provider
     *
     * @param provider provider id string
     * @return android resource for provider icon
     */
    public static int getIconForProvider(String provider)
    {
        // 0 means no icon and is returned for a null or empty id, for the Myspace id "4", which
        // has no branch, and for any unmatched id.
        int img = 0;
        if (!TextUtils.isEmpty(provider))
        {
            if (provider.equalsIgnoreCase(ResultsParseUtil.PROVIDER_ID_AOL))
            {
                img = R.drawable.aol;
            }
            else if (provider.equalsIgnoreCase(ResultsParseUtil.PROVIDER_ID_FACEBOOK))
            {
                img = R.drawable.ic_facebook;
            }
            else if (provider.equalsIgnoreCase(ResultsParseUtil.PROVIDER_ID_GOOGLE))
            {
                img = R.drawable.ic_google;
            }
            else if (provider.equalsIgnoreCase(ResultsParseUtil.PROVIDER_ID_TWITTER))
            {
                img = R.drawable.ic_twitter;
            }
            else if (provider.toLowerCase().contains(ResultsParseUtil.PROVIDER_ID_YAHOO.toLowerCase()))
            {
                img = R.drawable.ic_yahoo;
            }
        }
        return img;
    }

    /**
     * Join Strings with delimiter
     *
     * @param strings strings to join
     * @param delim   string to delimit the string array
     * @return delimited string
     */
    public static String join(String[] strings, String delim)
    {

        String ret;

        // An empty array gives an empty string; a null array throws NullPointerException.
        if (strings.length == 0)
        {
            ret = "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // The loop stops before the last element so no trailing delimiter is written, and
            // afterwards i is length - 1. For {"a","b","c"} and "," this gives "a,b,c". A single
            // element is returned unchanged, and a null element appears as "null".
            for (; i < strings.length - 1; i++)
            {
                sb.append(strings[i] + delim);
            }
            ret = sb.toString() + strings[i];
        }

        return ret;
    }

}
