/*
 * Holds string constants for analytics tracking: context-data key names such as page.name or
 * content.photo, fixed list values for those keys, and java.util.Formatter patterns that build a
 * key's value through String.format. The class has no methods and no mutable state, so every
 * constant can be read from any thread. Patterns with %d accept only integral arguments, and those
 * with %s accept any object, rendering null as the text null. Each pattern needs at least as many
 * arguments as it has specifiers; too few throws MissingFormatArgumentException, and extra ones
 * are ignored. Several key constants share the same string, so writing two of them into one
 * key-value map keeps only the later value.
 */
package com.ixrovex.tracking;

/**
 * Globals for Omniture Application Measurement (OAM)
 */
public class OmnitureGlobals {

    //master flag for enabling disabling omniture tracking
    public static final Boolean ENABLE_OAM = true;

    /**
     * Host name only, with no scheme or path.
     */
    public static final String OAM_TRACKING_SERVER = "metrics.example";
    public static final String OAM_TRACKING_RSIDS = "REPORT_SUITE_ID";

    /**
     * Value for action.type on a segment opt-in; its text differs from
     * OAM_NOTIFICATION_SEGMENTED_OPT_IN, so the two compare unequal with equals.
     */
    public static final String OAM_ACTION_TYPE_SEGMENT_OPTIN = "segmeted opt-in";

    //action.type
    public static final String OAM_ACTION_TYPE = "action.type";
    /**
     * A single %s returns its argument's text, so OAM_ACTION_TYPE_SAVE gives savecontent and null
     * gives the text null.
     */
    public static final String OAM_ACTION_TYPE_VALUE = "%s";

    //action.type list values
    public static final String OAM_ACTION_TYPE_SAVE = "savecontent";
    /**
     * Same text as OAM_APPSTATE_DSS_PAGE_LOGIN_TYPE, so either constant yields the identical
     * tracked value.
     */
    public static final String OAM_ACTION_TYPE_ACCOUNT = "account";

    /**
     * Contains a space, and nothing in this class encodes it.
     */
    public static final String OAM_ACTION_TYPE_SHARE = "social share";

    //action.save
    public static final String OAM_ACTION_SAVE = "action.save";
    /**
     * %d accepts only integral types such as int, long, Integer or BigInteger, so a count of 3
     * formats to 3, while a String or a double throws IllegalFormatConversionException.
     */
    public static final String OAM_ACTION_SAVE_VALUE = "%d";

    //notification.type
    public static final String OAM_NOTIFICATION_TYPE = "notification.type";
    /**
     * Both of these are key names, not values; the comments heading OAM_NOTIFICATION_MENU and
     * OAM_NOTIFICATION_SEGMENTED_OPT_IN tie those list values to these two keys.
     */
    public static final String OAM_NOTIFICATION_MENU_OPEN = "notification.menuOpen";
    public static final String OAM_NOTIFICATION_SEGMENT_CHANGE = "notification.segementChange";

    //notification.menuOpen
    public static final String OAM_NOTIFICATION_MENU = "notification menu";

    //notification.segementChange
    public static final String OAM_NOTIFICATION_SEGMENTED_OPT_IN = "segmented opt-in";

    //notification.globalStatus
    public static final String OAM_NOTIFICATION_GLOBAL_STATUS = "notification.globalStatus";
    /**
     * Plain values for notification.globalStatus with no format specifiers, so they are used as
     * they stand rather than passed through String.format.
     */
    public static final String OAM_NOTIFICATION_OPTED_OUT = "opted-out";
    public static final String OAM_NOTIFICATION_OPTED_IN = "opted-in";

    //notification.segment
    public static final String OAM_NOTIFICATION_SEGMENT = "notification.segment";

    //subscription source
    public static final String OAM_SUBSCRIPTION_SOURCE_ONBOARDING = "OnBoardingClick";
    /**
     * Source labels with no format specifiers, sent unchanged like the onboarding one above.
     */
    public static final String OAM_SUBSCRIPTION_SOURCE_SMARTCELL = "SmartCellClick";
    public static final String OAM_SUBSCRIPTION_SOURCE_JGOLD = "JGoldClick";
    public static final String OAM_SUBSCRIPTION_SOURCE_SETTINGS_MENU = "MenuClick";
    public static final String OAM_SUBSCRIPTION_SOURCE_PAYWALL = "PaywallClick";

