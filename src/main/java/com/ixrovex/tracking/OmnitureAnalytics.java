/*
 * Builds analytics key-value payloads for screen views and user actions, then sends them through
 * Analytics.trackState for screens and Analytics.trackAction for interactions. Each public track
 * method clears the one shared map and fills it from the content item, the device screen, sign-in
 * data and resource strings. It then hands the map to the private trackState or trackAction
 * wrapper, which adds the subscription and notification fields before sending. The current
 * section, current app state and referring section persist between calls, so some methods read
 * what an earlier call stored. Story previews from home read the referring section, and follow and
 * nav-customization actions reuse the last page state as their page name.
 */
package com.ixrovex.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.mobile.Analytics;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.Metadata;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.data.dataobjects.TaxonomyType;
import com.cyvarix.next.managers.TopicManager;
import com.cyvarix.next.util.SavedItemCache;
import com.cyvarix.next.util.TimeUtilities;
import com.ensighten.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Final class with a private constructor, so getSingleInstance is the only way to get an instance.
 * Nothing here synchronizes access to the shared map or the section fields, so track calls made at
 * the same time from several threads would interleave their writes.
 */
public final class OmnitureAnalytics {

    /**
     * Top-level section of the screen most recently tracked, e.g. "news" from a section path
     * "/news/local". Most track methods set it. trackArticlePreviewDismissAction and
     * trackNavCustomizationAction only read it, so they report the section left by the previous
     * call.
     */
    private String mCurrentSection = null;
    /**
     * Page name of the last tracked screen: colon-joined parts, usually ending in a period. It is
     * null until a method sets it. trackTopicFollowAction and trackNavCustomizationAction copy it
     * into page.name without setting it. Search, preview-dismiss, save and share calls leave it
     * unchanged.
     */
    private String mCurrentAppState = null;
    /**
     * Last section front name or topic name viewed. trackSectionFrontPageView and trackTopicView
     * write it, and only the home-originated view and preview cases of trackStoryView read it,
     * where null is sent as "".
     */
    private String mReferringSection = null;
    /**
     * One map reused for every payload. Each track method clears it first, so a payload never
     * carries keys from the previous one, and getTrackActionData returns this same instance rather
     * than a new map.
     */
    private HashMap<String, Object> mOmnitureData;
    /**
     * trackState and trackAction copy this and the segments field into every payload. The
     * constructor sets both to "", so the keys are present with an empty value until the setters
     * run.
     */
    private String mNotificationGlobalStatus;
    private String mNotificationSegments;
    /**
     * Optional source of the subscriber.attributes value. When this is null, or when it returns
     * null, that key is not added.
     */
    private SubscriptionStateGeneratorInterface mSubscriptionStateGenerator;


    /**
     * Tells trackStoryView how the article was reached. The two FromHome values add the referring
     * section and nav type "outfit", and the swipe values use nav type "swipe".
     * ArticleViewFromPush adds the push marketing flag with nav type "pop". Preview values set
     * content.articlePreview; the others set content.articleView.
     */
    public enum ArticleViewType {
        ArticleViewFromHome,
        ArticlePreviewFromHome,
        ArticleViewFromPush,
        ArticlePreviewThroughSwipe,
        ArticleViewThroughSwipe
    }


