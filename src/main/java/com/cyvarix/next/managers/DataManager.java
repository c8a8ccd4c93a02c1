/*
 * Loads section lists, section layouts, single content items, search results and front page items
 * on background threads, and hands results to listener callbacks. Section feeds and content items
 * pass through an in-memory LRU cache whose entries expire after five minutes, then through the
 * disk cache helpers, and then over the network; parsed results are written back to memory and
 * disk. One shared instance is created by getInstance, whose static context every method reads.
 * Each task runs on one 50-thread pool, and most entry points return a Cancellable handle for the
 * task they start.
 */
package com.cyvarix.next.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.tribune.Volley;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.DSContentFeedParsing;
import com.cyvarix.next.data.DSJSONObjectMapping;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.LayoutItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.cyvarix.next.interfaces.SectionsCompletionListener;
import com.cyvarix.next.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Async manager that handles requests for all center data access.
 */
public class DataManager {
    /**
     * In getSection, DISK reads only stored data, CACHED_NETWORK tries the in-memory feed cache
     * before the network, and NETWORK always requests; getSections treats every value other than
     * DISK as a network request.
     */
    public enum DataSource { DISK, CACHED_NETWORK, NETWORK };

    //Singleton
    private static DataManager mInstance = null;
    /**
     * Replaced with the application context on every getInstance call, so the static field never
     * keeps an Activity reachable.
     */
    private static Context mContext = null;
    private RequestQueue mRequestQueue;
    /**
     * Keyed by parentId + "." + content id and limited to 30 entries, since LruCache counts each
     * entry as size 1 unless sizeOf is overridden.
     */
    private LruCache<String, CacheItem> mContentCache;
    /**
     * Holds raw section feed strings keyed by section id, at most 10 entries.
     */
    private LruCache<String, CacheItem> mFeedCache;
    private ThreadPoolExecutor mExecutor;

    private DataManager(Context context) {
        mContext = context.getApplicationContext();
        // Must run after mContext is assigned, because getRequestQueue builds the queue from it.
        mRequestQueue = getRequestQueue();

        mContentCache = new LruCache<String, CacheItem>(30);
        mFeedCache = new LruCache<String, CacheItem>(10);
        // With an unbounded queue the pool never grows past its 50 core threads; further tasks
        // wait in the queue.
        mExecutor = new ThreadPoolExecutor(50, 50, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataManager(context);
        }

        mContext = context.getApplicationContext();
        return mInstance;
    }

    /**
     * Builds the Volley queue lazily on first use and reuses it afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * A null, empty or whitespace-only query returns an empty list without any network request.
     * Every parsed result is marked incomplete, so a later getContentItem call fetches its full
     * content.
     */
    public Cancellable performContentSearch(final String query, final ContentCompletionListener listener) {
        AsyncTask<Object, Void, ArrayList<ContentItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<ContentItem>>() {
            protected ArrayList<ContentItem> doInBackground(Object... params) {
                ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
                if (TextUtils.isEmpty(query)) {
                    return contentItems;
                }

                // strip spaces from front and back of the query
                String preppedQuery = query.trim();
                if (TextUtils.isEmpty(preppedQuery)) {
                    return contentItems;
                }

                // Blocking network call; it runs on a pool thread inside doInBackground.
                String feed = DSWebCacheInterface.RequestContentSearch(mContext, preppedQuery);
                // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this
                // early return never reaches the listener.
                if (isCancelled()) {
                    return contentItems;
                }

                contentItems = DSContentFeedParsing.parseFeedForContentItemsArray(feed, "search_id");
                for (int i = 0; i < contentItems.size(); i++) {
                    contentItems.get(i).setIs_incomplete(true);
                }

                return contentItems;
            }

            @Override
            protected void onPostExecute(ArrayList<ContentItem> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    // The listener gets its own copy of the list.
                    listener.onCompletion( new ArrayList<ContentItem>(result) );
                }
            }
        };