    //screen.orientation
    public static final String OAM_SCREEN_ORIENTATION =
                                                        "screen.orientation";
    /**
     * The pattern adds nothing around its argument, so OAM_SCREEN_ORIENTATION_LANDSCAPE yields
     * landscape.
     */
    public static final String OAM_SCREEN_ORIENTATION_VALUE = "%s";//use screen.orientation to equal this

    //screen.orientation List values
    public static final String OAM_SCREEN_ORIENTATION_LANDSCAPE = "landscape";
    public static final String OAM_SCREEN_ORIENTATION_PORTRAIT = "portrait";

    //screen.size
    public static final String OAM_SCREEN_SIZE =
                                                        "screen.size";
    /**
     * Takes two integers in order, joined by x: String.format(OAM_SCREEN_SIZE_VALUE, 1080, 1920)
     * gives 1080x1920. Swapping the arguments swaps the sides, and a non-integer argument throws
     * IllegalFormatConversionException.
     */
    public static final String OAM_SCREEN_SIZE_VALUE = "%dx%d";//use screen.size to equal this

    //page.number
    public static final String OAM_PAGE_NUMBER =
                                                        "page.number";
    /**
     * Needs an integer page number; an Integer or long also works, but the String "2" throws.
     */
    public static final String OAM_PAGE_NUMBER_VALUE = "%d";//use page.number to equal this

    //page.search
    public static final String OAM_PAGE_SEARCH =
                                                        "page.search";
    /**
     * A %d pattern, so it takes an integer and not the search text; the text itself goes through
     * OAM_PAGE_SEARCH_TERM_VALUE.
     */
    public static final String OAM_PAGE_SEARCH_VALUE = "%d";//use page.search to equal this

    //page.searchTerm
    public static final String OAM_PAGE_SEARCH_TERM =
                                                        "page.searchTerm";
    /**
     * The term passes through unchanged, including any colons, pipes or spaces it holds.
     */
    public static final String OAM_PAGE_SEARCH_TERM_VALUE = "%s";//use page.searchTerm to equal this
    //status
    public static final String OAM_STATUS_SAVED = "saved";
    /**
     * Fixed strings for the %s patterns of content.saveStatus and content.followStatus; formatting
     * saved through OAM_CONTENT_SAVESTATUS_VALUE returns saved unchanged.
     */
    public static final String OAM_STATUS_NOTSAVED = "notsaved";
    public static final String OAM_STATUS_FOLLOWED = "followed";
    public static final String OAM_STATUS_NOTFOLLOWED = "notfollowed";

    //"view" global
    public static final String OAM_VIEW =
                                                        "view";
    /**
     * Takes OAM_VIEW_VALUE_YES or OAM_VIEW_VALUE_NO below; %s does not check its argument, so any
     * other text also passes through.
     */
    public static final String OAM_VIEW_VALUE = "%s";//use "view" to equal this

    //view values YES/NO
    public static final String OAM_VIEW_VALUE_YES = "yes";
    public static final String OAM_VIEW_VALUE_NO  = "no";

    //DSS Offers Page Value Vars
    public static final String OAM_PAGE_DSS_OFFERS_VALUE = "1";    //use page.type that uses OAM_PAGE_DSS_OFFERS to equal this
    public static final String OAM_PAGE_DSS_REG_VALUE = "1";    //use page.type that uses OAM_PAGE_DSS_REG to equal this
    public static final String OAM_PAGE_DSS_REG_COMPLETE_VALUE = "1";    //use page.type that uses OAM_PAGE_DSS_REG_COMPLETE to equal this

    /***********************************
     * Subscriber Metrics Start
     ***********************************/

    //subscriber.attributes
    public static final String OAM_SUBSCRIBER_ATTRIBUTES = "subscriber.attributes";
    /**
     * Five %s slots joined by pipes and filled in argument order: the arguments Subscriber, App
     * Only, App purchaser, a and b give Subscriber|App Only|App purchaser|a|b. Passing fewer than
     * five arguments throws MissingFormatArgumentException.
     */
    public static final String OAM_SUBSCRIBER_ATTRIBUTES_VALUE = "%s|%s|%s|%s|%s";

    //subscriber.attributes -> subscriber.type
    public static final String OAM_SUBSCRIBER_STATUS_NONSUBSCRIBER_VALUE = "Non-subscriber";//use subscriber.attributes to equal this
    /**
     * Type field of the pipe-joined attribute string; a value holding a pipe would shift the
     * fields after it, and none of these constants holds one.
     */
    public static final String OAM_SUBSCRIBER_STATUS_SUBSCRIBER_VALUE = "Subscriber";//use subscriber.attributes to equal this

