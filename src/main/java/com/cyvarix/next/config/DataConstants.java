/*
 * Holds shared string keys, names and numeric ids for special sections; the six section ids
 * together cover 1000000 to 1000005, so each is distinct.
 */
package com.cyvarix.next.config;

public class DataConstants {

    public static final String KEY_FRONTPAGES_ORDER = "frontpage_order";
    public static final String KEY_FRONTPAGES_FILENAME = "frontpages";

    public static final int INDEPENDENT_SECTION_ID = 1000001;
    public static final int FOLLOWING_SECTION_ID = 1000002;

    public static final int SAVED_SECTION_ID = 1000000;
    public static final String SAVED_SECTION_NAME = "saved";

    /**
     * Each special section name is paired with the id on the line after it.
     */
    public static final String SPECIAL_SECTION_SECTION_NAME = "Best Restaurants";
    public static final int SPECIAL_SECTION_SECTION_ID = 1000003;
    public static final String SPECIAL_SECTION_FAVORITE_SECTION_NAME = "STAFF CRITIC FAVORITES";
    public static final int SPECIAL_SECTION_FAVORITE_SECTION_ID = 1000004;
    public static final String SPECIAL_SECTION_LIST_SECTION_NAME = "STAFF CRITIC LIST";
    public static final int SPECIAL_SECTION_LIST_SECTION_ID = 1000005;
}