    /**
     * Lazily initialized singleton via a holder class.
     *
     * @return the single instance
     */
    public static OmnitureAnalytics getSingleInstance() {
        // The holder class is initialized only on the first call here, and the JVM runs class
        // initialization once. Every caller therefore gets the same instance without explicit
        // locking.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stored and copied into every later state or action payload as notification.globalStatus,
     * exactly as given.
     */
    public void setNotificationGlobalStatus(final String notificationGlobalStatus){
        mNotificationGlobalStatus = notificationGlobalStatus;
    }

    /**
     * Copied into every later payload as notification.segment. It must be set before a track call
     * for that call to include the new value.
     */
    public void setNotificationSegments(final String notificationSegments){
        mNotificationSegments = notificationSegments;
    }

    /**
     * Installs the callback that trackState and trackAction query on each send. Passing null stops
     * the subscriber.attributes key from being added.
     */
    public void setSubscriptionStateGenerator(final SubscriptionStateGeneratorInterface subscriptionStateGeneratorInterface){
        mSubscriptionStateGenerator = subscriptionStateGeneratorInterface;
    }

    /**
     * Holds the instance, so construction happens only when INSTANCE is first read.
     */
    private static class SingletonHolder {
        private static final OmnitureAnalytics INSTANCE = new OmnitureAnalytics();
    }

    /**
     * Starts the notification fields at "", so the wrappers send empty strings rather than null
     * until a setter is called.
     */
    private OmnitureAnalytics() {
        mOmnitureData = new HashMap<String, Object>();
        mNotificationGlobalStatus = "";
        mNotificationSegments = "";
    }

    /**
     * Returns the text between the last "/" and the last "-" of the URL; for
     * "news/city-council-vote-12345" that is "city-council-vote". A null URL gives "". A URL with
     * no "-", or whose last "-" comes before its last "/", makes the end index smaller than the
     * start, so substring throws and the catch returns "". With no "/" at all, the slug starts at
     * index 0, so "story-1" gives "story".
     */
    private String getSlugFromUrl(final String webUrl) {
        String slug;

        try {

            slug = (webUrl == null) ? "" : webUrl.substring(webUrl.lastIndexOf("/") + 1, webUrl.lastIndexOf("-"));

        } catch (NullPointerException | StringIndexOutOfBoundsException e) {
            //String url not set or invalid
            slug = "";
        }

        return slug;

    }

    /**
     * Builds a new SavedItemCache for the given section id on each call. It reports "saved" or
     * "notsaved" for the item's content id, so contentItem must not be null.
     */
    private String getSaveStatus(final Context ctx, final ContentItem contentItem, final int sectionId) {

        SavedItemCache sic = new SavedItemCache(ctx, sectionId);
        return (sic.isSaved(contentItem.get_content_id()) ? "saved" : "notsaved");
    }

    /**
     * Checks every taxonomy item of every taxonomy type and returns "followed" once TopicManager
     * reports any of them as followed, otherwise "notfollowed". A story whose taxonomy has no
     * items yields "notfollowed".
     */
    private String getFollowStatus(Context ctx, ContentItem storyItem) {
        // Get following status
        // Example: notfollowed or followed
        TopicManager topicManager = TopicManager.getInstance(ctx);
        boolean followed = false;

        // Check any of the taxonomy items are followed
        for (TaxonomyType taxonomyType : storyItem.getTaxonomy().get_taxonomyTypes()) {
            for (TaxonomyItem taxonomyItem : taxonomyType.get_taxonomyItems()) {
                if (topicManager.isFollowed(taxonomyItem)) {
                    followed = true;
                    break;
                }
            }

            // The inner break only leaves the item loop. This check stops the type loop as well,
            // so no further items are queried after the first match.
            if (followed) {
                break;
            }
        }

        String followTopic;
        if (followed) {
            followTopic = "followed";
        } else {
            followTopic = "notfollowed";
        }

        return followTopic;
    }

    /**
     * Only the portrait constant gives "portrait"; every other orientation value, including
     * undefined, is reported as "landscape". trackSectionFrontPageView relies on this string to
     * decide whether to send page.number.
     */
    private String getScreenOrientation(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        return String.format("%s", (config.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
    }

    /**
     * Returns width by height in pixels, e.g. "1080x1920". On platform versions without
     * Display.getSize the call throws NoSuchMethodError, and the older getWidth and getHeight
     * supply the numbers instead. The lint annotation silences the API-level warning for that
     * call.
     */
    @SuppressLint("NewApi")
    private String getScreenSize(final Context context) {

        Point size = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            display.getSize(size);
            return String.format("%dx%d", size.x, size.y);
        } catch (java.lang.NoSuchMethodError ignore) {
            return String.format("%dx%d", display.getWidth(), display.getHeight());
        }
    }

    /**
     * Maps numeric content types to report labels: 0 story, 1 post, 2 column, 4 photogallery, 5
     * photo. Any other value, such as 3 or a negative number, gives "". That leaves an empty final
     * segment in page names, e.g. "xx:Android:news:slug:.".
     */
    private String getOmnitureTypeForContent(final int itemType) {

        String omnitureType;

        switch (itemType) {
            case 1: {
                omnitureType = "post";
                break;
            }

            case 4: {
                omnitureType = "photogallery";
                break;
            }

            case 0: {
                omnitureType = "story";
                break;
            }

            case 2: {
                omnitureType = "column";
                break;
            }

            case 5: {
                omnitureType = "photo";
                break;
            }

            default: {
                omnitureType = "";
                break;
            }

        }

        return omnitureType;
    }

    /**
     * Linear search that returns the value of the first entry whose key equals the given key. It
     * returns null when no entry matches, including for an empty list, and ignores later entries
     * with the same key. trackSectionFrontPageView treats null as "not mapped" and falls back to a
     * cache lookup.
     */
    public static String getMetadataValue(final List<Metadata> metadataArray, final String key) {
        // Find the metadata with the given key
        String returnValue = null;

        for (Metadata item : metadataArray) {
            if (item.getKey().equals(key)) {
                returnValue = item.getValue();
                break;
            }
        }

        return returnValue;
    }

    /**
     * Sends a state call for an article screen. story must not be null. ssor_id and
     * articlePremiumStatus may be null or empty, and their keys are then left out. Afterwards
     * mCurrentSection and mCurrentAppState describe this article for later action calls.
     */
    public void trackStoryView(final Context ctx, final ContentItem story, int savedSectionID, boolean isLoggedIn,
                               boolean storyWasPreviouslyRead, final String ssor_id,
                               final String articlePremiumStatus, ArticleViewType articleViewType) {

        // Reduces the section path to its first segment after an optional leading slash.
        // "/news/local" becomes "news" and "sports/nfl" becomes "sports". A path of just "/" gives
        // "". A null path is replaced by a single space, which passes through the split unchanged
        // as " ".
        mCurrentSection = (story.getSection_path() != null) ? story.getSection_path() : " ";
        mCurrentSection = mCurrentSection.substring(
                mCurrentSection.indexOf("/") == 0 ? mCurrentSection.indexOf("/") + 1 : 0
        ).split("/")[0];

        // Clearing first keeps keys from the previous payload, such as nav.referringSection or the
        // dss fields, out of this one.
        mOmnitureData.clear();
        // page.server is the abbreviation resource followed by ":NR-Android", e.g. "xx:NR-Android"
        // for an abbreviation "xx".
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(story.get_type())));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        // Joins abbreviation, "Android", section, slug and type with colons and adds a trailing
        // period, e.g. "xx:Android:news:city-council-vote:story.".
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(story.getWeb_url()), getOmnitureTypeForContent(story.get_type()));
        // A name longer than 100 characters keeps its first 98 characters plus a period, so a
        // 120-character name is sent as 99 characters ending in ".".
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(story.getWeb_url())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.number", String.format("%d", 1));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(story.get_type())));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(story.getWeb_url())));
        mOmnitureData.put("linkOrContentType", String.format("%s", getOmnitureTypeForContent(story.get_type())));
        mOmnitureData.put("content.byline", String.format("%s", story.get_credit()));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("content.publishTime", String.format("%s", TimeUtilities.getReportingDateInUTCFromTimestamp(story.get_created_on())));
        mOmnitureData.put("content.saveStatus", String.format("%s", getSaveStatus(ctx, story, savedSectionID)));
        mOmnitureData.put("content.followStatus", String.format("%s", getFollowStatus(ctx, story)));
        mOmnitureData.put("content.readStatus", String.format("%s", (storyWasPreviouslyRead ? "read" : "unread")));

