/*
 * Holds the placement IDs for the SDK's ad formats and one test app ID as public string constants.
 * Being static final String literals, they are compile-time constants, so their values are copied
 * into every class that reads them. An edit therefore takes effect only in classes that are
 * recompiled against it.
 */
package com.lanvalor.sdk;

public class YMConstants {

    public final static String mainstagePlacementId = "YOUR_MAINSTAGE_PLACEMENT_ID";
    public final static String postcardPlacementId = "YOUR_POSTCARD_PLACEMENT_ID";
    public final static String pullPlacementId = "YOUR_PULL_PLACEMENT_ID";
    public final static String windowPlacementId = "YOUR_WINDOW_PLACEMENT_ID";
    public final static String tickerPlacementId = "YOUR_TICKER_PLACEMENT_ID";
    public final static String hyperscrollerPlacementId = "YOUR_HYPERSCROLLER_PLACEMENT_ID";
    public final static String domino1AdPlacementId = "YOUR_DOMINO1_PLACEMENT_ID";
    public final static String domino2AdPlacementId = "YOUR_DOMINO2_PLACEMENT_ID";
    public final static String domino3AdPlacementId = "YOUR_DOMINO3_PLACEMENT_ID";
    public final static String domino4AdPlacementId = "YOUR_DOMINO4_PLACEMENT_ID";
    public final static String store1AdPlacementId = "YOUR_STORE1_PLACEMENT_ID";
    public final static String store2AdsPlacementId = "YOUR_STORE2_PLACEMENT_ID";
    public final static String store3AdsPlacementId = "YOUR_STORE3_PLACEMENT_ID";
    public final static String store4AdsPlacementId = "YOUR_STORE4_PLACEMENT_ID";
    public final static String featurePlacementId = "YOUR_FEATURE_PLACEMENT_ID";
    public final static String carouselPlacementId = "YOUR_CAROUSEL_PLACEMENT_ID";
    public final static String videoPlacementId = "YOUR_VIDEO_PLACEMENT_ID";
    public final static String wrapperPlacementId = "YOUR_WRAPPER_PLACEMENT_ID";
    /**
     * Unlike the entries above, this is an app ID, the kind of value YMSdk.initialize takes.
     */
    public final static String testAppId = "YOUR_TEST_APP_ID";


}