    //subscriber.attributes -> subscriber.accessType
    public static final String OAM_SUBSCRIBER_SUBSCRIPTION_TYPE_APP_ONLY_VALUE = "App Only";//use subscriber.attributes to equal this
    /**
     * Access-type field; its space is kept as it stands inside the pipe-joined result.
     */
    public static final String OAM_SUBSCRIBER_SUBSCRIPTION_TYPE_ALL_ACCESS_VALUE = "All Access";//use subscriber.attributes to equal this

    //subscriber.attributes -> subscriber.purchaserType
    public static final String OAM_SUBSCRIBER_SUBSCRIPTION_SOURCE_APP_PURCHASER_VALUE = "App purchaser";//use subscriber.attributes to equal this
    /**
     * The two purchaser values differ only by the Non- prefix, so a check with endsWith cannot
     * tell them apart, while equals can.
     */
    public static final String OAM_SUBSCRIBER_SUBSCRIPTION_SOURCE_NONAPP_PURCHASER_VALUE = "Non-app purchaser";//use subscriber.attributes to equal this

    //subscriber.attributes -> subscriber.accessType (blank)
    public static final String OAM_SUBSCRIBER_SUBSCRIPTION_TYPE_BLANK_VALUE = "";//use subscriber.attributes to equal this
    //subscriber.attributes -> subscriber.purchaserType (blank)
    public static final String OAM_SUBSCRIBER_SUBSCRIPTION_SOURCE_BLANK_VALUE = "";//use subscriber.attributes to equal this
    /***********************************
     * Subscriber Metrics End
     ***********************************/

    // ssor.signInStatus
    public static final String OAM_SSOR_SIGNIN_STATUS =
            "ssor.signInStatus";
    /**
     * Plain text fed through the %s pattern below, which returns it unchanged.
     */
    public static final String OAM_SSOR_SIGNIN_STATUS_SIGNED_IN =
            "signed-in";
    public static final String OAM_SSOR_SIGNIN_STATUS_SIGNED_OUT =
            "signed-out";
    /**
     * Either sign-in constant above comes out unchanged, so signed-in stays signed-in.
     */
    public static final String OAM_SSOR_SIGNIN_STATUS_VALUE = "%s"; // use ssor.signInStatus for this value

    //dss.process
    public static final String OAM_PAGE_DSS_PROCESS = "dss.process";
    /**
     * Fixed value with no format specifiers, used directly instead of through String.format.
     */
    public static final String OAM_PAGE_DSS_PROCESS_VALUE = "digital subscription app";

    //dss.modal . . .
    public static final String OAM_PAGE_DSS_MODAL_CONTENT_TYPE    = "dss.modalContentType";
    /**
     * Key names only; this group defines no value patterns of its own.
     */
    public static final String OAM_PAGE_DSS_MODAL_PAGE               = "dss.modalPage";
    public static final String OAM_PAGE_DSS_MODAL_TYPE                = "dss.modalType";
    public static final String OAM_PAGE_DSS_MODAL_SECTION           = "dss.modalSection";
    public static final String OAM_PAGE_DSS_MODAL_PROMPT            = "dss.modalPrompt";
    public static final String OAM_PAGE_DSS_CONFIRM_NUM              = "dss.confirmNum";

    // dss.offers
    public static final String OAM_PAGE_DSS_OFFERS = "dss.offers";
    /**
     * Fixed value text for the dss.offers key, needing no formatting.
     */
    public static final String OAM_PAGE_DSS_OFFERS_TYPE_VALUE = "digital subscription offers";

    // dss.regPage
    public static final String OAM_PAGE_DSS_REG = "dss.regPage";
    public static final String OAM_PAGE_DSS_REGISTRATION_TYPE_VALUE = "digital subscription registration";
    /**
     * Holds the same key text as OAM_PAGE_DSS_REG, and OAM_PAGE_DSS_REG_VALUE and
     * OAM_PAGE_DSS_REG_COMPLETE_VALUE are both 1, so the two pairs write identical map entries.
     */
    public static final String OAM_PAGE_DSS_REG_COMPLETE = "dss.regPage";
    public static final String OAM_PAGE_DSS_REGISTRATION_COMPLETE_TYPE_VALUE = "digital subscription registration complete";
    /**
     * No key constant in this class is paired with this value by name.
     */
    public static final String OAM_PAGE_DSS_PURCHAE_CONFIRM_TYPE_VALUE = "digital subscription purchased";

