package com.cyvarix.next.config;

/**
 * Both sync buffers are computed as int before being widened to long. 24 * 3600 * 1000 =
 * 86,400,000 still fits in an int, and 300 * 1000 = 300,000.
 */
public class SyncingGlobals {

    // Default value for environment
    public static Environment ENVIRONMENT = Environment.PROD;

    // This is the environment variable
    public enum Environment {
        /**
         * ENVIRONMENT starts as PROD but is not final, so it can be reassigned at run time.
         */
        QA,
        STAGE,
        PROD,
        DEV
    }

    // Syncing buffer
    public static final long Sync_Buffer = 300 * 1000;

    // Syncing buffer for sections syncing
    public static final long Sections_Sync_Buffer = 24 * 3600 * 1000;

    // Number of children to fetch per page for a content item
    public static final int CONTENT_ITEM_CHILDREN_PER_PAGE = 15;

    // Key names for section and content ids
    public static final String SECTION_ID_KEY = "SectionId";
    public static final String CONTENT_ID_KEY = "ContentId";

    // Key names that are used by Xtify
    public static final String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
    public static final String NOTIFICATION_CONTENT = "com.xtify.sdk.NOTIFICATION_CONTENT";

}
