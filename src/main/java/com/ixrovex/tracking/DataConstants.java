/*
 * Shared file names, keys, section ids and page labels for tracking; none of these values are
 * computed or changed at run time.
 */
package com.ixrovex.tracking;

/**
 * Holds string refs for data status for tracking
 */
public class DataConstants {

    public final static String KEY_FRONTPAGES_FILENAME = "frontpages";
    public final static String KEY_FRONTPAGES_ORDER = "frontpage_order";

    public static final int SAVED_SECTION_ID = 1000000;
    public static final int INDEPENDENT_SECTION_ID = 1000001;
    public static final int FOLLOWING_SECTION_ID = 1000002;

    public static final String SAVED_SECTION_NAME = "saved";
    public static final String FOLLOWING_SECTION_NAME = "following";

    /**
     * Both page labels end with a period, the same form as the page-view names KruxAnalytics
     * builds.
     */
    public static final String FOLLOWING_SECTION_OMNIPAGE = "ct:Android:following:front.";
    public static final String SAVED_SECTION_OMNIPAGE = "ct:Android:saved:front.";
}