    // siteHier
    public static final String OAM_PAGE_SITE_HIER                         = "page.siteHier";
    /**
     * Two %s slots joined by one colon, so formatting OAM_APPSTATE_DSS_PAGE and
     * OAM_APPSTATE_DSS_PAGE_OFFERS gives digital:offers.
     */
    public static final String OAM_PAGE_SITE_HIER_VALUE                   = "%s:%s";// use "page.siteHier" to equal this

    // DSS Global Section and Name
    public static final String OAM_APPSTATE_DSS_PAGE                      = "digital";
    public static final String OAM_APPSTATE_DSS_PAGE_OFFERS               = "offers";
    public static final String OAM_APPSTATE_DSS_PAGE_LOGIN_TYPE           = "account";
    public static final String OAM_APPSTATE_DSS_PAGE_LOGIN                = "login";
    public static final String OAM_APPSTATE_DSS_PAGE_REGISTRATION         = "registration";

    //-------------------------------------------------------------------------
    //* page.name
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_NAME =
        "page.name";

    //instance1
    public static final String OAM_PAGE_NAME_VALUE = "%s:%s:%s:%s:%s.";
    /**
     * Same key text as OAM_PAGE_NAME; only the pattern differs, with four colon-joined parts and
     * no trailing period instead of five parts and a period.
     */
    public static final String OAM_PAGE_NAME_SECTIONFRONT_TOPIC =
        "page.name";
    /**
     * String.format(OAM_PAGE_NAME_SECTIONFRONT_TOPIC_VALUE, "a", "b", "c", "d") gives a:b:c:d,
     * while the search pattern with the same four arguments gives a:b:c:d. with a closing period.
     */
    public static final String OAM_PAGE_NAME_SECTIONFRONT_TOPIC_VALUE = "%s:%s:%s:%s";

    //instance2 {{search}}
    public static final String OAM_PAGE_NAME_SEARCH_VALUE = "%s:%s:%s:%s.";

    //instance3 {{specialsection:{{category}}}
    public static final String OAM_PAGE_NAME_SPECIAL_SECTION_VALUE = "%s:%s:%s:%s:%s.";

    //-------------------------------------------------------------------------
    //* page.type
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_TYPE =
        "page.type";

    /**
     * One %s, so the page type text is sent unchanged, and a number argument is turned into its
     * decimal text.
     */
    public static final String OAM_PAGE_TYPE_VALUE = "%s";//use page.type to equal this

    //-------------------------------------------------------------------------
    //* page.section
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_SECTION =
        "page.section";
    /**
     * The section on its own; the login variant on the next line joins two parts with a colon.
     */
    public static final String OAM_PAGE_SECTION_VALUE = "%s";//use page.section to equal this
    /**
     * Formatting OAM_APPSTATE_DSS_PAGE_LOGIN_TYPE and OAM_APPSTATE_DSS_PAGE_LOGIN yields
     * account:login.
     */
    public static final String OAM_PAGE_SECTION_LOGIN_VALUE = "%s:%s";

    //-------------------------------------------------------------------------
    //* nav.type
    //-------------------------------------------------------------------------
    public static final String OAM_NAV_TYPE =
        "nav.type";
    public static final String OAM_NAV_TYPE_VALUE = "%s";//use nav.type to equal this

    //-------------------------------------------------------------------------
    //* nav.referringSection
    //-------------------------------------------------------------------------
    public static final String OAM_NAV_REFERRING_SECTION =
        "nav.referringSection";
    public static final String OAM_NAV_REFERRING_SECTION_VALUE = "%s";//use nav.referringSection to equal this

    //-------------------------------------------------------------------------
    //* linkOrContentType
    //-------------------------------------------------------------------------
    public static final String OAM_LINK_CONTENTTYPE =
        "linkOrContentType";
    /**
     * Same key text as OAM_INCONTENT_LINK_CONTENTTYPE, which pairs with the in-%s photogallery
     * pattern instead of this bare %s.
     */
    public static final String OAM_LINK_CONTENTTYPE_VALUE = "%s";//use linkOrContentType to equal this

    //-------------------------------------------------------------------------
    //* dss linkOrContentType
    //-------------------------------------------------------------------------
    public static final String OAM_LINK_CONTENTTYPE_DSS_MODAL_VALUE = "%s";

