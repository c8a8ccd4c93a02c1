package com.cyvarix.next.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.LayoutItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.DSUtils;
import com.cyvarix.next.util.HttpUtility;
import com.cyvarix.next.util.NetworkUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Used to facilitate the download and caching of all data feed related to the viewing of content
 */

public final class DSWebCacheInterface{
    /**
     * SECTIONS_LMD_KEY holds one timestamp for the whole section list. SECTION_LMD_KEY and
     * ITEM_LMD_KEY are prefixes with an id appended, so section 42 reads "section_lmd42".
     */
    public static String SECTION_LMD_KEY = "section_lmd";
    public static String SECTIONS_LMD_KEY = "section_list_lmd";
    public static String ITEM_LMD_KEY = "item_lmd";

	/**
	 * Stores every key/value pair of the profile meta map as a global preference. If the download
	 * throws IOException, the null feed is still handed to the parser.
	 */
	public static void PullProfileAndCache(Context context) {
        // Step 1: Get URL
        String url = DSFeedURLFactory.ProfileCallURL(context);

        // Step 2: Download raw JSON string
        String rawFeed = null;
        try {
            rawFeed = HttpUtility.downloadJSONFeed(url, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Step 3: Decode JSON string into HashMap
        HashMap<String, String> profileMetaItems = DSContentFeedParsing.parseFeedForProfileMetaItemsArray(rawFeed);
        List<String> keyList = new ArrayList<>(profileMetaItems.keySet());

        // Step 3.5: Save metaDate into Preferences
        for (int i = 0; i < keyList.size(); i++){
            String key = keyList.get(i);
            String value = profileMetaItems.get(key);
            DSCacheStoreHelper.setGlobalPrefValue(context, key, value);

        }

    }

    /**
     * Always answers from the cache, so a failed or empty download still returns the previously
     * stored sections. The network is used only when the last pull is over 24 hours old or the
     * cache is empty.
     */
    public static ArrayList<SectionItem> PullSectionsAndCache(Context context){
        // Step 1: Store the current time as a temp - this will be saved and used on the next pull to cache
        long currentTime = System.currentTimeMillis();

        // Step 2: Retrieve the days last modified from preferences
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A default of 0 means never pulled. The epoch makes the 24-hour test pass and sends an
        // If-Modified-Since of 1 Jan 1970.
        long daysLastModified = defaultPrefs.getLong(SECTIONS_LMD_KEY, 0);

        // Step 3: If it's been more than 24 hours OR if the cache is empty pull the new sections
        if (((System.currentTimeMillis() - daysLastModified) > 86400000) || (DSCacheInterface.PullSectionsFromCache(context).size() <= 0)) {
            // Step 1: Get URL
            String url = DSFeedURLFactory.SectionsCallURL(context);

            // Step 2: Download raw JSON string
            String rawFeed = null;
            try {
                // If-Modified-Since needs the RFC 1123 form in GMT. For example, 0 becomes "Thu, 1
                // Jan 1970 00:00:00 GMT".
                String lmd = DateUtils.formatDate(new Date(daysLastModified), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                HashMap<String, String> headers = new HashMap<>();
                headers.put("If-Modified-Since", lmd);
                rawFeed = HttpUtility.downloadJSONFeed(url, headers);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Step 3: Get the compiledFeed
            ArrayList<SectionItem> compiledFeed = DSContentFeedParsing.parseFeedForSectionItemsArray(rawFeed);

            // Step 3: If we got new sections
            if (compiledFeed.size() > 0) {
                // Step 3.1 Save the current time into the defaultPrefs so we know our lastModifiedTime
                SharedPreferences.Editor spe_defaultPrefs = defaultPrefs.edit();
                // The timestamp is committed before the table update. If updateSectionTable fails,
                // the next pull still waits 24 hours unless the cache is empty.
                spe_defaultPrefs.putLong(SECTIONS_LMD_KEY, currentTime);
                spe_defaultPrefs.commit();

                // Step 3.2: Save Sections
                DSCacheInterface.updateSectionTable(context, compiledFeed);
            }
        }

        // Step 4: Pull sections from cache
        return DSCacheInterface.PullSectionsFromCache(context);

    }

    /**
     * Returns the raw section list JSON, or null on IOException. Reads SECTIONS_LMD_KEY but never
     * writes it.
     */
    public static String RequestSections(Context context){

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        long daysLastModified = defaultPrefs.getLong(SECTIONS_LMD_KEY, 0);
        String lmd = DateUtils.formatDate(new Date(daysLastModified), "EEE, d MMM yyyy HH:mm:ss 'GMT'");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("If-Modified-Since", lmd);

        String url = new DSURLBuilder(context, DSURLBuilder.Endpoint.Sections)
                .children(false)
                .build();

        String rawFeed = null;
        try {
            rawFeed = HttpUtility.downloadJSONFeed(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rawFeed;
    }

    /**
     * Returns the 20 most recently modified items of the three listed types matching the query, or
     * null on IOException. No If-Modified-Since header is sent.
     */
    public static String RequestContentSearch(Context context, String query){
        String url = new DSURLBuilder(context, DSURLBuilder.Endpoint.Search)
                        .baseUrl(context.getString(com.RedEye_CTA.R.string.search_url))
                        .query(query)
                        .structure(DSURLBuilder.Structure.FULL)
                        .count(20)
                        .includeLayout(false)
                        .includeRelated(false)
                        .includeChild(false)
                        .sort("last_modified_time")
                        .sortDesc(true)
                        .types("Article,BlogPost,Column")
                        .build();


        String rawFeed = null;
        try {
            rawFeed = HttpUtility.downloadJSONFeed(url, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rawFeed;
    }

    /**
     * Conditional request for one section's layout and content. This class reads the per-section
     * key but never writes it. A null sectionId throws NullPointerException.
     */
    public static String RequestSection(Context context, Integer sectionId){

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        long daysLastModified = defaultPrefs.getLong(SECTION_LMD_KEY + sectionId.toString(), 0);
        String lmd = DateUtils.formatDate(new Date(daysLastModified), "EEE, d MMM yyyy HH:mm:ss 'GMT'");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("If-Modified-Since", lmd);

        String url = new DSURLBuilder(context, DSURLBuilder.Endpoint.Content)
                        .sectionId(sectionId)
                        .index(0)
                        .count(0)
                        .structure(DSURLBuilder.Structure.MINIMAL)
                        .types("Article,BlogPost,Column,Gallery,Image,Photo,Video")
                        .nestedContentCount(0)
                        .includeChild(false)
                        .includeLayout(true)
                        .includeRelated(false)
                        .includeNestedChildren(false)
                        .typeFilterLayout(true)
                        .children(false)
                        .build();

        String rawFeed = null;
        try {
            rawFeed = HttpUtility.downloadJSONFeed(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rawFeed;
    }

    /**
     * Conditional request for one item with up to two nested children, using the per-item key,
     * which this class never writes.
     */
    public static String RequestContentItem(Context context, String contentItemId){

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        long daysLastModified = defaultPrefs.getLong(ITEM_LMD_KEY + contentItemId, 0);
        String lmd = DateUtils.formatDate(new Date(daysLastModified), "EEE, d MMM yyyy HH:mm:ss 'GMT'");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("If-Modified-Since", lmd);

        String url = new DSURLBuilder(context, DSURLBuilder.Endpoint.Content)
                        .p2pId(contentItemId)
                        .includeEmbeddedItems(false)
                        .embeddedTypes("Gallery,Image,Video")
                        .taxInclude(true)
                        .structure(DSURLBuilder.Structure.FULL)
                        .includeChild(true)
                        .includeLayout(true)
                        .includeRelated(false)
                        .childTypes("Gallery,Image,Video")
                        .nestedContentCount(2)
                        .build();

        String rawFeed = null;
        try {
            rawFeed = HttpUtility.downloadJSONFeed(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rawFeed;
    }
	
    /**
     * Refreshes at most once per 5 minutes (300000 ms = 5 * 60 * 1000) unless forced. Returns the
     * whole cached section, not just the fetched page.
     */
    public static ArrayList<ContentItem> PullContentSectionAndCache(Context context, String sectionID, int index, int count, String structure, String types, Boolean includeChild, String extras, boolean force){
        // Step 0: Declare the 0ut array
        ArrayList<ContentItem> compiledFeed = new ArrayList<>();

        // Step 1: Get the last time the section was touched in the DB
        long lastAccessedTime;
        lastAccessedTime = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(context, sectionID);

        // Step 2: If it's been more than five minutes, or a refresh is forced, fetch and store the content items.
        if (force || ((System.currentTimeMillis() - lastAccessedTime) > 300000)){
            // Step 3: Store the current time
            long currentTime = System.currentTimeMillis();

            // Step 4.1: Get URL
            String url;

            // Step 4.2: Download raw JSON string
            String rawFeed = null;
            try {
                HashMap<String, String> headers = new HashMap<>();
                // Forced pulls omit If-Modified-Since so the server answers with the full feed.
                if (!force) {
                    // The section's last access time doubles as the conditional date.
                    String lmd = DateUtils.formatDate(new Date(lastAccessedTime), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                    headers.put("If-Modified-Since", lmd);
                }
                url  = DSFeedURLFactory.ContentForSectionURL(context, sectionID, index, count, structure, types, includeChild, extras);
                rawFeed = HttpUtility.downloadJSONFeed(url, headers);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Step 4.3: Get the compiledFeed
            compiledFeed = DSContentFeedParsing.parseFeedForContentItemsArray(rawFeed, sectionID);

            // Step 4.4: Store the items in the db if any were received
            if (compiledFeed.size() > 0) {
                // The access time stored is the one taken before the download.
                // The cache keeps pages of 15 rows, so the item offset gives the page number.
                DSCacheInterface.storeSectionContentArray(context, compiledFeed, sectionID, index / 15, currentTime);

                // Integer.valueOf throws NumberFormatException for a non-numeric sectionID, after
                // the items are already stored.
                String response = RequestSection(context, Integer.valueOf(sectionID));
                if (response != null && response.length() > 0) {
                    DSCacheStoreHelper.updateSectionLayout(context, sectionID.toString(), response);
                }

            }
        }

        // Step 5: Pull everything from the DB
        return DSUtils.removeDuplicates(DSCacheInterface.PullContentFromCache(context, sectionID));
    }

    /**
     * Returns only freshly downloaded items, never the cache. The list is empty when within the
     * 5-minute window, offline, or when the download yields nothing.
     */
    public static ArrayList<ContentItem> PullFollowingSectionAndCache(Context context, String sectionID, int count, boolean force){
        // Step 0: Declare the out array
        ArrayList<ContentItem> compiledFeed = new ArrayList<>();

        // Step 1: Get the last time the section was touched in the DB
        long lastAccessedTime;
        lastAccessedTime = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(context, sectionID);

        // Step 2: If it's been more than five minutes, or a refresh is forced, fetch and store the content items.
        if (force || ((System.currentTimeMillis() - lastAccessedTime) > 300000)){
            // Step 2.05: Check if online, if not return the empty array
            if (!NetworkUtilities.isOnline(context)){
                // Returning here leaves the cache and the access time untouched.
                return compiledFeed;
            }

            // Step 3.1: Download raw JSON string
            String rawFeed = null;
            try {
                rawFeed = HttpUtility.downloadJSONFeed(DSFeedURLFactory.ContentForFollowingItem(context, sectionID, count), null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Step 3.2: Get the layout
            String layout = DSContentFeedParsing.parseRawFollowingLayout(rawFeed);

            // Step 3.3: Get the compiledFeed
            compiledFeed = DSContentFeedParsing.parseFeedForFirstFollowingContentItemsArray(rawFeed, sectionID);

            // Step 4: Store the items in the db if any were received
            if (compiledFeed.size() > 0) {
                // Step 4.1: Store the current time
                long currentTime = System.currentTimeMillis();

                // The delete comes first so the parent holds exactly the new items, with none left
                // from earlier pulls.
                DSCacheStoreHelper.deleteContentUnderParent(context, sectionID);
                DSCacheStoreHelper.storeContentArray(context, compiledFeed, sectionID);

                DSCacheStoreHelper.updateSectionLayout(context, sectionID, layout);

                // for all of the feeded items that have children also store them
                for (ContentItem contentItem : compiledFeed) {
                    // Only the first child of each item is stored.
                    if (contentItem.get_childContentItems() != null && contentItem.get_childContentItems().length > 0) {
                        ContentItem childItem = contentItem.get_childContentItems()[0];
                        DSCacheStoreHelper.storeContentItem(context, childItem, contentItem.get_content_id());
                    }
                }

                // Written last, so the 5-minute window starts only after every store call has run.
                DSCacheStoreHelper.updateSectionAccessed(context, sectionID, currentTime);
            }
        }

        // Step 5: Return the downloaded items
        return compiledFeed;
    }

    /**
     * Within the window it returns the cache. Otherwise it returns network results without storing
     * them or updating the access time, so every later call goes to the network until something
     * else refreshes that time.
     */
    public static ArrayList<ContentItem> PullContentSection(Context context, String sectionID, int index, int count, String structure, String types, Boolean includeChild, String extras, boolean force){
        // Step 0: Declare the 0ut array
        ArrayList<ContentItem> compiledFeed = new ArrayList<>();

        // Step 1: Get the last time the section was touched in the DB
        long lastAccessedTime;
        lastAccessedTime = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(context, sectionID);

        // Step 2: If it's been less than five minutes and no refresh is forced, use the cache.
        if (!force && ((System.currentTimeMillis() - lastAccessedTime) <= 300000)){
            // 2.1: Pull the cache and return it
            return DSCacheInterface.PullContentFromCache(context, sectionID);
        }

        // Step 4.1: Get URL
        String url;

        // Step 4.2: Download raw JSON string
        String rawFeed = null;
        try {
            HashMap<String, String> headers = new HashMap<>();
            if (!force) {
                String lmd = DateUtils.formatDate(new Date(lastAccessedTime), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                headers.put("If-Modified-Since", lmd);
            }
            url  = DSFeedURLFactory.ContentForSectionURL(context, sectionID, index, count, structure, types, includeChild, extras);
            rawFeed = HttpUtility.downloadJSONFeed(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Step 4.3: Get the compiledFeed
        compiledFeed = DSContentFeedParsing.parseFeedForContentItemsArray(rawFeed, sectionID);

        return compiledFeed;
    }

    /**
     * A cached item is used only with more than one child, at least child_count children, and not
     * marked incomplete. Items with zero or one child are always fetched again.
     */
    public static ContentItem PullSingleContentItem(Context context, String contentID, String parentID, int index, int count, String structure, String types, Boolean includeChild, String extras, boolean force){
        // Step 1: Get the ContentItem if it's in the db
        ContentItem contentItem;
        if (!force) {
            contentItem = DSCacheInterface.PullContentItemFromCache(context, contentID);

            // Step 2: Check if it was in the db and it's complete
            if ((contentItem != null) && (contentItem.get_childContentItems() != null) && (contentItem.get_childContentItems().length >= contentItem.getChild_count()) && (contentItem.get_childContentItems().length > 1) && (!contentItem.isIncomplete())) {
                return contentItem;
            }
        }

        // Step 3: Not in db or incomplete so pull fresh
        // Step 3.0: Get URL
        String url = DSFeedURLFactory.SingleItemUrl2(context, contentID, index, count, structure, types, includeChild, extras);


        // Step 3.1: Download raw JSON string
        String rawFeed = null;
        // Catches any Exception and retries once immediately with no delay. If both attempts fail,
        // null reaches the parser.
        try
        {
            HashMap<String, String> headers = new HashMap<>();
            // No If-Modified-Since is sent, even when not forced.
            rawFeed = HttpUtility.downloadJSONFeed(url, headers);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Try again once
            try {
                HashMap<String, String> headers = new HashMap<>();
                rawFeed = HttpUtility.downloadJSONFeed(url, headers);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        // Step 3.2: Get the compiledFeed
        contentItem = DSContentFeedParsing.parseSingleContentItem(rawFeed, parentID);

        // Step 3.3: Store result in db if valid
        if (contentItem != null){
            // Store the item
            DSCacheStoreHelper.storeContentItem(context, contentItem, parentID);

            // Store it's children
            if ((contentItem.get_childContentItems() != null) && (contentItem.get_childContentItems().length > 0)){
                for (ContentItem child : contentItem.get_childContentItems()){
                    DSCacheStoreHelper.storeContentItem(context, child, contentItem.get_content_id());
                }
            }
        }

        return contentItem;
    }

    /**
     * Arguments are activity, followingId, force, count, arg. Omitted trailing ones keep the
     * defaults: force false, count 10, arg null. Activity and followingId are needed before the
     * cache lookup below, and more than five arguments assigns nothing.
     */
    public static class GetContentForFollowedTopicItem extends AsyncTask<Object, Void, ArrayList<ContentItem>> {
        private String followingId;
        private Activity activity = null;
        private ArrayList<ContentItem> contentItems = new ArrayList<>();
        private String rawLayout = "";
        private Object arg = null;
        private Boolean force = false;
        private Integer count  = 10;

        @Override
        protected ArrayList<ContentItem> doInBackground(Object... args) {
            ArrayList<ContentItem> tmpContentItems = new ArrayList<>();
            // assign the standard arguments (activity, id), falling through to fill in every earlier one
            switch (args.length){
                case 5:
                    arg = args[4];
                case 4:
                    count = (Integer) args[3];
                case 3:
                    force = (Boolean) args[2];
                case 2:
                    followingId = (String) args[1];
                case 1:
                    activity = (Activity) args[0];
                    break;
                default:
                    break;
            }

            // True only when the download produced items. It alone decides whether the cache is
            // rewritten.
            boolean hasFeed = false;

            long lastAccessedTime;
            lastAccessedTime = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(activity.getBaseContext(), followingId);

            // Step 2: If it's been more than five minutes, or a refresh is forced, and we are online, fetch the content items.
            if ((force || ((System.currentTimeMillis() - lastAccessedTime) > 300000)) && NetworkUtilities.isOnline(activity)){
                // Step 3.1: Download raw JSON string
                String rawFeed = null;
                try {
                    rawFeed = HttpUtility.downloadJSONFeed(DSFeedURLFactory.ContentForFollowingItem(activity.getBaseContext(), followingId, count), null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Step 3.2: Parse the layout and items
                rawLayout = DSContentFeedParsing.parseRawFollowingLayout(rawFeed);
                tmpContentItems = DSContentFeedParsing.parseFeedForFirstFollowingContentItemsArray(rawFeed, followingId);
                hasFeed = !tmpContentItems.isEmpty();
            }

            // Step 4.1: Check if we had a layout from the feed
            if (rawLayout.isEmpty()) {
                rawLayout = DSCacheAccessHelper.getSectionLayout(activity.getBaseContext(), followingId);
            }

            // Step 4.2: Check if we have a layout
            if (!rawLayout.isEmpty()) {
                ArrayList<LayoutItem> layoutItems = DSContentFeedParsing.parseFeedForLayoutArray(rawLayout);
                contentItems = DSJSONObjectMapping.createIncompletesAndMergeContentItems(layoutItems, tmpContentItems, followingId);
            } else {
                contentItems = tmpContentItems;
            }

            // Step 5: Progress callback so we can display the items
            publishProgress();

            // Step 6.1: If we got a feed save it
            if (hasFeed) {
                long currentTime = System.currentTimeMillis();

                // The merged list is stored, including incomplete entries built from the layout,
                // not the raw downloaded items.
                DSCacheStoreHelper.deleteContentUnderParent(activity, followingId);
                DSCacheStoreHelper.storeContentArray(activity, contentItems, followingId);
                for (ContentItem contentItem : contentItems) {
                    if (contentItem.get_childContentItems() != null && contentItem.get_childContentItems().length > 0) {
                        ContentItem childItem = contentItem.get_childContentItems()[0];
                        DSCacheStoreHelper.storeContentItem(activity, childItem, contentItem.get_content_id());
                    }
                }
                // As with the following pull, only the first child of each item is stored above,
                // and the access time is written after it.
                DSCacheStoreHelper.updateSectionAccessed(activity, followingId, currentTime);

                // Step 6.2: Store the layout
                DSCacheStoreHelper.updateSectionLayout(activity, followingId, rawLayout);
            }

            return contentItems;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

            // Step 6: Callback to the calling activity with contentItems
            try {
                DSCallbacks callback = (DSCallbacks) activity;
                if (contentItems.size() > 0) {
                    // The receiver gets a copy, so changes it makes don't reach the list this task
                    // is still storing in the background.
                    callback.onContentItemsReceived(new ArrayList<ContentItem>(this.contentItems), this.followingId, this.arg);
                } else {
                    callback.onContentItemsReceived(new ArrayList<ContentItem>(), this.followingId, this.arg);
                }
            } catch (ClassCastException e) {
                // Rethrown with a message because the activity must implement DSCallbacks.
                throw new ClassCastException("Activity must implement DSCallbacks.");
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> contentItems) {

            // Step 8: Callback to the calling activity
            try
            {
                DSCallbacks callback = (DSCallbacks) activity;
                // Unlike the progress callback, this passes the task's own list, not a copy.
                callback.onContentItemsComplete(contentItems, this.followingId, this.arg);
            }
            catch (ClassCastException e) {
                throw new ClassCastException("Activity must implement DSCallbacks.");
            }
        }
    }
}
