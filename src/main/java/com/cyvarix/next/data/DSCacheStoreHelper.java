/*
 * Writes cached data through the ContentResolver, with one static method per operation on
 * taxonomy, section, content and global preference rows. Most stores are upserts: an update keyed
 * on the row's id, followed by an insert only when the update touched zero rows. Deletes by id
 * list build one ? placeholder per id and pass the ids as selection arguments. Return values are
 * row counts or success flags, and three methods log resolver exceptions instead of throwing them.
 */
package com.cyvarix.next.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cyvarix.next.data.DSCacheContentProviderDefs.ContentDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.GlobalPreferenceDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.SectionsDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.TaxonomyDefs;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;

public class DSCacheStoreHelper {
    private final static String TAG = DSCacheStoreHelper.class.getSimpleName();

    /////////
    // TAXONOMY ITEM QUERY
    /////////
    public static boolean storeTaxonomyItem(Context ctx, TaxonomyItem taxonomyItem) {
        // Returns true when the update matched a row or the insert produced a URI. It returns
        // false only when the insert returned null or Uri.EMPTY.
        boolean b = true;
        // update the value in db
        ContentValues cv = DSContentObjectToDatabaseMapping.getDBValuesForTaxonomyItem(taxonomyItem);
        int numRows = ctx.getContentResolver().update(TaxonomyDefs.CONTENT_URI, cv, "Id=?",
                new String[] { taxonomyItem.getId() });
        Log.i("zl", "storeTaxonomyItem " + numRows);
        if (numRows == 0) {
            // insert the value
            Uri u = ctx.getContentResolver().insert(TaxonomyDefs.CONTENT_URI, cv);
            Log.i("zl", "newRow " + u);
            if (u == null || u == Uri.EMPTY)
                b = false;
        }
        return b;
    }

    /**
     * Returns the resolver's deleted-row count widened to long.
     */
    public static long deleteTaxonomy(Context ctx, String idStr) {
        int result = ctx.getContentResolver().delete(TaxonomyDefs.CONTENT_URI, "Id=?",
                new String[] { idStr });
        Log.i("zl", "deleteTaxonomy " + result);
        return result;
    }

    /**
     * Upserts each item by Id; the result of the insert is not read.
     */
    public static void updateTaxonomyArray(Context ctx, TaxonomyItem[] taxonomyItemArray) {
        ArrayList<String> itemIds = new ArrayList<String>();
        for (int i = 0; i < taxonomyItemArray.length; i++) {
            ContentValues cv = DSContentObjectToDatabaseMapping.getDBValuesForTaxonomyItem(taxonomyItemArray[i]);
            String id = String.valueOf(taxonomyItemArray[i].getId());
            itemIds.add(id);

            // update the value in db
            int numRows = ctx.getContentResolver().update(TaxonomyDefs.CONTENT_URI, cv, "Id = ?", new String[] { id });
            if (numRows == 0) {
                // insert the value
                ctx.getContentResolver().insert(TaxonomyDefs.CONTENT_URI, cv);
            }
        }

    }

    /////////
    // END TAXONOMY ITEM QUERY
    /////////

    /////////
    // SECTION ITEMS QUERY
    /////////
    public static void storeSectionsArray (Context ctx, SectionItem[] sectionArray) {
        // Inserts each section directly, without the update attempt that updateSectionsArray makes
        // first.
        for (int i = 0; i < sectionArray.length; i++) {
            //Push current SectionItem's info into an instance of ContentValues
            ContentValues cv = DSContentObjectToDatabaseMapping.getDBValuesForSectionItem(sectionArray[i]);

            ctx.getContentResolver().insert(SectionsDefs.CONTENT_URI, cv);
        }
    }

    /**
     * Upserts each section and returns the ids whose update matched a row or whose insert returned
     * a URI. An IllegalArgumentException from the resolver is logged, and that id is left out of
     * the result, as is an id whose insert returned null.
     */
    public static ArrayList<String> updateSectionsArray (Context ctx, SectionItem[] sectionArray) {
        ArrayList<String> sectionIds = new ArrayList<String>();
        for (int i = 0; i < sectionArray.length; i++) {
            ContentValues cv = DSContentObjectToDatabaseMapping.getDBValuesForSectionItem(sectionArray[i]);
            String id = String.valueOf(sectionArray[i].getId());

            try {
                // update the value in db
                int numRows = ctx.getContentResolver().update(SectionsDefs.CONTENT_URI, cv, "id = ?", new String[] { id });
                Uri u = null;
                if (numRows == 0) {
                    // insert the value
                    u = ctx.getContentResolver().insert(SectionsDefs.CONTENT_URI, cv);
                }

                if (numRows > 0 || u != null) {
                    sectionIds.add(id);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, ":: URI is incorrect inside 'updateSectionsArray()'");
            }
        }
        return sectionIds;
    }