    //-------------------------------------------------------------------------
    //* action.type customnav
    //-------------------------------------------------------------------------
    public static final String OAM_ACTION_TYPE_CUSTOM_NAV =
        "customnav";

    //-------------------------------------------------------------------------
    //* content.articleView
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_ARTICLEVIEW =
        "content.articleView";
    /**
     * The content counters from here on use %d and so need integers: 1 formats to 1, while Boolean
     * true throws IllegalFormatConversionException.
     */
    public static final String OAM_CONTENT_ARTICLEVIEW_VALUE = "%d";//use content.articleView to equal this

    //-------------------------------------------------------------------------
    //* content.articlePreview
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_ARTICLEPREVIEW =
        "content.articlePreview";
    public static final String OAM_CONTENT_ARTICLEPREVIEW_VALUE = "%d";//use content.articlePreview to equal this

    //-------------------------------------------------------------------------
    //* content.articleFullView
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_ARTICLEFULLVIEW =
        "content.articleFullView";
    public static final String OAM_CONTENT_ARTICLEFULLVIEW_VALUE = "%d";//use content.articleFullView to equal this

    //-------------------------------------------------------------------------
    //* content.photo
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_PHOTO =
        "content.photo";
    public static final String OAM_CONTENT_PHOTO_VALUE = "%d";//use content.photo to equal this

    //-------------------------------------------------------------------------
    //* content.photoID
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_PHOTO_ID =
        "content.photoID";
    /**
     * Uses %s, unlike the integer photo counter above, so an id containing letters formats without
     * error.
     */
    public static final String OAM_CONTENT_PHOTO_ID_VALUE = "%s";//use content.photoID to equal this

    //-------------------------------------------------------------------------
    //* in-content.page.type
    //-------------------------------------------------------------------------
    public static final String OAM_INCONTENT_PAGE_TYPE =
        "page.type";
    /**
     * Its key is page.type, the same as OAM_PAGE_TYPE; the pattern wraps its argument, so
     * OAM_ITEM_TYPE_ARTICLE gives in-story photogallery.
     */
    public static final String OAM_INCONTENT_PAGE_TYPE_VALUE = "in-%s photogallery";

    //-------------------------------------------------------------------------
    //* content.saveStatus
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_SAVESTATUS =
        "content.saveStatus";
    /**
     * Takes OAM_STATUS_SAVED or OAM_STATUS_NOTSAVED; %s does not restrict the argument.
     */
    public static final String OAM_CONTENT_SAVESTATUS_VALUE = "%s";//use content.saveStatus to equal this

    //-------------------------------------------------------------------------
    //* content.readStatus
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_READSTATUS =
        "content.readStatus";
    /**
     * No read-status values are defined in this class, and whatever text is passed comes out
     * unchanged.
     */
    public static final String OAM_CONTENT_READSTATUS_VALUE = "%s";//use content.readStatus to equal this

    //-------------------------------------------------------------------------
    //* content.followStatus
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_FOLLOWSTATUS =
        "content.followStatus";
    /**
     * Takes OAM_STATUS_FOLLOWED or OAM_STATUS_NOTFOLLOWED.
     */
    public static final String OAM_CONTENT_FOLLOWSTATUS_VALUE = "%s";//use content.followStatus to equal this

    //-------------------------------------------------------------------------
    //* content.publishTime
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_PUBLISHTIME =
        "content.publishTime";
    /**
     * Expects the time as ready-made text; a Date or other object is rendered through its own
     * toString(), not a chosen date layout.
     */
    public static final String OAM_CONTENT_PUBLISHTIME_VALUE = "%s";//use content.publishTime to equal this

    //-------------------------------------------------------------------------
    //* content.byline
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_BYLINE =
        "content.byline";
    public static final String OAM_CONTENT_BYLINE_VALUE = "%s";//use content.byline to equal this

    //-------------------------------------------------------------------------
    //* content.slug
    //-------------------------------------------------------------------------
    public static final String OAM_CONTENT_SLUG =
        "content.slug";
    public static final String OAM_CONTENT_SLUG_VALUE = "%s";//use content.slug to equal this

    //-------------------------------------------------------------------------
    //* page.global.site
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_SITE =
        "page.site";
    public static final String OAM_PAGE_SITE_VALUE = "%s";//use page.site to equal this

    //-------------------------------------------------------------------------
    //* page.global.globalHier
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_GLOBAL_HIER =
        "page.globalHier";
    /**
     * Shares the page.globalHier key with the login pattern below, which joins three parts with
     * colons.
     */
    public static final String OAM_PAGE_GLOBAL_HIER_VALUE = "%s";//use page.globalHier to equal this

