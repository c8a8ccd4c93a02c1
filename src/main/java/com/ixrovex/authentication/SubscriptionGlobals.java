/*
 * Holds shared constants: preference and configuration keys, intent and argument extra names,
 * local broadcast actions, and the integer event types and result codes passed between the
 * subscription screens. SocialSignInActivity reads PREFERENCES_FILE and PROVIDER_ID.
 * SubscriptionFragment relies on the content, target, source and event keys, the two broadcast
 * actions, and the event and result codes.
 */
package com.ixrovex.authentication;

public class SubscriptionGlobals {

    /**
     * As a compile-time constant, its value is inlined into the code that reads it, so changing it
     * requires rebuilding those classes.
     */
    public static final boolean isProduction = true;

    /**
     * Keys for banner background images, one for each screen density bucket from mdpi to xxxhdpi.
     */
    public static final String BANNER_BACKGROUNND_IMAGE_HDPI = "banner_backgrounnd_image_hdpi";
    public static final String BANNER_BACKGROUNND_IMAGE_MDPI = "banner_backgrounnd_image_mdpi";
    public static final String BANNER_BACKGROUNND_IMAGE_XHDPI = "banner_backgrounnd_image_xhdpi";
    public static final String BANNER_BACKGROUNND_IMAGE_XXHDPI = "banner_backgrounnd_image_xxhdpi";
    public static final String BANNER_BACKGROUNND_IMAGE_XXXHDPI = "banner_backgrounnd_image_xxxhdpi";
    
    /**
     * Keys for cube background images, one for each density bucket, matching the banner set above.
     */
    public static final String CUBE_BACKGROUNND_IMAGE_HDPI = "cube_backgrounnd_image_hdpi";
    public static final String CUBE_BACKGROUNND_IMAGE_MDPI = "cube_backgrounnd_image_mdpi";
    public static final String CUBE_BACKGROUNND_IMAGE_XHDPI = "cube_backgrounnd_image_xhdpi";
    public static final String CUBE_BACKGROUNND_IMAGE_XXHDPI = "cube_backgrounnd_image_xxhdpi";
    public static final String CUBE_BACKGROUNND_IMAGE_XXXHDPI = "cube_backgrounnd_image_xxxhdpi";


    /**
     * Field names of a smart cell entry: its texts, a background image per density, and its ad
     * settings.
     */
    public static final String SUBSCRIPTION_SMART_CELL_TITLE = "title";
    public static final String SUBSCRIPTION_SMART_CELL_DESCRIPTION = "description";
    public static final String SUBSCRIPTION_SMART_CELL_BUTTON_TEXT = "button_text";

    public static final String SUBSCRIPTION_SMART_CELL_BACKGROUNND_HDPI = "backgrounnd_image_hdpi";
    public static final String SUBSCRIPTION_SMART_CELL_BACKGROUNND_MDPI = "backgrounnd_image_mdpi";
    public static final String SUBSCRIPTION_SMART_CELL_BACKGROUNND_XHDPI = "backgrounnd_image_xhdpi";
    public static final String SUBSCRIPTION_SMART_CELL_BACKGROUNND_XXHDPI = "backgrounnd_image_xxhdpi";
    public static final String SUBSCRIPTION_SMART_CELL_BACKGROUNND_XXXHDPI = "backgrounnd_image_xxxhdpi";

    public static final String SUBSCRIPTION_SMART_CELL_AD_TAG = "ad_tag";
    public static final String SUBSCRIPTION_SMART_CELL_FULL_AD_TAG = "full_ad_tag";
    public static final String SUBSCRIPTION_SMART_CELL_AD_VIEW = "ad_view";

    public static final String SUBSCRIPTION_SMART_CELL_CONFIG = "Smart Cell Mapping";

    public static final String PUSH_NOTIFICATION_CONFIG = "Push Notification Config";

    public static final String MOBILE_CONFIGURATION = "Mobile Configuration";
    