        // Only this switch depends on how the article was reached. A null articleViewType makes
        // the switch throw NullPointerException before anything is sent.
        switch (articleViewType) {
            case ArticlePreviewFromHome: {
                mOmnitureData.put("content.articlePreview", String.format("%d", 1));
                // mReferringSection holds whatever the last trackSectionFrontPageView or
                // trackTopicView stored, so home views report where the reader came from. Before
                // either method has run it is sent as "".
                mOmnitureData.put("nav.referringSection", String.format("%s", (mReferringSection != null) ? mReferringSection : ""));
                mOmnitureData.put("nav.type", String.format("%s", "outfit"));
                break;
            }

            case ArticleViewFromHome: {
                mOmnitureData.put("content.articleView", String.format("%d", 1));
                mOmnitureData.put("nav.referringSection", String.format("%s", (mReferringSection != null) ? mReferringSection : ""));
                mOmnitureData.put("nav.type", String.format("%s", "outfit"));
                break;
            }

            case ArticleViewThroughSwipe: {
                mOmnitureData.put("content.articleView", String.format("%d", 1));
                mOmnitureData.put("nav.type", String.format("%s", "swipe"));
                break;
            }

            case ArticlePreviewThroughSwipe: {
                mOmnitureData.put("content.articlePreview", String.format("%d", 1));
                mOmnitureData.put("nav.type", String.format("%s", "swipe"));
                break;
            }
            // Push opens send no referring section; marketing.push records the source instead.
            case ArticleViewFromPush:{
                mOmnitureData.put("content.articleView", String.format("%d", 1));
                mOmnitureData.put("marketing.push", String.format("%s", "push notification"));
                mOmnitureData.put("nav.type", String.format("%s", "pop"));
                break;
            }
            default:{
                //Do nothing for undefined type.
                break;
            }
        }

        mOmnitureData.put("view", String.format("%s", "yes"));
        mOmnitureData.put("ad.size", "#");
        mOmnitureData.put("content.meteredPage", "#");
        // TextUtils.isEmpty accepts null, so a missing sign-in id or premium status only omits the
        // key. Most other methods call isEmpty on ssor_id directly and need it to be non-null.
        if (!TextUtils.isEmpty(ssor_id)) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        if (!TextUtils.isEmpty(articlePremiumStatus)) {
            mOmnitureData.put("content.premStatus", articlePremiumStatus);
        }
        mOmnitureData.put("content.byline", String.format("%s", story.get_credit()));
        mOmnitureData.put("ssor.subscriptions", "#");
        mOmnitureData.put("ad.impression", "#");

