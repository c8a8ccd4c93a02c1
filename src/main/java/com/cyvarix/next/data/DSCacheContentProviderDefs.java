package com.cyvarix.next.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DSCacheContentProviderDefs {

	public static final String AUTHORITY = BuildConfig.AUTHORITY;
    /**
     * Name of the query parameter the *_NO_NOTIFICATION URIs set to false; the sections and
     * taxonomy variants build it from this constant, while the content variant spells it out.
     */
    public static final String PARAMETER_NOTIFY = "notify";

	/**
	 * Only SECTIONS_TABLE and TAXONOMY_TABLE feed URI paths below; the content and global
	 * preference URIs write their paths literally, so renaming CONTENT_TABLE or
	 * GLOBAL_PREFERENCES_TABLE does not move those URIs.
	 */
	public static final String CONTENT_TABLE = "content";
    public static final String SECTIONS_TABLE = "sections";
    public static final String CONTENT_FTS_TABLE = "content_fts";
	public static final String TAXONOMY_TABLE = "taxonomy";
	public static final String GLOBAL_PREFERENCES_TABLE = "global_preferences";

	/**
	 * Only static constants live here, so no instance is ever needed.
	 */
	private DSCacheContentProviderDefs() {
		// Prevents instantiation
	}

	/**
	 * These are the standard Android dir and item MIME prefixes. For example,
	 * SectionsDefs.CONTENT_TYPE becomes
	 * "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.re.content.sections".
	 */
	private static final String DIR_MIME_BASE = "vnd.android.cursor.dir/vnd." + AUTHORITY;
	/**
	 * Single-row counterpart of DIR_MIME_BASE; ContentDefs.CONTENT_ITEM_TYPE, for example, becomes
	 * "vnd.android.cursor.item/vnd.com.cyvarix.next.data.re.content.content".
	 */
	private static final String ITEM_MIME_BASE = "vnd.android.cursor.item/vnd." + AUTHORITY;

	/**
	 * Key-value table: getGlobalPrefValue selects the row whose PREF_KEY column equals a given
	 * string and reads PREF_VALUE from it.
	 */
	public static final class GlobalPreferenceDefs implements BaseColumns {
		// This class cannot be instantiated
		private GlobalPreferenceDefs() {}
		
        public static final String PREF_KEY = "key";
        public static final String PREF_VALUE = "value";

        /**
         * Several of these strings contain spaces, as in "Launch Ad Zone", so they cannot serve as
         * unquoted SQL column names; getGlobalPrefValue binds its key through selectionArgs, where
         * spaces and case are kept as given.
         */
        public static final String LOCKSCREEN_PULL_FREQUENCY = "lockScreenUpdateFrequency";
        public static final String LOCKSCREEN_DEFAULT = "defaultLockscreen";
        public static final String LOCKSCREEN_UPDATED = "lockscreenUpdated";
        public static final String LAUNCH_AD_ZONE = "Launch Ad Zone";
        public static final String DEFAULT_AD_ZONE = "Default Ad Zone";
        public static final String AD_UNIT_ID = "Ad Unit ID";
        public static final String MIN_VERSION = "Min Version Android";
        /**
         * The item type ends in the singular ".global_preference", while the dir type on the next
         * line ends in ".global_preferences".
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_MIME_BASE + ".global_preference";
        public static final String CONTENT_TYPE = DIR_MIME_BASE + ".global_preferences";
        /**
         * Null, so a query given this value requests no particular ordering.
         */
        public static final String DEFAULT_SORT_ORDER = null;
        /**
         * Path is written literally and matches the text of GLOBAL_PREFERENCES_TABLE; it is not
         * built from it.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/global_preferences");
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appID";
        public static final String TRIBUNE_MARKET_ID = "tribuneMarketID";
        public static final String SHOW_ADS = "showAds";
        public static final String IS_MARKET_VERSION = "isMarketVersion";
        public static final String BOOKMARK_CACHING_PERIOD = "bookmarkCachingPeriod";
        public static final String CONTENT_CACHING_PERIOD = "contentCachingPeriod";
        public static final String CONTENT_REFRESH_PERIOD = "contentRefreshPeriod";
        public static final String AD_FREQUENCY = "adFrequency";
        public static final String UPDATE_URL = "updateURL";
        public static final String UPDATED_LAST_CHECK = "updateLastCheck";
        public static final String APP_UPDATE_CHECK_PERIOD = "appUpdateCheckPeriod";
        public static final String RELAVANCY_UPDATE_PERIOD = "relevancyUpdatePeriod";
        public static final String MAX_SECTION_ARCTICLES = "maxSectionArcticles";
        public static final String MAX_RELEVANT_ARCTICLES = "maxRelevantArcticles";
        public static final String CONTENT_REFRESH_PERIOD_SLEEPING = "contentRefreshPeriodSleeping";
        public static final String CONTENT_WIFI_REFRESH_PERIOD_SLEEPING = "contentWifiRefreshPeriodSleeping";
        public static final String BULK_UPLOAD_PERIOD = "bulkUploadPeriod";
        public static final String LOG_UPLOAD_PERIOD = "logUploadPeriod";
        public static final String CONTENT_WIFI_REFRESH_PERIOD = "contentWifiRefreshPeriod";
        public static final String CONFIG_PULL_FREQUENCY = "configPullFrequency";
        public static final String IS_RELEVANCY_SYNC_COMPLETED = "isRelevancySyncCompleted";
        public static final String MARKET_NAME = "marketName";
        public static final String CONTENT_PROFILE = "contentProfile";
        public static final String BASE_SOFT_SUPPORT_URL = "baseSoftSupportURL";
        public static final String WALLPAPER_ENABLED = "isWallpaperEnabled";
        public static final String LOCATION_ENABLED = "locationEnabled";
        public static final String LOCATION_UPDATE_PERIOD = "locationUpdatePeriod";
        public static final String LOCATION_UPDATE_DISTANCE = "locatonUpdateDistance";
        public static final String SYNC_PEAK_BEGIN_HOUR = "peakBeginHour";
        public static final String SYNC_PEAK_END_HOUR = "peakEndHour";
        public static final String SYNC_PEAK_BEGIN_MINUTE = "peakBeginMinute";
        public static final String SYNC_PEAK_END_MINUTE = "peakEndMinute";
        public static final String SYNC_PEAK_DAYS = "peakDays";
        public static final String SYNC_FREQUENCY_PEAK_WIFI_AWAKE = "syncFrequencyPeakWifiAwake";
        public static final String SYNC_FREQUENCY_PEAK_WIFI_SLEEP = "syncFrequencyPeakWifiSleep";
        public static final String SYNC_FREQUENCY_PEAK_CELLULAR_AWAKE = "syncFrequencyPeakCellularNetworkAwake";
        public static final String SYNC_FREQUENCY_PEAK_CELLULAR_SLEEP = "syncFrequencyPeakCellularNetworkSleep";
        public static final String SYNC_FREQUENCY_OFF_PEAK_WIFI_AWAKE = "syncFrequencyOffPeakWifiAwake";
        public static final String SYNC_FREQUENCY_OFF_PEAK_WIFI_SLEEP = "syncFrequencyOffPeakWifiSleep";
        public static final String SYNC_FREQUENCY_OFF_PEAK_CELLULAR_AWAKE = "syncFrequencyOffPeakCellularNetworkAwake";
        public static final String SYNC_FREQUENCY_OFF_PEAK_CELLULAR_SLEEP = "syncFrequencyOffPeakCellularNetworkSleep";
        public static final String IS_NETWORK_AVAILABLE = "isNetworkAvailable";
		public static final String SOFT_SUPPORT_MODE = "softSupportMode";
		public static final String SOFT_SUPPORT_MODE_OVERRIDE_MANIFEST = "softSupportOverride";

        public static final String LAUNCHER_CONFIG_PATH = "launcherConfig";
	}
	
	/**
	 * Column names, sub-type names, source types and URIs for content items, including several
	 * combined-view URIs under the same authority.
	 */
	public static final class ContentDefs implements BaseColumns {
		// This class cannot be instantiated
		private ContentDefs() {}

        // Top level attributes
		public static final String TYPE = "type";

        // Content sub-types
		public static final class Types {
			/**
			 * Sub-type names start with a capital, unlike the lower-case CONTENT_SOURCE_TYPES
			 * strings; BLOG's stored text is "BlogPost".
			 */
			public static final String ARTICLE = "Article";
			public static final String COLUMN = "Column";
			public static final String COLUMNIST = "Columnist";
			public static final String PHOTO = "Photo";
			public static final String VIDEO = "Video";
			public static final String GALLERY = "Gallery";
			public static final String IMAGE = "Image";
            public static final String BLOG = "BlogPost";
		}
		
		// Content Data Fields
		public static final String TRIBUNE_CONTENT_ID = "id";
		public static final String TITLE = "title";
		public static final String EXTRA_IMG_2 = "extra_img_2";
		public static final String EXTRA_IMG_3 = "extra_img_3";
		public static final String WEBURL = "web_url";
		public static final String CREATE_TIME = "create_time";
		public static final String DISPLAY_TIME = "display_time";
		public static final String ISGRAPHIC = "is_graphic";
		public static final String SLUG = "slug";
		public static final String PARENT_CONTEXT = "parent_context";
		public static final String COLUMNIST_NAME = "columnist_name";
		public static final String COLUMNIST_THUMBNAIL = "columnist_thumbnail";
		public static final String COLUMNIST_BIO = "columnist_bio";
		public static final String COLUMNIST_EMAIL = "columnist_email";
		public static final String COLUMNIST_TWITTER = "columnist_twiter";
		public static final String COLUMNIST_FACEBOOK = "columnist_facebook";
		public static final String COLUMNIST_ALT_THUMBNAIL = "columnist_alt_thumbnail";
		public static final String URL = "url";
		/**
		 * getAllContentFromParent sorts by this column, so children of a parent come back in
		 * ascending sequence order.
		 */
		public static final String SEQUENCE = "sequence";
		public static final String MIME_TYPE = "mime_type";
		public static final String THUMBNAIL = "thumnail_path";
		public static final String IMAGE = "image_path";
        public static final String ALTTHUMBNAIL = "alt_thumbnail_path";
        public static final String PHOTOSERVICEURL = "photo_service_url";
        public static final String CREDIT = "credit";
        public static final String ISOPINIONEDITORIAL = "is_opinion_editorial";
        public static final String BODY = "body";
        public static final String SOURCE_TYPE = "source_type";
        public static final String PUBLICATION = "publication";
        public static final String DATELINE = "dateline";
        public static final String VIDEO_ID = "video_id";
        public static final String DESCRIPTION = "description";
        
		/**
		 * RelatedContent, ChildContent and MetaData, like Geocodes and Geo further down, use
		 * capitalised names, unlike the lower snake_case fields around them.
		 */
		public static final String RELATED_CONTENT = "RelatedContent";
		public static final String CHILD_CONTENT = "ChildContent";
		public static final String METADATA = "MetaData";
		/**
		 * Both getAllContentFromParent and getItemIdsForSection filter content on this column, the
		 * latter passing a section id; SectionsDefs.TRIBUNE_PARENT_ID uses the same text.
		 */
		public static final String PARENT_ID = "parent_id";

        /**
         * SQL direction keywords for appending to a sort column, as in SEQUENCE + " " + DESCENDING
         * giving "sequence DESC".
         */
        public static final String ASCENDING = "ASC";
        public static final String DESCENDING = "DESC";
        /**
         * Same text as SectionsDefs.CHILD_COUNT, though each belongs to its own table.
         */
        public static final String CHILD_COUNT = "child_count";
        public static final String CHILD_INDEX = "child_index";
        public static final String CHILD_PHOTO_COUNT = "child_photo_count";
        public static final String CHILD_VIDEO_COUNT = "child_video_count";
        public static final String RELATED_COUNT = "related_count";
        public static final String RELATED_INDEX = "related_index";
        public static final String IS_INCOMPLETE = "is_incomplete";
        public static final String GEOCODES = "Geocodes";
        public static final String GEOCODES_COUNT = "geocodes_count";
        public static final String GEO = "Geo";
        public static final String GEO_LAT = "geo_latitude";
        public static final String GEO_LON = "geo_longitude";
        public static final String GEO_DESCRIPTION = "geo_description";
        public static final String SECTION_PATH = "section_path";
        public static final String TAXONOMY = "taxonomy";
        public static final String EMBEDDED_CONTENT = "embedded_content";
		public static final String KICKER_TEXT = "kicker_text";
		public static final String KEY_COMMENTS_COUNT = "comments_count";
        public static final String SUBSCRIPTION_TYPE = "subscription_type";
        public static final String PRODUCT_AFFILIATE_CODE = "product_affiliate_code";


		/**
		 * Thirteen lower-case source type strings, from "story" to "post", held in declaration
		 * order.
		 */
		public static final String[] CONTENT_SOURCE_TYPES = new String [] {
				"story", "column", "photo", "htmlstory", "storylink", "photogallery", "graphic",
				"premiumvideo", "externalblogpost", "premiumvideoplaylist", "embeddedvideo", "columnist",
                "post"
		};


		/**
		 * Path "/content" is literal rather than built from CONTENT_TABLE.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/content");
		/**
		 * Same path plus "?notify=false" written out by hand; its parameter name equals
		 * PARAMETER_NOTIFY's value but is not built from it, so a change to one does not reach the
		 * other.
		 */
		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/content?notify=false");
		public static final Uri CONTENT_IMAGE_URI = Uri.parse("content://" + AUTHORITY + "/content/image");
		public static final Uri CONTENT_THUMB_URI = Uri.parse("content://" + AUTHORITY + "/content/thumbnail");

		/**
		 * URIs whose paths pair content with metadata, the section-content map or the
		 * child-content map.
		 */
		public static final Uri CONTENTANDMETADATA_URI = Uri.parse("content://" + AUTHORITY + "/content_and_metadata");
		public static final Uri CONTENTANDSECTIONCONTENTMAP_URI = Uri.parse("content://" + AUTHORITY + "/content_and_sectioncontentmap");
		public static final Uri CONTENTANDCHILDCONTENTMAP_URI = Uri.parse("content://" + AUTHORITY + "/content_and_childcontentmap");
        public static final Uri RELATEDANDRELEVANTCONTENT_URI = Uri.parse("content://" + AUTHORITY + "/related_and_relevant_content");
		/**
		 * Item type ends in ".content", as does the dir type, so the two differ only by the
		 * cursor.item and cursor.dir prefix.
		 */
		public static final String CONTENT_ITEM_TYPE = ITEM_MIME_BASE + ".content";
		public static final String CONTENT_TYPE = DIR_MIME_BASE + ".content";
		public static final String DEFAULT_SORT_ORDER = null;
	}

	/**
	 * Column names and URIs for the sections table, whose "id" column is what the helper's "id=?"
	 * lookups match.
	 */
	public static final class SectionsDefs implements BaseColumns {
		// This class cannot be instantiated
		private SectionsDefs() {}

		// Sections Data Fields
        public static final String NAME = "Name";
        public static final String PATH = "path";
        /**
         * The "id" column, separate from BaseColumns._ID, which is "_id";
         * ContentDefs.TRIBUNE_CONTENT_ID uses the same "id" text.
         */
        public static final String TRIBUNE_SECTION_ID = "id";
        public static final String TRIBUNE_MARKET_ID = "market_id";
        public static final String CHILD_COUNT = "child_count";
        public static final String ADZONE = "ad_zone";
        public static final String SEQUENCE = "sequence";
        public static final String RAW_METADATA = "raw_metadata";
        public static final String TRIBUNE_PARENT_ID = "parent_id";
        /**
         * A column of the sections table despite its name; getSectionLayout projects it and reads
         * it as a string.
         */
        public static final String LAYOUT_TABLE = "layout_table";
        public static final String LAST_UPDATED = "last_updated";
        /**
         * getSectionLastAccessedFromTribSectionId reads this column with getLong.
         */
        public static final String LAST_ACCESSED = "last_accessed";
        public static final String PREFETCH = "prefetch";
        public static final String HIDDEN = "hidden";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SECTIONS_TABLE);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + SECTIONS_TABLE
                + "?" + PARAMETER_NOTIFY + "=false");
		public static final String CONTENT_ITEM_TYPE = ITEM_MIME_BASE + ".section";
        /**
         * Dir type ".sections" pairs with the singular item type ".section" above.
         */
        public static final String CONTENT_TYPE = DIR_MIME_BASE + ".sections";
        public static final String DEFAULT_SORT_ORDER = null;
	}
	
	/**
	 * Column names and URIs for the taxonomy table, which getAllTaxonomy reads in full.
	 */
	public static final class TaxonomyDefs implements BaseColumns {

		private TaxonomyDefs() {
			//  This class cannot be instantiated
		}

		/**
		 * Capitalised column names, unlike the lower-case ContentDefs.TYPE "type".
		 */
		public static final String TYPE = "Type";
		public static final String NAME = "Name";
		/**
		 * Stored as "Id", a separate column from BaseColumns._ID ("_id").
		 */
		public static final String TRIBUNE_ID = "Id";
		public static final String WEIGHT = "Weight";
		/**
		 * getAllTaxonomy orders its rows by this column ascending.
		 */
		public static final String TOPIC_DATE_FOLLOWED = "topic_date_followed";
		public static final String FIRST_ARTICLE_DATE_MODIFIED = "first_article_date_modified";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TAXONOMY_TABLE);
		/**
		 * Taxonomy URI with "?notify=false" appended via PARAMETER_NOTIFY.
		 */
		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TAXONOMY_TABLE
				+ "?" + PARAMETER_NOTIFY + "=false");

		public static final String CONTENT_ITEM_TYPE = ITEM_MIME_BASE + ".taxonomy";
		/**
		 * Dir suffix ".taxonomies" pairs with the item suffix ".taxonomy".
		 */
		public static final String CONTENT_TYPE = DIR_MIME_BASE + ".taxonomies";
		public static final String DEFAULT_SORT_ORDER = null;

	}
}