        Cancellable cancellable = new Cancellable(asyncTask);
        asyncTask.executeOnExecutor(mExecutor);
        return cancellable;
    }

    /**
     * Synchronous disk read on the calling thread.
     */
    public ArrayList<SectionItem> getSections() {
        return DSCacheInterface.PullSectionsFromCache(mContext);
    }

    /**
     * Names keep the order of the stored sections; no stored sections give an empty list.
     */
    public List<String> getSectionNames() {
        List<String> names = new ArrayList<String>();
        List<SectionItem> sections = getSections();
        if (sections != null) {
            for (SectionItem si : sections) {
                names.add(si.getName());
            }
        }

        return names;
    }

    /**
     * Only a non-empty network result refreshes the stored section table and its last-modified
     * time, so an empty or failed feed leaves the previously stored sections in place.
     */
    public Cancellable getSections(final DataSource source, final SectionsCompletionListener listener) {
        AsyncTask<Object, Void, ArrayList<SectionItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<SectionItem>>() {
            protected ArrayList<SectionItem> doInBackground(Object... params) {
                ArrayList<SectionItem> sections = new ArrayList<SectionItem>();
                if (source == DataSource.DISK) {
                    sections = DSCacheInterface.PullSectionsFromCache(mContext);
                } else {
                    String sectionsFeed = DSWebCacheInterface.RequestSections(mContext);
                    if (isCancelled()) {
                        return sections;
                    }

                    sections = DSContentFeedParsing.parseFeedForSectionItemsArray(sectionsFeed);
                    if (isCancelled()) {
                        return sections;
                    }

                    //If sections were read update the time they were last modified and store them locally
                    if (sections.size() > 0) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        // commit writes synchronously, which is acceptable here because this runs
                        // off the main thread.
                        prefs.edit().putLong(DSWebCacheInterface.SECTIONS_LMD_KEY, System.currentTimeMillis()).commit();
                        DSCacheInterface.updateSectionTable(mContext, sections);
                    }
                }

                return sections;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<SectionItem> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCompletion(result);
                }
            }
        };

        Cancellable cancellable = new Cancellable(asyncTask);
        asyncTask.executeOnExecutor(mExecutor);
        return cancellable;
    }

    /**
     * The listener is called only from onProgressUpdate, never from onPostExecute. A cancelled
     * task, or a DISK read whose stored layout parses to no items, therefore never calls it.
     */
    public Cancellable getSection(final DataSource source, final String sectionId, final ContentCompletionListener listener) {
        AsyncTask<Object, Void, ArrayList<ContentItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<ContentItem>>() {

            // Kept as a field so that onProgressUpdate, running later on the main thread, can read
            // what doInBackground produced.
            ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

            @Override
            protected ArrayList<ContentItem> doInBackground(Object... params) {
                String sectionFeed = null;

                switch (source) {
                    case DISK: {
                        // A stored layout is parsed below like a network feed; only when none
                        // exists are the stored content items published directly.
                        sectionFeed = DSCacheAccessHelper.getSectionLayout(mContext, sectionId);
                        if (TextUtils.isEmpty(sectionFeed)) {
                            contentItems = DSCacheInterface.PullContentFromCache(mContext, sectionId);
                            publishProgress();
                            return contentItems;
                        }
                    } break;

                    case CACHED_NETWORK: {
                        // No break: execution falls through into NETWORK, which requests the feed
                        // only when the cache had no unexpired entry.
                        sectionFeed = getFeedFromCache(sectionId);
                    }

                    case NETWORK: {
                        if (TextUtils.isEmpty(sectionFeed)) {
                            // sectionId must be numeric here, or Integer.valueOf throws
                            // NumberFormatException.
                            sectionFeed = DSWebCacheInterface.RequestSection(mContext, Integer.valueOf(sectionId));
                        }
                    } break;
                }

                if (isCancelled()) {
                    return contentItems;
                }

                ArrayList<LayoutItem> layoutItems = DSContentFeedParsing.parseLayout(sectionFeed);
                contentItems = DSJSONObjectMapping.createContentItemsFromLayoutItems(layoutItems, sectionId);
                if (isCancelled()) {
                    return contentItems;
                }

                if (contentItems.size() == 0) {
                    if (source == DataSource.NETWORK || source == DataSource.CACHED_NETWORK) {
                        // Starts a separate DISK task with the same listener; its Cancellable is
                        // not returned, so cancelling this task's handle does not stop it.
                        getSection(DataSource.DISK, sectionId, listener);
                    }

                    return contentItems;
                }

                // The feed is cached only after it has produced items, so a later CACHED_NETWORK
                // hit reuses a feed that parses. A DISK-sourced layout is cached too, which resets
                // its five-minute timer.
                addItemToCache(sectionId, sectionFeed);

                if (isCancelled()) {
                    return contentItems;
                }

                // Published before the disk write so the listener gets the items without waiting
                // for the layout to be stored.
                publishProgress();


                // Runs after every successful parse, including one that came from disk.
                DSCacheStoreHelper.updateSectionLayout(mContext, sectionId, sectionFeed);
                return contentItems;
            }

           @Override
           protected void onCancelled() {
               super.onCancelled();
           }

           @Override
           protected void onProgressUpdate(Void... progress) {
               super.onProgressUpdate(progress);
               if (listener != null) {
                   // Each delivery hands the listener a fresh copy.
                   listener.onCompletion( new ArrayList<ContentItem>(contentItems) );
               }
           }
        };

        Cancellable cancellable = new Cancellable(asyncTask);
        asyncTask.executeOnExecutor(mExecutor);
        return cancellable;
    }

    /**
     * A null item reports failure and a complete item reports success synchronously, without a
     * task; both paths call the listener without a null check and return a null Cancellable.
     */
    public Cancellable getContentItem(final ContentItem contentItem, final String parentId, final CompletionListener listener) {
        Cancellable cancellable = null;
        if (contentItem == null) {
            listener.onCompletion(false, null);

        } else if (!contentItem.isIncomplete()) {
            listener.onCompletion(true, contentItem);

        } else {
            AsyncTask<Object, ContentItem, ContentItem> asyncTask = new AsyncTask<Object, ContentItem, ContentItem>() {
                // Guarantees a single callback: a network success is reported from
                // onProgressUpdate, and the later onPostExecute with the original incomplete item
                // is then skipped. Both run on the main thread, so no locking is needed.
                boolean listenerCalled = false;

                @Override
                protected ContentItem doInBackground(Object... params) {
                    // Memory cache key; parentId "12" and content id 345 give "12.345".
                    String newParentId = parentId + "." + contentItem.get_content_id();
                    // When this value is positive, a cached copy counts only if its last-modified
                    // value equals it, so stale cached copies fall through to the next source.
                    long lmd = contentItem.get_last_modified();

                    ContentItem item = getContentItemFromCache(newParentId);
                    if (isValidContent(item, lmd)) {
                        // returned item from cache is valid, return the item
                        return item;
                    }

                    item = DSCacheInterface.PullContentItemFromCache(mContext, contentItem.get_content_id(), this);
                    if (isValidContent(item, lmd)) {
                        // returned item from disk is valid, return the item
                        addItemToCache(newParentId, item);
                        return item;
                    }

                    // it isn't in memory or disk caches, go to network
                    if (isCancelled()) {
                        // Returns before the network request; because the task is cancelled, the
                        // listener is not called.
                        return contentItem;
                    }

                    String feed = DSWebCacheInterface.RequestContentItem(mContext, contentItem.get_content_id());
                    if (isCancelled()) {
                        return contentItem;
                    }

                    // parse the returned content item, and if it is valid, cache it.
                    item = DSContentFeedParsing.parseSingleContentItem(feed, parentId);
                    // An lmd of 0 skips the last-modified comparison, so any complete network item
                    // is accepted.
                    if (isValidContent(item, 0)) {
                        // the content item we are about to return is valid. Apply any overriden fields before returning this item.
                        item = applyOverrides(contentItem, item);
                        addItemToCache(newParentId, item);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        long currentTime = System.currentTimeMillis();
                        // Records the fetch time per content id under ITEM_LMD_KEY followed by the
                        // id.
                        prefs.edit().putLong(DSWebCacheInterface.ITEM_LMD_KEY + contentItem.get_content_id(), currentTime).commit();

                        // Delivered before the disk writes, so the listener is not held up by
                        // storing the item and its children.
                        publishProgress(item);
                        DSCacheStoreHelper.storeContentItem(mContext, item, parentId);

                        if (item.get_childContentItems() != null && item.get_childContentItems().length > 0) {
                            for (ContentItem ci : item.get_childContentItems()) {
                                // Children are stored with the fetched item's content id as their
                                // parent.
                                DSCacheStoreHelper.storeContentItem(mContext, ci, item.get_content_id());
                            }
                        }
                    }

                    // return the original item; a valid network item has already been passed on through publishProgress
                    return contentItem;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }

                @Override
                protected void onProgressUpdate(ContentItem... progress) {
                    super.onProgressUpdate(progress);
                    if (!listenerCalled) {
                        listenerCalled = true;

                        ContentItem item = null;
                        if (progress.length > 0) {
                            item = progress[0];
                        }

                        if (listener != null) {
                            // Success means a non-null, complete item.
                            boolean success = (item != null && !item.isIncomplete());
                            listener.onCompletion(success, item);
                        }
                    }
                }

                @Override
                protected void onPostExecute(ContentItem result) {
                    super.onPostExecute(result);
                    if (!listenerCalled) {
                        listenerCalled = true;

                        if (listener != null) {
                            boolean success = (result != null && !result.isIncomplete());
                            listener.onCompletion(success, result);
                        }
                    }
                }
            };

            cancellable = new Cancellable(asyncTask);
            asyncTask.executeOnExecutor(mExecutor);
        }

        return cancellable;
    }

    /**
     * Persists the list order in the private "frontpages" preferences file, read back by
     * getFrontPageItems.
     */
    public void persistFrontPageItemsOrder(List<FrontPageItem> frontPageItems) {
        Set<String> frontPageItemsIds = getStringSetIds(frontPageItems);
        SharedPreferences prefs = mContext.getSharedPreferences("frontpages", Context.MODE_PRIVATE);
        prefs.edit().putStringSet("frontpage_order", frontPageItemsIds).commit();
    }

    /**
     * Example: item id "7" enabled at position 0 and id "12" disabled at position 1 give
     * "000|7|true" and "001|12|false". The three-digit padding keeps string order equal to index
     * order for positions below 1000, and the LinkedHashSet keeps insertion order.
     */
    public Set<String> getStringSetIds(List<FrontPageItem> frontPageItems) {
        Set<String> frontPageItemsIds = new LinkedHashSet<String>();
        for (int i = 0; i < frontPageItems.size(); i++) {
            // Each entry is "index|id|enabled". The index is zero-padded to 3 digits so that
            // sorting the strings restores the order of the items.
            String prefix = String.format("%03d", i) + "|";
            String postfix = "|" + frontPageItems.get(i).isEnabled();
            frontPageItemsIds.add(prefix + frontPageItems.get(i).getId() + postfix);
        }

        return frontPageItemsIds;
    }

    /**
     * Builds the list in a fixed order: the saved page first, one extra section only for market id
     * 1, top-level sections, then followed topics. A persisted order, if any, is applied
     * afterwards. No Cancellable is returned.
     */
    public void getFrontPageItems(final boolean onlyEnabled, final CompletionListener listener) {
        AsyncTask<Object, Void, ArrayList<FrontPageItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<FrontPageItem>>() {
            @Override
            protected ArrayList<FrontPageItem> doInBackground(Object... objects) {
                ArrayList<FrontPageItem> frontPageItems = new ArrayList<FrontPageItem>();

                // add the special items first, 'saved' is first section.
                SectionItem saved = new SectionItem();
                saved.setId(1000000);
                saved.setName(TextUtil.capitalize("saved"));
                frontPageItems.add(new FrontPageItem(FrontPageItem.PageType.SAVED, saved));

                // market 1 also gets the Best Restaurants section
                final int marketId = Integer.valueOf(mContext.getResources().getString(R.string.market_id));
                final int JGOLD_MARKET_ID = 1;
                if (marketId == JGOLD_MARKET_ID) {
                    SectionItem bestRestaurants = new SectionItem();
                    bestRestaurants.setId(1000003);
                    bestRestaurants.setName(TextUtil.capitalize("Best Restaurants"));
                    frontPageItems.add(new FrontPageItem(FrontPageItem.PageType.SPECIAL, bestRestaurants));
                }

                // add the rest of the sections
                for (SectionItem section : getSections()) {
                    // A parent id of -1 marks a top-level section; child sections are left out.
                    if (section.getParentId() == -1) {
                        frontPageItems.add(new FrontPageItem(section));
                    }
                }

                // fetch all followed topics from TopicManager and add them to the front page list
                List<TaxonomyItem> followedTopics = TopicManager.getInstance(mContext).getFollowedTopics();
                for (TaxonomyItem followedTopic : followedTopics) {
                    frontPageItems.add(new FrontPageItem(followedTopic));
                }

                // retrieve the sorting/show list of front page items from Shared Preferences
                SharedPreferences prefs = mContext.getSharedPreferences("frontpages", Context.MODE_PRIVATE);
                // With no stored order the built list is returned as is, and onlyEnabled has no
                // effect because it is applied only to items found in the stored order.
                Set<String> orderedIdsSet = prefs.getStringSet("frontpage_order", new HashSet<String>());
                if (!orderedIdsSet.isEmpty()) {
                    List<String> orderedIds = new ArrayList<>(orderedIdsSet);
                    // StringSets do not keep their order, so sort the entries by their index prefix.
                    Collections.sort(orderedIds, new Comparator< String >() {
                        public int compare( final String a, final String b ) {
                            // Entries start with their digit prefix, so this sort restores the
                            // persisted index order.
                            return a.compareToIgnoreCase( b );
                        }
                    });

                    List<String> actualIds = new ArrayList<String>();
                    for (String id : orderedIds) {
                        // strip the index prefix and the enabled postfix to get the id
                        actualIds.add(id.substring(id.indexOf("|") + 1, id.lastIndexOf("|")));
                    }

                    // Stored items go into slots 0 to n-1 by their saved index, and items absent
                    // from the stored order are appended from slot n. Example: stored ids 7, 12
                    // and built items 12, 7, 99 fill slots 1, 0 and 2, giving 7, 12, 99; empty
                    // slots are dropped below.
                    FrontPageItem[] frontPageItemsSorted = new FrontPageItem[frontPageItems.size() + actualIds.size()];
                    int position = actualIds.size();
                    for (FrontPageItem fpi : frontPageItems) {
                        int index = actualIds.indexOf(fpi.getId());
                        if (index != -1) {
                            // Only items present in the stored order take their enabled flag from
                            // it; new items keep their default and are included even when
                            // onlyEnabled is true.
                            fpi.setEnabled(orderedIds.get(index).contains("true"));
                            if (!fpi.isEnabled() && onlyEnabled) {
                                continue;
                            }

                            // Two items with the same id land in the same slot, so only the later
                            // one survives.
                            frontPageItemsSorted[index] = fpi;
                        } else {
                            frontPageItemsSorted[position++] = fpi;
                        }
                    }

                    frontPageItems.clear();
                    for (FrontPageItem item : frontPageItemsSorted) {
                        if (item != null) frontPageItems.add(item);
                    }
                }

                return frontPageItems;
            }

            @Override
            protected void onPostExecute(ArrayList<FrontPageItem> frontPageItems) {
                super.onPostExecute(frontPageItems);
                if (listener != null) {
                    // Success simply means the list is non-empty.
                    listener.onCompletion(!frontPageItems.isEmpty(), frontPageItems);
                }
            }
        };

        asyncTask.executeOnExecutor(mExecutor);
    }

    private boolean isValidContent(ContentItem contentItem, long lmd) {
        // Example: with lmd 500, a cached item modified at 400 is rejected, while any lmd of 0 or
        // less accepts every complete item.
        return (contentItem != null && !contentItem.isIncomplete() && (lmd <= 0 || lmd == contentItem.get_last_modified()));
    }

    // copy a non-empty title and brief from the old item onto the new item
    private ContentItem applyOverrides(ContentItem oldItem, ContentItem newItem) {
        String tmp = oldItem.get_title();
        if (!TextUtils.isEmpty(tmp)) {
            newItem.set_title(tmp);
        }

        tmp = oldItem.get_brief();
        if (!TextUtils.isEmpty(tmp)) {
            newItem.set_brief(tmp);
        }

        return newItem;
    }

    /**
     * Synchronized together with getCacheItem because tasks on many pool threads share both
     * caches. The runtime type picks the cache: strings go to the feed cache, ContentItems to the
     * content cache, and anything else, or an empty key, is ignored.
     */
    private synchronized void addItemToCache(String parentId, Object item) {
        if (!TextUtils.isEmpty(parentId) && item != null) {
            if (item instanceof String) {
                mFeedCache.put(parentId, new CacheItem(item));
            } else if (item instanceof ContentItem) {
                mContentCache.put(parentId, new CacheItem(item));
            }
        }
    }

    /**
     * Null on a miss, an expired entry or an entry of the other type.
     */
    private String getFeedFromCache(String parentId) {
        CacheItem cacheItem = getCacheItem(parentId, mFeedCache);
        return (cacheItem == null ? null : cacheItem.getFeed());
    }

    private ContentItem getContentItemFromCache(String parentId) {
        CacheItem cacheItem = getCacheItem(parentId, mContentCache);
        return (cacheItem == null ? null : cacheItem.getContentItem());
    }

    /**
     * Entries live 5 * 60 * 1000 = 300000 ms: stored at time t, a read at t + 299999 returns the
     * entry, while a read at t + 300000 removes it and returns null. Expired entries are removed
     * only when read.
     */
    private synchronized CacheItem getCacheItem(String parentId, LruCache<String, CacheItem> cache) {
        if (!TextUtils.isEmpty(parentId)) {
            CacheItem cacheItem = cache.get(parentId);
            if (cacheItem != null) {
                if (System.currentTimeMillis() - cacheItem.getCacheTime() < 5 * 60 * 1000) {
                    return cacheItem;
                } else { // invalidate the cache item in the cache
                    cache.remove(parentId);
                }
            }
        }

        return null;
    }

    //Storage for various types of data
    private class CacheItem {
        /**
         * Set once at construction, so re-putting a key creates a new entry with a fresh
         * timestamp.
         */
        private long cacheTimeInMillis;
        private Object obj;

        CacheItem(Object obj) {
            this.cacheTimeInMillis = System.currentTimeMillis();
            this.obj = obj;
        }

        public String getFeed() {
            return (obj instanceof String ? (String)obj : null);
        }

        public ContentItem getContentItem() {
            return (obj instanceof ContentItem ? (ContentItem)obj : null);
        }

        public long getCacheTime() {
            return cacheTimeInMillis;
        }
    }

    //Class used to manage data calls
    public static class Cancellable {
        /**
         * Held weakly so the handle does not keep a finished task reachable; if the task has been
         * collected, cancel does nothing. cancel(true) also interrupts the running thread.
         */
        private WeakReference<AsyncTask> weakAsyncTask = null;

        Cancellable(AsyncTask asyncTask) {
            weakAsyncTask = new WeakReference<AsyncTask>(asyncTask);
        }

        public void cancel() {
            AsyncTask task = weakAsyncTask.get();
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }

}