        // Same text as page.name before truncation. For names over 100 characters the two
        // therefore differ, and later follow and nav-customization actions report this untruncated
        // form as their page name.
        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(story.getWeb_url()), getOmnitureTypeForContent(story.get_type()));

        // The two-argument trackState passes a null Context to the subscription generator.
        trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackStoryView", mOmnitureData);
    }

    /**
     * Sends the "view full article" action when a reader goes from an article preview to the full
     * text. It does not recompute the section from storyItem. page.section, page.globalHier and
     * the page name use mCurrentSection from the previous call, normally the trackStoryView for
     * the same article. ssor_id must not be null because isEmpty is called on it directly.
     */
    public void trackArticlePreviewDismissAction(Context ctx, ContentItem storyItem, int savedSectionID,
                                                 boolean isLoggedIn, boolean alreadyRead, String ssor_id,
                                                 String articlePremiumStatus) {
        mOmnitureData.clear();
        mOmnitureData.put("content.articleFullView", String.format("%d", 1));
        mOmnitureData.put("content.articleView", String.format("%d", 1));
        mOmnitureData.put("content.byline", String.format("%s", storyItem.get_credit()));
        mOmnitureData.put("content.followStatus", String.format("%s", getFollowStatus(ctx, storyItem)));
        mOmnitureData.put("content.publishTime", String.format("%s", TimeUtilities.getReportingDateInUTCFromTimestamp(storyItem.get_created_on())));
        mOmnitureData.put("content.readStatus", String.format("%s", (alreadyRead ? "read" : "unread")));
        mOmnitureData.put("content.saveStatus", String.format("%s", getSaveStatus(ctx, storyItem, savedSectionID)));
        // content.premStatus is stored even when null or empty, whereas trackStoryView leaves the
        // key out in that case.
        mOmnitureData.put("content.premStatus", articlePremiumStatus);
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(storyItem.getWeb_url())));
        mOmnitureData.put("linkOrContentType", String.format("%s", "view full article"));
        mOmnitureData.put("nav.type", String.format("%s", "article preview"));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(storyItem.getWeb_url()), getOmnitureTypeForContent(storyItem.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.number", String.format("%d", 1));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(storyItem.get_type())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));

        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }

        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        // Sent as "no" here, while trackStoryView and trackSpecialSectionPageView send "yes".
        mOmnitureData.put("view", String.format("%s", "no"));

        trackAction("view full article", mOmnitureData, ctx);
        logValuesOut("trackArticlePreviewDismissAction", mOmnitureData);
    }

    /**
     * Sends the search screen state. The section is forced to "search", so the page name is
     * "xx:Android:search:search." and the type and content type are "search" too. searchTerm and
     * ssor_id must not be null. The page name goes straight to trackState without updating
     * mCurrentAppState, which keeps the previous screen's name.
     */
    public void trackSearchPageView(Context ctx, String searchTerm, boolean isLoggedIn, String ssor_id) {
        mCurrentSection = "search";

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        String pageName = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "search");
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);

        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.number", String.format("%d", 1));
        mOmnitureData.put("page.search", String.format("%d", 1));
        // Lowercasing makes "Election" and "election" report the same term. A null searchTerm
        // throws here, before anything is sent.
        mOmnitureData.put("page.searchTerm", String.format("%s", searchTerm.toLowerCase()));
        mOmnitureData.put("linkOrContentType", String.format("%s", mCurrentSection));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("ad.size", "#");
        mOmnitureData.put("content.meteredPage", "#");

        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }

        mOmnitureData.put("ssor.subscriptions", "#");
        mOmnitureData.put("ad.impression", "#");

        trackState(pageName, mOmnitureData);

        logValuesOut("trackSearchPageView", mOmnitureData);
    }

    /**
     * Overload for state calls that have no Context at hand; the subscription generator receives
     * null.
     */
    private void trackState(final String currentAppState, final HashMap<String, Object> omnitureData){
        trackState(currentAppState, omnitureData, null);
    }
    /**
     * Adds subscription and notification fields to the caller's map, then sends the state. On
     * OutOfMemoryError it requests garbage collection and retries the send once with the map as it
     * stands. A second OutOfMemoryError is caught and ignored, so the caller carries on. Other
     * exceptions are not caught and reach the caller.
     */
    private void trackState(final String currentAppState, final HashMap<String, Object> omnitureData, final Context context){
        try{
            if(mSubscriptionStateGenerator != null){
                String subsciptionState = mSubscriptionStateGenerator.getSubscriptionState(context);

                // A null result leaves any existing subscriber.attributes key as it is. After a
                // fresh clear the key stays absent, but when one map is sent twice, as in
                // trackOffersPage, it keeps the earlier value.
                if(subsciptionState != null){
                    omnitureData.put("subscriber.attributes"   , subsciptionState);
                }
            }

            omnitureData.put("notification.globalStatus", mNotificationGlobalStatus);
            omnitureData.put("notification.segment", mNotificationSegments);

            Analytics.trackState(currentAppState, omnitureData);

            Utils.toJSONString(omnitureData);

        } catch (OutOfMemoryError error){
            // System.gc only requests a collection. The retry can fail again, and the inner catch
            // absorbs that.
            System.gc();
            try{
                Analytics.trackState(currentAppState, omnitureData);
            } catch (OutOfMemoryError error2){}
        }
    }

    /**
     * Follows the same sequence as trackState but sends through Analytics.trackAction. The first
     * argument is the action name, such as "save" or "follow", and the caller's Context is passed
     * to the generator. The retry after OutOfMemoryError also works the same way.
     */
    private void trackAction(final String currentAppState, final HashMap<String, Object> omnitureData, final Context context){
        try{
            if(mSubscriptionStateGenerator != null){
                String subsciptionState = mSubscriptionStateGenerator.getSubscriptionState(context);

                if(subsciptionState != null){
                    omnitureData.put("subscriber.attributes"   , subsciptionState);
                }
            }

            omnitureData.put("notification.globalStatus", mNotificationGlobalStatus);
            omnitureData.put("notification.segment", mNotificationSegments);

            Utils.toJSONString(omnitureData);

            Analytics.trackAction(currentAppState, omnitureData);

        } catch (OutOfMemoryError error){
            System.gc();
            try{
                Analytics.trackAction(currentAppState, omnitureData);
            } catch (OutOfMemoryError error2){}
        }
    }

    /**
     * Sends the state for a section front page. sectionItem must not be null, even for the
     * saved-items id, because its metadata and name are read further down. The section name comes
     * from the id check, then the OmnitureSectionMap metadata, and finally a cache lookup by
     * section id when the metadata has no entry.
     */
    public void trackSectionFrontPageView(Context ctx, final int sectionId, int pageNumber, boolean isLoggedIn, String ssor_id, SectionItem sectionItem) {
        String pageName = null;

        // 1000000 is the id of the saved items section
        if ((sectionId) == 1000000) {
            mCurrentSection = "saved";
        } else {
            mCurrentSection = getMetadataValue(sectionItem.getMetadata(), "OmnitureSectionMap");
        }

        // Null here means the metadata has no OmnitureSectionMap entry. The cache helper then
        // resolves the name from the section id, passed as its decimal string.
        if (mCurrentSection == null) {
            mCurrentSection = DSCacheAccessHelper.getSectionNameFromTribSectionId(ctx,
                    String.valueOf(sectionId));
        }

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", "front"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));

        pageName = getMetadataValue(sectionItem.getMetadata(), "OmniPage");
        mOmnitureData.put("page.name", pageName);

        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front"));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("linkOrContentType", String.format("%s", "front"));
        // pageNumber is zero-based, so 0 is sent as "1". It is only sent in landscape; in portrait
        // the key is absent.
        if (getScreenOrientation(ctx).equalsIgnoreCase("landscape")) {
            mOmnitureData.put("page.number", String.format("%d", pageNumber + 1));
        }
        mOmnitureData.put("page.type", String.format("%s", "front"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }

        // Unlike page.name, which ends in "front", the state name carries a trailing period, e.g.
        // "xx:Android:news:front.".
        mCurrentAppState = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front");
        // Stored after the payload is built, so the next home-originated trackStoryView reports
        // this section item's getName value as its referrer, not the mapped section name.
        mReferringSection = sectionItem.getName();
        trackState(mCurrentAppState, mOmnitureData);
        logValuesOut("trackSectionFrontPageView", mOmnitureData);
    }

    /**
     * Sends the state for a page of a fixed special section. The section is always
     * "food:samplecritic" and the top section "food", whatever the arguments. The state name and
     * page.name come out as the same text: page_name "list" with pageType "review" gives
     * "xx:Android:food:samplecritic:list:review.". ssor_id must not be null.
     */
    public void trackSpecialSectionPageView(Context ctx, String pageType, boolean isLoggedIn, String ssor_id,String page_name) {

        mCurrentSection = "food:samplecritic";
        String pageName = null;

        mOmnitureData.clear();
        mCurrentAppState = String.format(String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, page_name+":"+pageType));
        pageName = String.format(String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, page_name, pageType));
        mOmnitureData.put("linkOrContentType", String.format("%s", pageType));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.topSection", String.format("%s", "food"));
        mOmnitureData.put("page.type", String.format("%s", pageType));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("view", String.format("%s", "yes"));
        trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackSpecialSectionPageView", mOmnitureData);

    }

    /**
     * Sends a "Segment opt-in" action after a notification segment choice. The section becomes
     * "notification", segment_optin goes into notification.type, and notification.segementChange
     * is the Integer 1 rather than a string. mCurrentAppState becomes
     * "xx:Android:notification:digital:login:account.", which later follow and nav actions will
     * send as page.name.
     */
    public void trackSegmentOptAction(Context ctx,String segment_optin,boolean isLoggedIn,String ssor_id){

        mCurrentSection = "notification";
        mOmnitureData.clear();
        mOmnitureData.put("view", String.format("%s", "no"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "segmented opt-in"));
        mOmnitureData.put("notification.type",segment_optin);
        //Track notifications segment change here.
        mOmnitureData.put("notification.segementChange", 1);
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.section", mCurrentSection);

        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","login","account");
        trackAction("Segment opt-in", mOmnitureData, ctx);
    }

    /**
     * Builds the same payload as trackSegmentOptAction, but sets notification.menuOpen and sends
     * the action name "enter notification panel". It leaves mCurrentAppState set to the same
     * notification account name.
     */
    public void trackNotificationPanelOpenAction(Context ctx,String segment_optin,boolean isLoggedIn,String ssor_id){

        mCurrentSection = "notification";
        mOmnitureData.clear();
        mOmnitureData.put("view", String.format("%s", "no"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "notification menu"));
        mOmnitureData.put("notification.type",segment_optin);
        //Track notification menu open here.
        mOmnitureData.put("notification.menuOpen", 1);
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.section", mCurrentSection);

        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","login","account");
        trackAction("enter notification panel", mOmnitureData, ctx);
    }
    /**
     * Sends an action on the fixed food special section. action is formatted as a decimal string
     * under action.save, so 1 becomes "1". actionValue serves as both the action name and the last
     * part of mCurrentAppState, which here has no trailing period, e.g.
     * "xx:Android:food:samplecritic:bookmark". page.name is the five-part name with a trailing
     * period, built from page_name and pageType.
     */
    public void trackSpecialSectionPageAction(Context ctx, String actionValue, int action,
                                              String actionType, boolean isLoggedIn, String ssor_id,String page_name,String pageType) {
        String pageName = null;

        mCurrentSection = "food:samplecritic";
        pageName = String.format(String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, page_name, pageType));
        mOmnitureData.clear();
        mCurrentAppState =String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, actionValue);
        mOmnitureData.put("action.save", String.format("%d",action));
        mOmnitureData.put("action.type", String.format("%s", actionType));
        mOmnitureData.put("linkOrContentType", String.format("%s", "savecontent"));
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));

        mOmnitureData.put("page.type", String.format("%s", pageType));

        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("view", String.format("%s", "no"));
        trackAction(actionValue, mOmnitureData, ctx);
        logValuesOut("trackSpecialSectionPageAction", mOmnitureData);

    }

    /**
     * Sends the state for one photo of a gallery. galleryItem supplies the section, slug, page
     * name and state name. item is read only when viewingFullGallery is false, so it may be null
     * for full-gallery views. galleryPage is zero-based, so 2 is sent as page.number "3".
     */
    public void trackGalleryView(Context ctx, ContentItem galleryItem,  ContentItem item, int galleryPage, String photoID, boolean viewingFullGallery, boolean isLoggedIn, String ssor_id) {
        String pageName = null;

        mCurrentSection = (galleryItem.getSection_path() != null) ? galleryItem.getSection_path() : " ";
        // Same first-segment reduction of the section path as in trackStoryView.
        mCurrentSection = mCurrentSection.substring(mCurrentSection.indexOf("/") == 0 ? mCurrentSection.indexOf("/") + 1 : 0).split("/")[0];

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        // An embedded gallery is labeled by its parent item's type, so an item of type 0 gives
        // "in-story photogallery". A full gallery uses the gallery's own type, e.g. type 4 gives
        // "photogallery".
        if (!viewingFullGallery) {
            mOmnitureData.put("page.type", String.format("in-%s photogallery", getOmnitureTypeForContent(item.get_type())));
        } else {
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(galleryItem.get_type())));
        }
        mOmnitureData.put("content.photoID", String.format("%s", photoID));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(galleryItem.getWeb_url()), getOmnitureTypeForContent(galleryItem.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(galleryItem.getWeb_url())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.number", String.format("%d", galleryPage + 1));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(galleryItem.getWeb_url())));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        if (!viewingFullGallery) {
            mOmnitureData.put("page.type", String.format("in-%s photogallery", getOmnitureTypeForContent(item.get_type())));
            mOmnitureData.put("linkOrContentType", String.format("in-%s photogallery", getOmnitureTypeForContent(item.get_type())));
        } else {
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(galleryItem.get_type())));
            mOmnitureData.put("linkOrContentType", String.format("%s", getOmnitureTypeForContent(galleryItem.get_type())));
            // The publish time comes from the gallery's publication date rather than its creation
            // time, and only full-gallery views carry it.
            mOmnitureData.put("content.publishTime", String.format("%s", TimeUtilities.getReportingDateInUTCFromTimestamp(galleryItem.get_pub_date())));
        }
        mOmnitureData.put("content.photo", String.format("%d", 1));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.subscriptions", String.format("%s", "#"));

        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(galleryItem.getWeb_url()), getOmnitureTypeForContent(galleryItem.get_type()));

        trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackGalleryView", mOmnitureData);
    }

    /**
     * Sends the state for a topic page. Every hierarchy, section, type and content-type field is
     * the literal "topic", and topic.name carries the chosen topic. The topic name becomes
     * mReferringSection, so a later home-originated article view reports it as the referrer.
     * ssor_id must not be null.
     */
    public void trackTopicView(Context ctx, String topicName, boolean isLoggedIn, String ssor_id) {

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), "topic"));
        mOmnitureData.put("page.globalHier", String.format("%s", "topic"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", "topic"));
        mOmnitureData.put("page.section", String.format("%s", "topic"));

        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", "topic", "topic"));

        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("topic.name", String.format("%s", topicName));
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", "topic", "topic"));
        mOmnitureData.put("page.topSection", String.format("%s", "topic"));
        mOmnitureData.put("page.type", String.format("%s", "topic"));
        mOmnitureData.put("topic.name", String.format("%s", topicName));
        mOmnitureData.put("linkOrContentType", String.format("%s", "topic"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.subscriptions", String.format("%s", "#"));

        mCurrentAppState = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", "topic", "topic");
        mReferringSection = topicName;
        trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackTopicView", mOmnitureData);
    }

    /**
     * Sends a "follow" action for a topic. A null storyItem is treated as not being on a story
     * view: the section is a single space and page.type is "topic". Otherwise the section, slug
     * and type come from the story. page.name is whatever mCurrentAppState holds from the last
     * screen, and it is null if nothing has set it yet.
     */
    public void trackTopicFollowAction(Context ctx, String topicName, ContentItem storyItem, boolean isLoggedIn, String ssor_id) {

        boolean onStoryView;

        if (storyItem == null) {
            mCurrentSection = " ";
        } else {
            mCurrentSection = (storyItem.getSection_path() != null) ? storyItem.getSection_path() : " ";
            mCurrentSection = mCurrentSection.substring(mCurrentSection.indexOf("/") == 0 ? mCurrentSection.indexOf("/") + 1 : 0).split("/")[0];
        }
        onStoryView = (storyItem != null);

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("linkOrContentType", String.format("%s", "followtopic"));

        mOmnitureData.put("page.name", mCurrentAppState);
        mOmnitureData.put("page.section", mCurrentSection);
        mOmnitureData.put("topic.name", String.format("%s", topicName));
        mOmnitureData.put("topic.follow", 1);
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.subscriptions", "#");

        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (onStoryView) {
            mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(storyItem.getWeb_url())));
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(storyItem.get_type())));
        } else {
            mOmnitureData.put("page.type", String.format("%s", "topic"));
        }

        logValuesOut("trackTopicFollowAction", mOmnitureData);

        trackAction("follow", mOmnitureData, ctx);
    }

    /**
     * Sends the "ssor sign-in" action with section "subscription". It stores the account page name
     * "xx:Android:subscription:digital:login:account." in mCurrentAppState, although this payload
     * itself has no page.name. ssor_id must not be null.
     */
    public void trackUserSignIn(Context ctx, boolean isLoggedIn, String ssor_id) {

        mCurrentSection = "subscription";

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "ssor sign-in"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.section", mCurrentSection);

        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","login","account");

        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        logValuesOut("trackUserSignIn", mOmnitureData);
        trackAction("ssor sign-in", mOmnitureData, ctx);
    }

    /**
     * Sends the state for the sign-in page. page.name and the state name are the same six-part
     * account string. The hierarchy fields extend the section with "digital", e.g. page.section
     * "subscription:digital".
     */
    public void trackLogInPage(Context ctx, boolean isLoggedIn, String ssor_id) {

        mCurrentSection = "subscription";

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","login","account"));
        mOmnitureData.put("page.globalHier",String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection,"digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection,"digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s","account"));
        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","login","account");
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        logValuesOut("trackLogInPage", mOmnitureData);
        trackState(mCurrentAppState,mOmnitureData);
    }
    /**
     * Sends the registration page state. isRegisterSuccessful only switches linkOrContentType
     * between "digital subscription registration complete" and "digital subscription
     * registration"; dss.regPage is "1" either way. The state name is
     * "xx:Android:subscription:digital:registration.".
     */
    public void trackRegistrationPage(Context ctx, boolean isLoggedIn, String ssor_id,boolean isRegisterSuccessful) {

        mCurrentSection = "subscription";

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.globalHier",String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection,"digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection,"digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "digital subscription registration"));
        if (isRegisterSuccessful) {
            mOmnitureData.put("linkOrContentType", "digital subscription registration complete");
            mOmnitureData.put("dss.regPage","1");
        } else {
            mOmnitureData.put("linkOrContentType", "digital subscription registration");
            mOmnitureData.put("dss.regPage","1");
        }
        mOmnitureData.put("dss.process","digital subscription app");
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","registration");
        logValuesOut("trackRegistrationPage", mOmnitureData);
        trackState(mCurrentAppState, mOmnitureData);
    }
    /**
     * Sends the offers page state, then sends an action named by subscriptionAction when that is
     * non-empty, using the same map. The second send still holds the fields the first trackState
     * added, and trackAction overwrites them where it has new values. Because TextUtils.isEmpty is
     * used, a null ssor_id or subscriptionAction is accepted here.
     */
    public void trackOffersPage(Context ctx, boolean isLoggedIn, String ssor_id,String subscriptionAction) {

        mCurrentSection = "subscription";

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.globalHier",String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection,"digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection,"digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "digital subscription offers"));
        mOmnitureData.put("linkOrContentType", "digital subscription offers");
        mOmnitureData.put("dss.offers","1");
        mOmnitureData.put("dss.process","digital subscription app");
        if (!TextUtils.isEmpty(ssor_id)) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","offers");
        trackState(mCurrentAppState, mOmnitureData);
        if(!TextUtils.isEmpty(subscriptionAction)) {
            trackAction(subscriptionAction, mOmnitureData, ctx);
        }
    }
    /**
     * Sends the purchase confirmation state with the confirmation number in dss.confirmNum. It
     * uses the same state name as trackRegistrationPage,
     * "xx:Android:subscription:digital:registration.", so only page.type, linkOrContentType and
     * dss.confirmNum tell the two apart in reports.
     */
    public void trackPurchaseConfirmation(Context ctx, boolean isLoggedIn, String ssor_id,String confirmationNum) {

        mCurrentSection = "subscription";

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.globalHier",String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection,"digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection,"digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "digital subscription purchased"));
        mOmnitureData.put("linkOrContentType", "digital subscription purchased");
        mOmnitureData.put("dss.confirmNum",confirmationNum);
        mOmnitureData.put("dss.process","digital subscription app");
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection,"digital","registration");
        logValuesOut("trackRegistrationPage", mOmnitureData);
        trackState(mCurrentAppState, mOmnitureData);
    }
    private void logValuesOut(String method, HashMap<String, Object> values) {

    }


    /**
     * Sends the "customnav" action. It sets neither mCurrentSection nor mCurrentAppState, so
     * page.section and page.name describe the screen of the last call that set them. page.type is
     * always "front", and action.navCustomization is the Integer 1.
     */
    public void trackNavCustomizationAction(Context ctx, boolean isLoggedIn, String ssor_id) {

        mOmnitureData.clear();

        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("linkOrContentType", String.format("%s", "customnav"));

        mOmnitureData.put("action.navCustomization", 1);

        mOmnitureData.put("page.name", mCurrentAppState);
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }
        mOmnitureData.put("ssor.subscriptions", "#");

        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.section", mCurrentSection);

        mOmnitureData.put("page.type", String.format("%s", "front"));

        trackAction("customnav", mOmnitureData, ctx);
        logValuesOut("trackNavCustomizationAction", mOmnitureData);
    }

    /**
     * Sends the "save" action for an article. The section and page name are computed here and
     * truncated as in trackStoryView. getTrackActionData then clears the shared map and fills the
     * common article fields. The map it returns is the same object already held in mOmnitureData.
     * ssor_id must not be null.
     */
    public void trackStorySaveAction(Context ctx, ContentItem story, boolean isLoggedIn, String ssor_id) {

        mCurrentSection = (story.getSection_path() != null) ? story.getSection_path() : " ";
        mCurrentSection = mCurrentSection.substring(mCurrentSection.indexOf("/") == 0 ? mCurrentSection.indexOf("/") + 1 : 0).split("/")[0];

        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(story.getWeb_url()), getOmnitureTypeForContent(story.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }

        mOmnitureData = getTrackActionData(ctx, story, isLoggedIn, ssor_id, pageName);
        mOmnitureData.put("action.type", String.format("%s", "save"));
        mOmnitureData.put("action.save", String.format("%d", 1));
        mOmnitureData.put("linkOrContentType", String.format("%s", "savecontent"));
        mOmnitureData.put("page.section", mCurrentSection);

        trackAction("save", mOmnitureData, ctx);
        logValuesOut("trackStorySaveAction", mOmnitureData);
    }

    /**
     * Sends the "social share" action with the same article fields as trackStorySaveAction. It
     * differs only in linkOrContentType and the action name, and adds no action.type or
     * action.save.
     */
    public void trackStoryShareAction(Context ctx, ContentItem story, boolean isLoggedIn, String ssor_id) {

        mCurrentSection = (story.getSection_path() != null) ? story.getSection_path() : " ";
        mCurrentSection = mCurrentSection.substring(mCurrentSection.indexOf("/") == 0 ? mCurrentSection.indexOf("/") + 1 : 0).split("/")[0];

        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(story.getWeb_url()), getOmnitureTypeForContent(story.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }

        mOmnitureData = getTrackActionData(ctx, story, isLoggedIn, ssor_id, pageName);
        mOmnitureData.put("linkOrContentType", String.format("%s", "social share"));
        trackAction("social share", mOmnitureData, ctx);

        logValuesOut("trackStoryShareAction", mOmnitureData);
    }

    /**
     * Clears the shared map, fills it with the fields common to article actions, and returns that
     * same map. It recomputes mCurrentSection from the story, which matches the caller's value, so
     * page.section agrees with the section inside pageName. story must not be null, and ssor_id
     * must not be null since isEmpty is called on it.
     */
    private HashMap<String, Object> getTrackActionData(Context ctx, ContentItem story, boolean isLoggedIn, String ssor_id, String pageName) {
        mOmnitureData.clear();

        mCurrentSection = (story.getSection_path() != null) ? story.getSection_path() : " ";
        mCurrentSection = mCurrentSection.substring(mCurrentSection.indexOf("/") == 0 ? mCurrentSection.indexOf("/") + 1 : 0).split("/")[0];

        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(story.get_type())));
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(story.getWeb_url())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(story.get_type())));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(story.getWeb_url())));
        mOmnitureData.put("content.byline", String.format("%s", story.get_credit()));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isLoggedIn ? "signed-in" : "signed-out")));
        mOmnitureData.put("content.byline", String.format("%s", story.get_credit()));
        if (!ssor_id.isEmpty()) {
            mOmnitureData.put("ssor.id", ssor_id);
        }

        mOmnitureData.put("ssor.subscriptions", "#");

        return mOmnitureData;
    }
}
