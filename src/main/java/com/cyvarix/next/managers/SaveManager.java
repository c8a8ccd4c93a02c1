/*
 * Keeps a singleton record of which content items the user has saved, backed by one cache section
 * for saved items. getInstance builds the instance once and loads the saved ids into an in-memory
 * set. save and unsave write to the cache and then reload that set, so isSaved answers from
 * memory. A counter in private preferences gives each new save a sequence one lower than the last.
 */
package com.cyvarix.next.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.HashSet;

/*
 * High level API for saving content items
 */
public class SaveManager {

    private static Context mContext;
    private static final String PREF_KEY_LAST_SAVED_SEQUENCE = "key_last_saved_sequence";

    private static SaveManager mInstance = null;
    private static SharedPreferences mSharedPreferences;
    private static final String PREFERENCES_FILE = "secure_preferences";
    private HashSet<String> mCache;

    /**
     * The instance and the preferences are created only on the first call, yet every call replaces
     * the shared context with the caller's application context.
     */
    public static synchronized SaveManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SaveManager(context);
            mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        }

        mContext = context.getApplicationContext();

        return mInstance;
    }

    private SaveManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }

        repopulate();
    }

    /**
     * Replaces the whole id set with a fresh read from the cache, so the set reflects deletes as
     * well as stores.
     */
    private void repopulate() {
        if (mContext != null) {
            // 1000000 is the section id under which saved items are cached
            mCache = DSCacheAccessHelper.getItemIdsForSection(mContext, 1000000);
        }
    }

    public boolean isSaved(String contentId) {
        return mCache.contains(contentId);
    }


    /**
     * Save a content item
     * @param contentItem
     * @return boolean - success or failure of storage operation
     */
    public synchronized boolean save(ContentItem contentItem) {
        // Counts down from 0, so the first save gets -1 and the next gets -2, and newer saves hold
        // smaller values. The new value is stored with apply() before the item itself is written.
        int sequence = mSharedPreferences.getInt(PREF_KEY_LAST_SAVED_SEQUENCE, 0) - 1;
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt(PREF_KEY_LAST_SAVED_SEQUENCE, sequence );
        prefsEditor.apply();
        return save(contentItem, sequence);
    }

    /**
     * Overwrites the item's sequence with the given value before storing it, then reloads the id
     * set whether or not the store succeeded.
     */
    public synchronized boolean save(ContentItem contentItem, int sequence) {
        boolean result = false;
        if (mContext != null) {
            contentItem.setSequence(sequence);
            result = DSCacheStoreHelper.storeContentItem(mContext, contentItem, 1000000);
            repopulate();
        }

        return result;
    }

    /**
     * Unsave a content item
     * @param contentItemId - content id
     * @return boolean - success or failure of delete operation
     */
    public synchronized boolean unsave(String contentItemId) {
        boolean result = false;
        if (mContext != null) {
            // The delete returns a count, and success means at least one entry was removed.
            result = DSCacheStoreHelper.deleteContentItem(mContext, contentItemId, 1000000) > 0;
            repopulate();
        }

        return result;
    }
}
