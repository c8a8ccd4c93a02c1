/*
 * Reads and writes the local content cache through static calls. Reads get a Cursor from
 * DSCacheAccessHelper, turn it into objects with DSContentObjectToDatabaseMapping, and close it in
 * a finally block, while writes go to DSCacheStoreHelper. Content items form a tree keyed by
 * parent id. Reads walk down it by querying each item's content id as a parent, and
 * storeContentArray walks down the same way when storing. Sections are synchronised by first
 * upserting the new list and then deleting any id that is absent from it.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;
import java.util.Arrays;

public final class DSCacheInterface {

    static String TAG = DSCacheInterface.class.getName();

    ////////////////////////////////////////////////////////////////////////////
    // LOCAL CONFIG DATA RETRIEVAL
    ////////////////////////////////////////////////////////////////////////////

    public static void updateSectionTable(Context ctx, ArrayList<SectionItem> sectionArray)
    {
        // Sections that the store step fails on are left out of the returned id list, so the
        // delete that follows removes them as well. An empty list makes that delete do nothing,
        // which leaves every cached section in place.
        SectionItem[] sa = sectionArray.toArray(new SectionItem[sectionArray.size()]);

        // get list of ids updated or inserted
        ArrayList<String> latestSections = DSCacheStoreHelper.updateSectionsArray(ctx, sa);

        // delete any sections not in that list
        DSCacheStoreHelper.deleteSectionsNotInIdList(ctx, latestSections);
    }

    /**
     * Returns an empty list rather than null when the cursor is null.
     */
    public static ArrayList<SectionItem> PullSectionsFromCache(Context ctx) {
        ArrayList<SectionItem> config = new ArrayList<SectionItem>();
        Cursor c = null;

        //Query the database & receive a cursor containing the request data
        try {
            c = DSCacheAccessHelper.getAllSections(ctx);
            if (c != null)
                config = DSContentObjectToDatabaseMapping.getSectionItemArrayListFromCursor(c);
        } finally {
            close(c);
        }
        return config;
    }


    /**
     * Stores the page with the section id as parent, then stamps the section row with
     * timeRequested. If no section row has that id, a bare one is inserted.
     */
    public static void storeSectionContentArray(Context ctx, ArrayList<ContentItem> items, String sectionId, int pageNum, long timeRequested) {
        storeContentArray(ctx, items, sectionId, pageNum, timeRequested);

        // mark the section as accessed
        DSCacheStoreHelper.updateSectionAccessed(ctx, sectionId, timeRequested);
    }

    /**
     * Trims the cached children of parentId to the first pageNum * 15 rows, rewrites the
     * survivors, stores the new items over them and then recurses into child arrays. For pageNum 2
     * the first 30 cached rows stay and later ones are deleted; for pageNum 0 every cached row
     * under the parent is deleted. timeRequested is only passed down to the recursion.
     */
    public static void storeContentArray(Context ctx, ArrayList<ContentItem> items, String parentId, int pageNum, long timeRequested)
    {
        ArrayList<String> items2delete = new ArrayList<String>();
        ArrayList<ContentItem> items2keep = new ArrayList<ContentItem>();
        ArrayList<ContentItem> contentList = new ArrayList<ContentItem>();
        Cursor c = null;
        try {
            // Get the full list of items in the DB; nothing is stored without a cursor
            c = DSCacheAccessHelper.getAllContentFromParent(ctx, parentId);
            // A null cursor, or any failure while reading, skips the whole store, including the
            // new items.
            if (c == null)
                return;
            contentList = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(c);
        } catch (Exception e) {
            // close ignores a cursor that is already closed, so closing here and again in finally
            // does no harm.
            close(c);
            return;
        } finally {
            close(c);
        }

        for (int i = 0; i < contentList.size(); i++)
        {
            ContentItem citem = contentList.get(i);

            // move existing items to the end of the sequence
            citem.setSequence(Integer.MAX_VALUE);

            // delete anything beyond the first (page num * page size)
            if (i >= (pageNum * 15)) {
                items2delete.add(citem.get_id());
            } else {
                items2keep.add(citem);
            }
        }
        DSCacheStoreHelper.deleteContentForIdList(ctx, items2delete);
        // Kept rows are written back with their sequence at Integer.MAX_VALUE. Storing is an
        // update keyed by content id and parent id, so a kept row that also appears in items is
        // overwritten by the next store.
        DSCacheStoreHelper.storeContentArray(ctx, items2keep.toArray(new ContentItem[items2keep.size()]), parentId);

        // now store whatever was retrieved
        DSCacheStoreHelper.storeContentArray(ctx, items.toArray(new ContentItem[items.size()]), parentId);

        // loop through the array & get any child items
        for (ContentItem citem: items) {

            // check if this has any child items
            if (citem.get_childContentItems() == null)
                continue;
            // Children are stored under their parent's content id with pageNum 0, so every cached
            // child of that item is replaced. Items with a null or empty child array keep their
            // cached children.
            if (citem.get_childContentItems().length > 0) {
                //store these
                ContentItem[] ca = citem.get_childContentItems();
                storeContentArray(ctx, new ArrayList<>(Arrays.asList(ca)), citem.get_content_id(), 0, timeRequested);
            }
        }
    }

    /**
     * Builds two levels: the rows under parentId, each with its direct children attached. A
     * failure on the first query returns the empty list. Exceptions in the child loop are not
     * caught and leave the method once finally has closed the cursor.
     */
    public static ArrayList<ContentItem> PullContentFromCache(Context ctx, String parentId) {
        ArrayList<ContentItem> content = new ArrayList<ContentItem>();
        Cursor c = null;

        try {
            // Get the full list of items in the DB
            c = DSCacheAccessHelper.getAllContentFromParent(ctx, parentId);
            if (c != null)
                content = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(c);
        } catch (Exception e) {
            close(c);
            return content;
        } finally {
            close(c);
        }

        for (ContentItem cItem: content) {
            ArrayList<ContentItem> cItems = new ArrayList<ContentItem>();

            try {
                c = null;
                c = DSCacheAccessHelper.getAllContentFromParent(ctx, cItem.get_content_id());
                cItems = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(c);
                cItem.set_childContentItems(cItems.toArray(new ContentItem[cItems.size()]));
            } finally {
                close(c);
            }

        }

        return content;
    }


    ////////////////////////////
    //SINGLE CONTENT ITEM QUERY
    ////////////////////////////
    public static ContentItem PullContentItemFromCache(Context ctx, String contentId) {
        return PullContentItemFromCache(ctx, contentId, null);
    }

    /**
     * Loads one item by content id plus its children and grandchildren, three levels in all.
     * Returns null when the cursor is null, when it has no row, or when currentTask is cancelled;
     * only the first row is used. Setting c to null after each close leaves the outer finally
     * nothing more to close on the normal path.
     */
    public static ContentItem PullContentItemFromCache(Context ctx, String contentId, AsyncTask currentTask) {
        ContentItem contentItem = null;
        Cursor c = null;

        try {
            //Query the database & receive a cursor containing the request data
            c = DSCacheAccessHelper.getContentFromContentId(ctx, contentId);
            if (c == null)
                return null;
            if (c.moveToFirst()) {
                contentItem = DSContentObjectToDatabaseMapping.getContentItemFromCursor(c);
                close(c);
                c = null;

                ArrayList<ContentItem> childContentItems = new ArrayList<ContentItem>();

                try {
                    c = DSCacheAccessHelper.getAllContentFromParent(ctx, contentItem.get_content_id());
                    if (c != null)
                        childContentItems = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(c);
                } finally {
                    close(c);
                    c = null;
                }

                for (int i = 0; i < childContentItems.size(); i++) {
                    ArrayList<ContentItem> childChildContentItems = new ArrayList<ContentItem>();
                    try {
                        c = DSCacheAccessHelper.getAllContentFromParent(ctx, childContentItems.get(i).get_content_id());
                        if (c != null)
                            childChildContentItems = DSContentObjectToDatabaseMapping.getContentItemsFromCursor(c);
                    } finally {
                        close(c);
                        c = null;
                    }
                    // Cancellation is checked only after each child's query, so a cancelled task
                    // still finishes the query in progress and then drops the partly built tree.
                    if (currentTask != null && currentTask.isCancelled()) {
                        return null;
                    }
                    childContentItems.get(i).set_childContentItems(childChildContentItems.toArray(new ContentItem[childChildContentItems.size()]));
                }
                contentItem.set_childContentItems(childContentItems.toArray(new ContentItem[childContentItems.size()]));

            }
        } finally {
            close(c);
        }


        return contentItem;
    }

    /**
     * Every row in the taxonomy table comes back flagged as saved; a null cursor gives an empty
     * list.
     */
    public static ArrayList<TaxonomyItem> PullSavedTaxonomyFromCache(Context ctx) {
        ArrayList<TaxonomyItem> taxonomy = new ArrayList<TaxonomyItem>();
        Cursor c = null;

        //Query the database & receive a cursor containing the request data
        try {
            c = DSCacheAccessHelper.getAllTaxonomy(ctx);
            if (c != null) {
                taxonomy = DSContentObjectToDatabaseMapping.getTaxonomyItemArrayListFromCursor(c);
                for (TaxonomyItem tax: taxonomy) {
                    tax.setSaved(true);
                }
            }
        } finally {
            close(c);
        }

        return taxonomy;
    }

    ////////////////////////////
    //END SINGLE CONTENT ITEM QUERY
    ////////////////////////////

    private static void close(Cursor c)
    {
        // Tolerates null and already closed cursors, so every path may call it unconditionally.
        if (c != null && !c.isClosed())
            c.close();
    }
}