    /**
     * An empty list returns 0 without deleting anything. For ids a, b, c the selection is id NOT
     * IN (?,?,?) with args [a, b, c]. The capacity numIds * 2 fits one ? and one comma per id.
     */
    public static long deleteSectionsNotInIdList(Context ctx, ArrayList<String> idList) {
        long res = 0;
        int numIds = idList.size();

        if (numIds == 0)
            return res;

        String[] selArgs = idList.toArray(new String[numIds]);

        StringBuilder sb = new StringBuilder(numIds * 2);
        for (int i = 0; i < numIds; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        String selStr = "id NOT IN (" + sb.toString() + ")"; // delete all not in this list

        res = ctx.getContentResolver().delete(SectionsDefs.CONTENT_URI, selStr, selArgs);
        return  res;
    }

    public static long deleteAllSections(Context ctx) {
        long res = 0;

        // A null selection deletes every section row.
        res = ctx.getContentResolver().delete(SectionsDefs.CONTENT_URI, null, null);
        return  res;
    }

    /**
     * Sets last_accessed for the section; when no row has that id, it inserts one holding only id
     * and last_accessed. The returned count is the update's, so it is 0 whenever the insert path
     * ran, whether or not the insert worked.
     */
    public static int updateSectionAccessed(Context ctx, String sectionId, long timeRequested) {
        int numRows = 0;
        ContentValues cv = new ContentValues();
        cv.put("last_accessed", timeRequested);
        numRows = ctx.getContentResolver().update(SectionsDefs.CONTENT_URI_NO_NOTIFICATION, cv, "id=?", new String[] { sectionId });
        if (numRows == 0) {
            cv.put("id", sectionId);
            ctx.getContentResolver().insert(SectionsDefs.CONTENT_URI_NO_NOTIFICATION, cv);
        }

        return numRows;
    }

    /**
     * Uses the same update-then-insert and the same return value as updateSectionAccessed, applied
     * to the layout_table column.
     */
    public static int updateSectionLayout(Context ctx, String sectionId, String sectionLayoutStr) {
        int numRows = 0;
        ContentValues cv = new ContentValues();
        cv.put("layout_table", sectionLayoutStr);
        numRows = ctx.getContentResolver().update(SectionsDefs.CONTENT_URI_NO_NOTIFICATION, cv, "id=?", new String[] { sectionId });
        if (numRows == 0) {
            cv.put("id", sectionId);
            ctx.getContentResolver().insert(SectionsDefs.CONTENT_URI_NO_NOTIFICATION, cv);
        }

        return numRows;
    }

    /////////
    // END SECTION ITEMS QUERY
    /////////
    /**
     * Stores the given array of ContentItems within the application data.
     *
     * @param contentItemArray
     */
    public static void storeContentArray(Context ctx, ContentItem[] contentItemArray) {
        // Passes -1, which boxes to Integer and goes through the Integer overload. These items are
        // therefore stored under parent id "-1", not under their own parent.
        for (int i = 0; i < contentItemArray.length; i++) {
            storeContentItem(ctx, contentItemArray[i], -1);
        }
    }

    public static void storeContentArray(Context ctx, ContentItem[] contentItemArray, String parentId) {
        // A null parentId leaves each item's own parent id in place.
        for (int i = 0; i < contentItemArray.length; i++) {
            storeContentItem(ctx, contentItemArray[i], parentId);
        }
    }

    /**
     * Stores the given array of ContentItems within the application data.
     *
     * @param contentItemArrayList
     */
    public static void storeContentArray(Context ctx, ArrayList<ContentItem> contentItemArrayList) {
        ContentItem[] carray = contentItemArrayList.toArray(new ContentItem[contentItemArrayList.size()]);
        storeContentArray(ctx, carray);
    }

    public static void storeContentArray(Context ctx, ArrayList<ContentItem> contentItemArrayList, String parentID) {
        ContentItem[] carray = contentItemArrayList.toArray(new ContentItem[contentItemArrayList.size()]);
        storeContentArray(ctx, carray, parentID);
    }

    public static boolean storeContentItem(Context ctx, ContentItem contentItem, Integer parentID) {
        // String.valueOf on an Integer resolves to valueOf(Object), so a null parentID becomes the
        // text "null" and overwrites the item's parent.
        return storeContentItem(ctx, contentItem, String.valueOf(parentID));
    }

    /**
     * A non-null parentID overwrites the item's own parent id. The item's parent id, after that, is
     * part of the update key. Returns false for a null ctx or item, or when the insert fails.
     */
    public static boolean storeContentItem(Context ctx, ContentItem contentItem, String parentID) {
        boolean b = true;
        if (ctx == null || contentItem == null) {
            return false;
        }

        // This changes the caller's ContentItem itself, not a copy.
        if (parentID != null) {
            contentItem.setParent_id(parentID);
        }

        ContentValues cv = DSContentObjectToDatabaseMapping.getDBValuesForContentItem(contentItem);
        // In SQL, = never matches NULL, so a null parent needs IS NULL. Keying on the parent as
        // well lets one content id have a separate row under each parent.
        String parentKey = contentItem.getParent_id();
        int numRows = ctx.getContentResolver().update(ContentDefs.CONTENT_URI, cv,
                parentKey == null ? "id=? AND parent_id IS NULL" : "id=? AND parent_id=?",
                parentKey == null ? new String[] { contentItem.get_content_id() } : new String[] { contentItem.get_content_id(), parentKey });
        if (numRows == 0) {
            // insert the value
            Uri u = ctx.getContentResolver().insert(ContentDefs.CONTENT_URI, cv);
            if (u == null || u == Uri.EMPTY)
                b = false;
        }
        return b;
    }

    public static long deleteContentUnderParent(Context ctx, String parentID) {
        // Deletes every row under the parent and returns the count.
        int numRows = ctx.getContentResolver().delete(
                ContentDefs.CONTENT_URI,
                "parent_id=?",
                new String[] { parentID });

        return numRows;
    }

    /**
     * parentID must come first in the arguments because its ? comes first in the selection. For
     * parent p and ids [a, b] the selection is parent_id=? AND id NOT IN (?,?) with args [p, a,
     * b]. Unlike deleteSectionsNotInIdList, there is no early return for an empty id list.
     */
    public static long deleteSectionContentNotInIdList(Context ctx, String parentID, ArrayList<String> idList) {

        ArrayList<String> allArgs = new ArrayList<String>();
        allArgs.add(parentID);
        allArgs.addAll(idList);
        int numIds = allArgs.size();
        int numOnlyIds = idList.size();

        String[] selArgs = allArgs.toArray(new String[numIds]);
        String logstr = "";
        for (String rg: selArgs) {
            logstr += "," + rg;
        }

        StringBuilder sb = new StringBuilder(numOnlyIds * 2);
        for (int i = 0; i < numOnlyIds; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        String selStr = "parent_id=? AND id NOT IN (" + sb.toString() + ")"; // delete all not in this list

        int numDeleted = ctx.getContentResolver().delete(ContentDefs.CONTENT_URI, selStr, selArgs);

        return numDeleted;
    }

    public static long deleteContentUnderParentNotBookmarked(Context ctx, String parentID) {
        // Uses the same parent_id=? selection as deleteContentUnderParent, so it removes every row
        // under that parent.
        int numRows = ctx.getContentResolver().delete(
                ContentDefs.CONTENT_URI,
                "parent_id=?",
                new String[] { parentID });

        return numRows;
    }

    public static long deleteAllContent(Context ctx) {
        // A null selection deletes every content row.
        int numRows = ctx.getContentResolver().delete(
                ContentDefs.CONTENT_URI,
                null,
                null);

        return numRows;
    }

    /**
     * Matches the _id column, not the id column used by the other content deletes here. An empty
     * list returns 0 without calling the resolver.
     */
    public static long deleteContentForIdList(Context ctx, ArrayList<String> idList) {
        long res = 0;
        int numIds = idList.size();

        if (numIds == 0)
            return res;

        String[] selArgs = idList.toArray(new String[numIds]);

        // get many question marks
        StringBuilder sb = new StringBuilder(numIds * 2);
        for (int i = 0; i < numIds; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        String selStr = "_id IN (" + sb.toString() + ")"; // delete all in this list

        // delete, returns the number deleted
        res = ctx.getContentResolver().delete(ContentDefs.CONTENT_URI, selStr, selArgs);
        return  res;
    }

    public static int deleteContentItem(Context ctx, String contentId, Integer parentId) {
        // parentId.toString() throws NullPointerException for a null parentId.
        int numDeleted = ctx.getContentResolver().delete(
                ContentDefs.CONTENT_URI,
                "id=? AND parent_id=?",
                new String[] { contentId, parentId.toString() });
        return numDeleted;
    }

    public static int updateContentItemFavorited(Context ctx, String contentId, String parentId, boolean isFavorited)
    {
        int numRows = 0;

        ContentValues cv = new ContentValues();
        try
        {
            // Any exception from the update is logged, and the method then returns 0.
            numRows = ctx.getContentResolver().update(ContentDefs.CONTENT_URI,
                    cv,
                    "id=? AND parent_id=?",
                    new String[] { contentId, parentId });
        }
        catch (Exception e) {
            Log.e(TAG, ":: update failed inside 'updateContentItemFavorited()'", e);
        }
        return numRows;
    }

    /**
     * Returns the update count, 1 when the fallback insert returned a URI, 0 when neither call
     * wrote, or -1 when the resolver threw IllegalArgumentException. Both calls go through the
     * application context's resolver.
     */
    public static int setGlobalPrefValue(Context ctx, String prefId, String prefValue)
    {
        ContentValues cv = new ContentValues();
        cv.put("key", prefId);
        cv.put("value", prefValue);

        String where = "key=?";
        String whereArgs[] = {prefId};

        int numRows = -1;
        try {
            //First task is to attempt an UPDATE then an INSERT if UPDATE fails
            numRows = ctx.getApplicationContext().getContentResolver().update(GlobalPreferenceDefs.CONTENT_URI, cv, where, whereArgs);

            // cv carries key as well as value, so the fallback insert writes a complete row.
            if (numRows < 1) {
                if (ctx.getApplicationContext().getContentResolver().insert(GlobalPreferenceDefs.CONTENT_URI, cv) != null)
                    numRows = 1;
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, ":: URI is incorrect inside 'setGlobalPrefValue()'");
        }

        return numRows;
    }
}
