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
    private static String privacyUrl;
    /**
     * When set, the scheme and address every URL below starts with in place of
     * "https://" or "http://" (the SDK reads it from the lanvalor_server setting).
     */
    private static String server;

    static {
        pickHosts();
    }

    /**
     * Picks the hosts for useStaging's current value; it runs again whenever the flag changes.
     */
    private static void pickHosts() {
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
        pickHosts();
    }

    /**
     * Points every URL at another server, e.g. "http://127.0.0.1:8765/ads/lanvalor/"; an empty
     * value keeps the hosts' own addresses.
     */
    public static void setServer(String server) {
        ApiUrls.server = server == null || server.isEmpty() ? null : server;
    }

    private static String scheme() {
        return server != null ? server : (sslEnabled ? "https://" : "http://");
    }

    /**
     * Get AdsUrl
     */
    public static String getAdsUrl() {
        // The result has the form scheme + host + path, with no trailing slash added.
        return scheme() + adsUrl;
    }

    /**
     * Get staticUrl
     */
    public static String getStaticUrl() {
        return scheme() + staticUrl;
    }

    /**
     * get tracking url
     */
    public static String getTrackingUrl() {
        return scheme() + trackingUrl;
    }

    /**
     * Get privacy url
     */
    public static String getPrivacyUrl() {
        return scheme() + privacyUrl;
    }

}
