/*
 * Holds the set of item ids for one section, loaded through DSCacheAccessHelper when built and
 * again on each repopulate call, so isSaved only checks that set.
 */
package com.cyvarix.next.util;

import android.content.Context;

import com.cyvarix.next.data.DSCacheAccessHelper;

import java.util.HashSet;

public class SavedItemCache {

    private HashSet<String> cache;
    private Context context;
    private Integer sectionId;

    public SavedItemCache(Context context, Integer sectionId) {
        this.context = context;
        this.sectionId = sectionId;
        repopulate();
    }

    /**
     * Replaces the whole set, so ids saved elsewhere appear only after this runs.
     */
    public void repopulate() {
        cache = DSCacheAccessHelper.getItemIdsForSection(context, sectionId);
    }

    public boolean isSaved(String contentId) {
        return cache.contains(contentId);
    }


}
