/*
 * Groups the string keys used to read fields out of the retrieved JSON data sets, plus a
 * lower-case set of names the existing comment ties to stored content, into nested holder classes
 * by record kind: sections, content items, profiles, layouts and content collections. Nothing here
 * runs; every member is a constant, and the nesting groups keys by the element they belong to, so
 * literals such as "Key", "Value" and "MetaData" repeat across several classes.
 */
package com.cyvarix.next.data;

/**
 * Classes and members that serve to define the keys of various elements in the retrieved JSON data sets
 */
final public class DSParsingDefs {

    /**
     * Private constructor keeps the holder from being instantiated; members are reached only as
     * static fields such as DSParsingDefs.Section.NAME.
     */
    private DSParsingDefs() {
    }

    /**
     * Keys for a section record. Because each field is a static final String initialised from a
     * literal, Java inlines the value into every class that reads it, so changing a value needs
     * those callers recompiled too.
     */
    final public static class Section {

        final public static String ID = "Id";
        final public static String AD_ZONE = "AdZone";
        final public static String ANDROID_AD_ZONE = "Android Ad Zone";
        final public static String MARKET_ID = "MarketId";
        final public static String NAME = "Name";
        /**
         * The only int in this class and the only member that is not a key name; it holds the
         * number -1 rather than a string to look up.
         */
        final public static int ROOT_PARENT_ID = -1;
        final public static String PATH = "Path";
        final public static String SEQUENCE = "Sequence";
        final public static String PARENT_ID = "ParentId";
        final public static String CHILD_COUNT = "ChildCount";
        final public static String HIDDEN = "Hidden";
        /**
         * Key of the section's nested metadata element, whose own keys are in MetaData below.
         */
        final public static String METADATA = "MetaData";

        /**
         * Keys used inside a section's MetaData element; KEY and VALUE share their literals with
         * the same-named constants in Content.MetaData, Profile.MetaData and
         * Layout.Overrides.MetaData.
         */
        final public static class MetaData {
            final public static String KEY = "Key";
            final public static String VALUE = "Value";
            final public static String TITLE = "Title";
            final public static String IS_PHOTO_SECTION = "IsPhotoSection";
            final public static String LANVALOR_SECTION_KEY = "android_lanvalor_section_key";
            final public static String LANVALOR_ARTICLE_KEY = "android_lanvalor_article_key";
            final public static String OMNI_PAGE = "OmniPage";
            final public static String OMNITURE_SECTION_MAP = "OmnitureSectionMap";

        }

    }

    /**
     * Keys for a content item. The first group uses the JSON's capitalised names, while the
     * lower-case group below uses different literals for several of the same concepts, so
     * Content.BODY ("body") and Content.MetaData.BODY ("Body") are not interchangeable.
     */
    final public static class Content {
        final public static String TYPE = "Type";
        final public static String CHILD_CONTENT = "ChildContent";
        final public static String SECTION = "Section";
        final public static String DESCRIPTION = "Description";
        final public static String METADATA = "MetaData";
        /**
         * Resolves to the plain "Id" key, the same literal as Section.ID and Layout's id constant.
         */
        final public static String TRIBUNE_CONTENT_ID = "Id";
        final public static String TITLE = "Title";
        final public static String DISPLAY_TIME = "DisplayTime";
        final public static String EMBEDDED_CONTENT = "EmbeddedContent";
        final public static String CREDIT = "Credit";
        final public static String SEQUENCE = "Sequence";
        final public static String GEOCODES = "Geocodes";
        final public static String TAXONOMY = "Taxonomy";
        final public static String RELATED_CONTENT = "RelatedContent";
        final public static String MIME_TYPE = "MimeType";