	//-------------------------------------------------------------------------
	//* page.global.globalHier->Login
	//-------------------------------------------------------------------------
    public static final String OAM_PAGE_GLOBAL_HIER_LOGIN_VALUE = "%s:%s:%s";

    //-------------------------------------------------------------------------
    //* page.global.topSection
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_TOP_SECTION =
        "page.topSection";
    public static final String OAM_PAGE_TOP_SECTION_VALUE = "%s";//use page.topSection to equal this

    //-------------------------------------------------------------------------
    //* page server
    //-------------------------------------------------------------------------
    public static final String OAM_PAGE_SERVER =
        "page.server";
    /**
     * Two arguments around a fixed :NR- infix, so String.format(OAM_PAGE_SERVER_VALUE, "a", "b")
     * gives a:NR-b.
     */
    public static final String OAM_PAGE_SERVER_VALUE = "%s:NR-%s";

    //-------------------------------------------------------------------------
    //* topic
    //-------------------------------------------------------------------------
    public static final String OAM_TOPIC_NAME =
        "topic.name";
    public static final String OAM_TOPIC_NAME_VALUE = "%s";//use topic.name to equal this

    //-------------------------------------------------------------------------
    //* marketing.push
    //-------------------------------------------------------------------------
    public static final String OAM_MARKETING_PUSH =
        "marketing.push";
    /**
     * A single %s, so null becomes the text null rather than an empty value.
     */
    public static final String OAM_MARKETING_PUSH_VALUE = "%s";

    //-------------------------------------------------------------------------
    //* in-content linkOrContentType
    //-------------------------------------------------------------------------
    public static final String OAM_INCONTENT_LINK_CONTENTTYPE =
        "linkOrContentType";
    /**
     * Same key as OAM_LINK_CONTENTTYPE and same pattern as OAM_INCONTENT_PAGE_TYPE_VALUE, so one
     * argument such as story gives in-story photogallery under either key.
     */
    public static final String OAM_INCONTENT_LINK_CONTENTTYPE_VALUE = "in-%s photogallery";

    //AppAction Section
    public static final String OAM_APPACTION_SPECIAL_SECTION_VALUE = "%s:%s:%s:%s";

    //special section
    public static final String OAM_APPSTATE_SPECIAL_SECTION_VALUE = "%s:%s:%s:%s.";

    //story Gallery
    public static final String OAM_APPSTATE_STORY_GALLERY_VALUE = "%s:%s:%s:%s:%s.";

    //DSS login and registration
    public static final String OAM_APPSTATE_DSS_LOGIN_PAGE_VALUE = "%s:%s:%s:%s:%s:%s.";
    /**
     * Five parts and a trailing period, one fewer than the login pattern above, where six
     * arguments a to f give a:b:c:d:e:f.
     */
    public static final String OAM_APPSTATE_DSS_REGISTRATION = "%s:%s:%s:%s:%s.";

    //Section Topic
    public static final String OAM_APPSTATE_SECTION_TOPIC_VALUE = "%s:%s:%s:%s.";

    /* ITEM TYPE VALUES START ***********************************************************************************************************************/
    public static final String OAM_ITEM_TYPE_ARTICLE				= "story";
    /**
     * The short forms photog and inphotog are separate strings from photogallery, so a comparison
     * must use the exact constant.
     */
    public static final String OAM_ITEM_TYPE_GALLERY				= "photogallery";
    public static final String OAM_ITEM_TYPE_GALLERY_SHORT          = "photog";
    public static final String OAM_ITEM_TYPE_IN_CONTENT_GALLERY_SHORT = "inphotog";
    public static final String OAM_ITEM_TYPE_SECTION				= "front";
    public static final String OAM_ITEM_TYPE_TOPIC					= "topic";
    public static final String OAM_ITEM_TYPE_COLUMN					= "column";
    public static final String OAM_ITEM_TYPE_BLOGPOST				= "post";
    public static final String OAM_ITEM_TYPE_RESTAURANT				= "restaurant";
    /**
     * Equals OAM_ACTION_TYPE_SAVE, so the same text serves as both an action type and an item
     * type.
     */
    public static final String OAM_ITEM_TYPE_SAVE_CONTENT				= "savecontent";
    public static final String OAM_ITEM_TYPE_IMAGE					= "photo";

}
