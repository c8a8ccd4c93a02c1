package com.lanvalor.sdk;

/**
 * URLs for API endpoints
 */
public class ApiUrls {
    private static boolean sslEnabled = true;
    private static boolean useStaging = false;

    private static String adsUrl;
    private static String staticUrl;
    private static String trackingUrl;
    private static final String privacyUrl;

    static {

        // Hosts are picked once, when the class is first loaded, from useStaging's initial value.
        // Later setUseStaging calls only change the flag, not these URLs.
        String apiVersion = "v002";
        if (useStaging) {
            adsUrl = "ads.stg.adnetwork.example/" + apiVersion + "/t_ads/ads";
            staticUrl = "static.adnetwork.example/stg/sdk/data/3.2/android/";
            trackingUrl = "ads.stg.adnetwork.example/v000/t_tkr/ev?";
        } else {
            adsUrl = "ads.adnetwork.example/" + apiVersion + "/t_ads/ads";
            staticUrl = "static.adnetwork.example/sdk/data/3.2/android/";
            trackingUrl = "ads.adnetwork.example/v000/t_tkr/ev?";
        }

        privacyUrl = "privacy.adnetwork.example";
    }

    /**
     * Toggles https usage
     *
     * @param sslEnabled
     */
    public static void setSslEnabled(boolean sslEnabled) {
        // Takes effect on the next getter call, since every getter adds the scheme at call time.
        ApiUrls.sslEnabled = sslEnabled;
    }

    /**
     * Toggles staging usage
     *
     * @param useStaging
     */
    public static void setUseStaging(boolean useStaging) {
        ApiUrls.useStaging = useStaging;
    }

    /**
     * Get AdsUrl
     */
    public static String getAdsUrl() {
        // The result has the form scheme + host + path, with no trailing slash added.
        return (sslEnabled ? "https://" : "http://") + adsUrl;
    }

    /**
     * Get staticUrl
     */
    public static String getStaticUrl() {
        return (sslEnabled ? "https://" : "http://") + staticUrl;
    }

    /**
     * get tracking url
     */
    public static String getTrackingUrl() {
        return (sslEnabled ? "https://" : "http://") + trackingUrl;
    }

    /**
     * Get privacy url
     */
    public static String getPrivacyUrl() {
        return (sslEnabled ? "https://" : "http://") + privacyUrl;
    }

}