        //  Keys relating to the DB content
        final public static String PUBLICATION = "publication";
        final public static String DATE_MODIFIED = "date_modified";
        final public static String IMAGE = "image_path";
        final public static String THUMBNAIL = "thumnail_path";
        final public static String ALTTHUMBNAIL = "alt_thumbnail_path";
        final public static String BODY = "body";
        final public static String COLUMNIST_NAME = "columnist_name";
        final public static String COLUMNIST_EMAIL = "columnist_email";
        final public static String COLUMNIST_FACEBOOK = "columnist_facebook";
        final public static String COLUMNIST_TWITTER = "columnist_twiter";
        final public static String COLUMNIST_ALT_THUMBNAIL = "columnist_alt_thumbnail";
        final public static String COLUMNIST_THUMBNAIL = "columnist_thumbnail";
        final public static String COLUMNIST_BIO = "columnist_bio";
        final public static String CHILD_INDEX = "child_index";
        final public static String CHILD_COUNT = "child_count";
        final public static String SLUG = "slug";
        final public static String KEY_COMMENTS_COUNT = "comments_count";
        final public static String WEBURL = "web_url";
        final public static String T = "t";
        final public static String DATASOURCE_ROW = "datasource_row";
        final public static String VIDEO_ID = "video_id";
        final public static String PHOTOSERVICEURL = "photo_service_url";
        final public static String SHOW_BOOKMARK = "show_bookmark";
        final public static String BOOKMARKED = "bookmarked";
        final public static String GEOCODES_COUNT = "geocodes_count";
        final public static String URL = "url";
        final public static String RELATED_INDEX = "related_index";
        final public static String RELATED_COUNT = "related_count";
        final public static String CHILD_VIDEO_COUNT = "child_video_count";
        final public static String CHILD_PHOTO_COUNT = "child_photo_count";
        final public static String BOOKMARK_TIMESTAMP = "bookmark_timestamp";
        final public static String ISGRAPHIC = "is_graphic";
        final public static String EXTRA_IMG_2 = "extra_img_2";
        final public static String EXTRA_IMG_3 = "extra_img_3";
        final public static String ISOPINIONEDITORIAL = "is_opinion_editorial";

        /**
         * Content cannot be instantiated either; its nested classes have no such constructor but
         * likewise hold only static constants.
         */
        private Content() {
        }

        /**
         * Keys for geocode entries: GEO names the element, and Geo holds the latitude, longitude
         * and description keys read from it.
         */
        final public static class Geocodes {
            final public static String GEO = "geo";

            final public static class Geo {
                final public static String GEO_LAT = "Lat";
                final public static String GEO_LON = "Lon";
                final public static String GEO_DESCRIPTION = "Description";

            }
        }

        /**
         * Keys inside a content item's MetaData element. ALTERNATE_THUMBNAIL_URL and ALTTHUMBNAIL
         * hold the same literal "AlternateThumbnailUrl", so either name reads the same field.
         */
        final public static class MetaData {
            final public static String IMAGE = "Image";
            final public static String THUMBNAIL = "Thumbnail";
            final public static String ALTERNATE_THUMBNAIL_URL = "AlternateThumbnailUrl";
            final public static String BYLINE = "Byline";
            final public static String SROUCE_NAME = "SourceName";
            final public static String SOURCETYPE = "SourceType";
            final public static String SUBSCRIPTION_TYPE = "SubscriptionType";
            final public static String CREATE_TIME = "CreateTime";
            final public static String LAST_MODIFIED_TIME = "LastModifiedTime";
            final public static String BODY = "Body";
            final public static String COLUMNIST_NAME = "AuthorName";
            final public static String COLUMNIST_EMAIL = "AuthorEmail";
            final public static String COLUMNIST_FACEBOOK = "AuthorFacebook";
            final public static String COLUMNIST_TWITTER = "AuthorTwitter";
            final public static String COLUMNIST_ALT_THUMBNAIL = "AuthorAlternateThumbnailUrl";
            final public static String COLUMNIST_THUMBNAIL = "AuthorThumbnailUrl";
            final public static String COLUMNIST_BIO = "AuthorBio";
            final public static String SLUG = "Slug";
            final public static String WEBURL = "WebUrl";
            final public static String URL = "Url";
            final public static String THUMBNAIL_URL = "ThumbnailUrl";
            final public static String VALUE = "Value";
            final public static String MIME_TYPE = "MimeType";
            final public static String PHOTOSERVICEURL = "PhotoServiceImageUrl";
            final public static String PUBLICATION = "Publication";
            final public static String KEY = "Key";
            final public static String DATELINE = "Dateline";
            final public static String KICKER_TEXT = "KickerText";
            final public static String ISOPINIONEDITORIAL = "IsOpinionEditorial";
            final public static String ALTTHUMBNAIL = "AlternateThumbnailUrl";

