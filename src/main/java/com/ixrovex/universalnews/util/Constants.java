/*
 * Groups constants shared across the app: string keys for stored preferences and passed data,
 * notification and request numbers, time spans in milliseconds and feature switches. Other classes
 * read these so that the same key text and numbers are used everywhere, and none of them carries
 * behavior.
 */
package com.ixrovex.universalnews.util;

public class Constants {

	// Control keys
	public static final String WEB_URL = "k_web_url";
	public static final String NEXT_ARTICLE_TITLE ="k_next_article_title";

	public static final String CONTENT_ITEM_ID = "k_content_item_id";
    public static final String CONTENT_ITEM = "k_content_item";
    public static final String SPECIAL_SECTION_ITEM = "k_special_section_item";
    public static final String SPECIAL_SECTION_ITEMS = "k_special_section_items";
	public static final String CONTENT_ITEMS = "k_content_items";
	public static final String SPECIAL_SECTION_ITEM_NAME = "k_special_section_item_name";
    public static final String FRONT_PAGE_ITEM = "k_front_page_item";
    public static final String PARENT_ITEM = "k_parent_item";
    public static final String PARENT_ALT_THUMB = "k_parent_alt_thumb";
    public static final String SECTION_ITEM = "k_section_item";

	// for onboarding related prefs
	public static final String ONBOARDING_SLIDES_SHOWN = "onboarding_slides_shown";

	public static final String PREFERENCES_ARTICLE_TEXT_SIZE = "prefernece_article_text_size";
    public static final String PREFERENCES_FILE = "secure_preferences";

    public static final String PREFS_LAST_SCROLL_POSITION_ = "prefs_last_scroll_position_";


	/**
	 * Unlike the rest, these four are not final, so any code can reassign them and readers see
	 * whatever value was last set.
	 */
	public static String DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA = "progress_extra";
	public static String DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA = "sectionCnt_extra";
	public static String DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF = "offline_download_progress_pref";
	public static String DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF = "offline_download_count_pref";
    /**
     * The two notification IDs differ, so posting one does not replace the other; Android replaces
     * a notification when the same ID is posted again.
     */
    public static final int DOWNLOAD_PROGRESS_NOTIFICATION_ID = 13001;
    public static final int PLAYBACK_NOTIFICATION_ID = 13002;

    public static final String PREFS_SPECIAL_SECTION_LIST = "prefs_special_section_list";
    public static final String PREFS_SPECIAL_SECTION_MAP = "prefs_special_section_map";

    public static final String PREFS_INTERSTITIAL_AD_START_TIME = "prefs_interstitial_ad_start_time";
    public static final String INTERSTITIAL_AD_SWIPE_COUNT = "prefs_interstital_ad_swipe_count";

    /**
     * Boolean switches fixed at build time; changing one means rebuilding the app.
     */
    public static final boolean INTERSTITIAL_AD_ENABLED = true;
    /**
     * Computed in int arithmetic as 3,600,000, which fits in an int before the cast to long.
     */
    public static final long INTERSTITIAL_AD_COUNTER_RESET_TIME = (long) (60*60*1000); //1HR, reset counters after 1 hour


    public static final long ALREADY_RATED =  -1;
    public static final String PREFS_AD_LAST_SHOW_DATE = "prefs_last_show_date";
    /**
     * 12*60*60*1000 = 43,200,000, well under Integer.MAX_VALUE, so an int holds it.
     */
    public static final int AD_SHOW_INTERVAL = 12*60*60*1000; //12 HOURS

    public static final boolean CUSTOM_SHARE_BUTTONS_ENABLED = true;
    public static final boolean LAUNCH_AD_ENABLED = true;

    /**
     * The L makes the product long: 2,592,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so
     * int arithmetic would overflow to a negative value.
     */
    public static final long RATE_ME_SHOW_INTERVAL = 60L*60*24*30*1000; // 30 days
    public static final String PREFS_AD_LAST_PROMPT_RATE_DATE = "prefs_last_prompt_rate_date";
    public static final String PREFS_AD_LAST_PROMPT_RATE_COUNT = "prefs_last_prompt_rate_count";
    public static final int RAYE_US_OPEN_COUNT = 3;

    public static final String PREFS_SPECIAL_SECTION_FAV_ITEMS_2015 = "prefs_special_section_fav_items_2015";
    public static final String PREFS_SPECIAL_SECTION_FAV_ITEMS_2016 = "prefs_special_section_fav_items_2016";

    public static final String PREFS_SPECIAL_SECTION_CLICKED_ITEM_2015 = "prefs_special_section_clicked_item_2015";
    public static final String PREFS_SPECIAL_SECTION_CLICKED_ITEM_2016 = "prefs_special_section_clicked_item_2016";

    public static final String PREFS_SPECIAL_SECTION_LAST_PANEL = "prefs_special_section_last_panel";

    public static final String PREFS_SPECIAL_SECTION_DATA_YEAR = "prefs_special_section_data_year";
    public static final String PREFS_SPECIAL_SECTION_2015 = "2015";
    public static final String PREFS_SPECIAL_SECTION_2016 = "2016";

    public static final String PREFS_SPECIAL_SECTION_FAVORITE = "prefs_special_section_favorite";
    public static final String DID_SHOW_LEGAL = "did_show_legal";

    // deep linking: identifies an article to open when deep linking
    public static final String DEEP_LINK_P2PID_KEY = "p2pid-key";
    public static final String DEEP_LINK_SOURCE_KEY = "source-key";
    /**
     * The src- values are distinct strings, so a comparison can tell the four sources apart.
     */
    public static final String DEEP_LINK_SOURCE_WIDGET = "src-widget";
    public static final String DEEP_LINK_SOURCE_WEARABLE = "src-wearable";
    public static final String DEEP_LINK_SOURCE_NOTIFICATION = "src-notification";
    public static final String DEEP_LINK_SOURCE_UNKNOWN = "src-unknown";

    public static final String ARTICLES_VIEWED_PER_SECTION = "number_of_articles_per_section";

    //value used to determine we should show the personalized push dialog
    public static final String DID_SHOW_PERSONALIZED_NOTIFICATIONS = "did_show_personalized_notifications";

    public static final int NUMBER_OF_ARTICLES_TO_QUALIFY_FOR_SEGMENT_PUSHES = 10;


    /**
     * Distinct int codes 0 and 1, compared by value.
     */
    public static final int AppInfoTypeLocal    = 0;
	public static final int AppInfoTypeWeb      = 1;

	/**
	 * Set to false, unlike the switches above.
	 */
	public static final boolean REGISTER_LOGIN_TO_USE_FEATURE_ENABLED = false;


    // onRequestPermissionsResult codes
    public static final int PERMISSIONS_REQUEST_LOCATION = 13;

}