    public static final String TEST_MOBILE_CONFIGURATION = "Test Mobile Configuration";
    
    public static final String LAST_MODIFIED_TIME = "LastModifiedTime";
    
    public static final String JGOLD_ENABLED = "k_jgold_enabled";

    public static final String CONFIGURATION = "Configuration";
    public static final String METADATA = "MetaData";
    public static final String JGOLD_SKU = "201610198";

    public static final String PREFS_CURRENT_USER = "current_user";
    public static final String AUTH_JGOLD = "jgoldPurchased";
    public static final String AUTH_PREMIUM_COUNT = "premCnt";
    public static final String AUTH_RULES = "rules";
    public static final String AUTH_CONSUMER = "consumer";
    public static final String AUTH_OFFERS = "offers";
    public static final String AUTH_LAST_REWARD_TIME = "lastRewardTime";
    public static final String AUTH_RULES_LAST_SYNC = "auth_rules_last_sync";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds. The product is computed in int, which it
     * fits, and is then widened to long.
     */
    public static final long AUTH_REFRESH_RATE = 24 * 60 * 60 * 1000; // refresh once a day

    public static final String SHOW_USE_FEATURE = "k_show_use_feature";
    public static final String LOGIN_OPTIONAL = "k_login_optional";

    // key for providerId
    public static final String PROVIDER_ID = "providerId";

    // keys for arguments and intent extras
    public static final String CONTENT_ID = "k_content_id";
    /**
     * SubscriptionFragment accepts a broadcast when either of these two extras equals its uuid or
     * EVENT_ALL_TARGETS; the cart-abandon key carries the uuid of the fragment that opened the
     * offers screen.
     */
    public static final String TARGET_ID = "k_target_id";
    public static final String TARGET_ID_CART_ABANDON = "k_target_id_cart_abandon";
    public static final String SOURCE = "k_subscription_source";
    /**
     * A target value that every SubscriptionFragment accepts, unlike a uuid, which addresses one
     * instance.
     */
    public static final String EVENT_ALL_TARGETS = "k_all_targets";
    public static final String INITIAL_TAB = "k_initial_tab";

    public static final String SUBSCRIPTION_TYPE_PREMIUM = "premium";
    public static final String SUBSCRIPTION_TYPE_FREE = "free";
    public static final String SUBSCRIPTION_TYPE_REGISTER = "register";

    /**
     * SocialSignInActivity opens these preferences to save last_sso_provider.
     */
    public static final String PREFERENCES_FILE = "secure_preferences";

    public static final String TARGET_URL = "target_url";

    public static final String HOUSE_AD = "HouseAd";
    public static final String PUSH_TAG_NAME = "tag_name";
    public static final String PUSH_DISPLAY_NAME = "display_name";
    public static final String PUSH_DEFAULT = "default";
    
    public static final String UUIDS_FILENAME = ".uuids";
    
    /**
     * Extra names carried on meter and cart-abandon broadcasts: the event type and its integer
     * value.
     */
    public static final String EVENT_TYPE = "k_type";
    public static final String EVENT_VALUE = "k_value";

    /**
     * Broadcast actions the fragment listens for: meter changes from onCreate onward, and cart
     * abandon only after a subscribe click with cart abandon enabled.
     */
    public static final String METER_CHANGE_EVENT = "k_meter_change";
    public static final String CART_ABANDON_EVENT = "k_cart_abandon";

    /**
     * Values of EVENT_TYPE; the receiver reads a missing type as -1, which matches none of them.
     */
    public static final int EVENT_TYPE_RESULT = 0;
    public static final int EVENT_TYPE_METER_CHANGED = 1;
    public static final int EVENT_TYPE_CART_ABANDON = 2;

    /**
     * Values of EVENT_VALUE; a missing value reads as 0 and so counts as failure.
     */
    public static final int RESULT_CODE_FAILURE = 0;
    public static final int RESULT_CODE_SUCCESS = 1;
}