            /**
             * Unlike the capitalised keys around them, these literals are all lower case; a match
             * with String.equals is case-sensitive, so "Photo" would not equal SOURCE_TYPE_PHOTO.
             */
            final public static class SourceTypes {
                final public static String SOURCE_TYPE_PHOTO = "photo";
                final public static String SOURCE_TYPE_PHOTO_GALLERY = "photogallery";
                final public static String SOURCE_TYPE_VIDEO_EMBEDDED = "embeddedvideo";
                final public static String SOURCE_TYPE_VIDEO_PREMIUM = "premiumvideo";
                final public static String SOURCE_TYPE_STORY = "story";
                final public static String SOURCE_TYPE_VIDEO_PREMIUM_PLAYLIST = "premiumvideoplaylist";

            }
        }

        final public static class Taxonomy {

            /**
             * FOLLOWING resolves to "Topics", so code using that name reads the Topics key;
             * TAXONOMY_ITEM names the element whose keys are in TaxonomyItem.
             */
            final public static class TaxonomyTypes {
                final public static String CONCEPTS = "Concepts";
                final public static String CATEGORIES = "Categories";
                final public static String FOLLOWING = "Topics";
                final public static String TAXONOMY_ITEM = "TaxonomyItem";

                final public static class TaxonomyItem {
                    final public static String NAME = "Name";
                    final public static String WEIGHT = "Weight";
                    final public static String ID = "Id";
                }
            }
        }

        /**
         * Same five literals as ContentCollection, apart from TopicId, which only that class has.
         */
        final public static class EmbeddedContent {
            final public static String TIME_STAMPED = "Timestamped";
            final public static String LAYOUT = "Layout";
            final public static String TOTAL_COUNT = "TotalCount";
            final public static String INDEX = "Index";
            final public static String ITEMS = "Items";
        }

        /**
         * SECTION_PATH is "Path", the same literal as the top-level Section.PATH.
         */
        final public static class Section {
            final public static String SECTION_PATH = "Path";
            final static public String PRODUCT_AFFILIATE_CODE = "ProductAffiliateCode";
        }
    }

    /**
     * Profile keys: just the MetaData element and its KEY and VALUE names.
     */
    final public static class Profile {
        final public static String METADATA = "MetaData";

        private Profile() {
        }

        final public static class MetaData {
            final public static String KEY = "Key";
            final public static String VALUE = "Value";
        }
    }

    /**
     * Layout keys; Overrides nests a MetaData element whose KEY, VALUE, TITLE and DESCRIPTION
     * reuse literals also found in Section and Content.
     */
    final public static class Layout {
        final public static String TYPE = "Type";
        final public static String TRIBUNE_CONTENT_ID = "Id";
        final public static String LAST_MODIFIED_TIME = "LastModifiedTime";
        final public static String OVERRIDES = "Overrides";

        private Layout() {
        }

        final public static class Overrides {
            final public static String METADATA = "MetaData";

            final public static class MetaData {
                final public static String KEY = "Key";
                final public static String VALUE = "Value";
                final public static String TITLE = "Title";
                final public static String DESCRIPTION = "Description";
            }
        }
    }

    /**
     * Keys for a content collection; TIMESTAMPED, LAYOUT, TOTAL_COUNT, INDEX and ITEMS repeat
     * Content.EmbeddedContent's literals, so changing one set does not update the other.
     */
    final public static class ContentCollection {
        final public static String TOPIC_ID = "TopicId";
        final public static String TIMESTAMPED = "Timestamped";
        final public static String LAYOUT = "Layout";
        final public static String TOTAL_COUNT = "TotalCount";
        final public static String INDEX = "Index";
        final public static String ITEMS = "Items";
    }

}
