/*
 * Tracks the topics the user follows as a singleton map from topic id to item, filled from the
 * cache when the instance is built. follow and unfollow write to the cache first and change the
 * map only when that write succeeds, so the map holds just the stores that succeeded. Lookups by
 * item or by name, and the sorted list from getFollowedTopics, read only the map.
 */
package com.cyvarix.next.managers;

import android.content.Context;

import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class should be used when people need to add/remove topics that they follow.
 */
public class TopicManager {

    private static Context mContext;

    private static TopicManager mInstance = null;

    private HashMap<String, TaxonomyItem> mFollowedTopics;

    private TopicManager(Context context) {
        mFollowedTopics = new HashMap<String, TaxonomyItem>();

        if (context != null) {
            mContext = context.getApplicationContext();
        }

        repopulate();
    }

    /**
     * Like the constructor, it keeps the caller's application context, and it overwrites that
     * context on every call even after the instance exists.
     */
    public static synchronized TopicManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TopicManager(context);
        }

        mContext = context.getApplicationContext();

        return mInstance;
    }

    /**
     * Only adds entries and runs once from the constructor, so later changes reach the map only
     * through follow and unfollow.
     */
    private void repopulate() {
        if (mContext != null) {
            ArrayList<TaxonomyItem> items = DSCacheInterface.PullSavedTaxonomyFromCache(mContext);

            for (TaxonomyItem item : items) {
                mFollowedTopics.put(item.getId(), item);
            }
        }
    }

    public boolean isFollowed(TaxonomyItem item) {
        boolean result = false;
        if (mContext != null && item != null) {
            result = mFollowedTopics.containsKey(item.getId());
        }

        return result;
    }

    /**
     * Walks every followed topic and compares names without regard to case. Unlike the item
     * overload, it does not check the context.
     */
    public boolean isFollowed(String name) {
        boolean result = false;

        Iterator<Map.Entry<String, TaxonomyItem>> it = mFollowedTopics.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TaxonomyItem> pair = it.next();
            TaxonomyItem item = mFollowedTopics.get(pair.getKey());
            if (item.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }

        return result;
    }

    public synchronized boolean follow(TaxonomyItem item) {
        boolean success = false;

        if (mContext != null && item != null) {
            success = DSCacheStoreHelper.storeTaxonomyItem(mContext, item);
            if (success) {
                mFollowedTopics.put(item.getId(), item);
            }
        }

        return success;
    }

    public synchronized boolean unfollow(TaxonomyItem item) {
        boolean success = false;

        if (mContext != null && item != null) {

            // Success means the delete removed at least one entry; otherwise the topic stays in
            // the map.
            success = DSCacheStoreHelper.deleteTaxonomy(mContext, item.getId()) > 0;
            if (success) {
                mFollowedTopics.remove(item.getId());
            }
        }

        return success;
    }

    public synchronized ArrayList<TaxonomyItem> getFollowedTopics() {
        ArrayList<TaxonomyItem> items = new ArrayList<TaxonomyItem>(mFollowedTopics.values());
        // Sorts a new list, so callers can change it without touching the map, and the
        // followed-date comparator sets the order.
        Collections.sort(items, TaxonomyItem.TopicFollowedDateComparator);
        return items;
    }
}
