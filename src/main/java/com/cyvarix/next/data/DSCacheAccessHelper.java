/*
 * Reads the local cache through the app's content resolver, using the URIs and column names from
 * DSCacheContentProviderDefs. The single-value lookups query rows by key and read only the first
 * row. They close their cursor in a finally block and return a fallback of "" or -1 when nothing
 * matches, the resolver returns null, or reading throws. Methods that return a Cursor leave it
 * open, so the caller must close it. getItemIdsForSection gathers ids into a set and closes its
 * own cursor.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.database.Cursor;

import com.cyvarix.next.data.DSCacheContentProviderDefs.ContentDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.GlobalPreferenceDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.SectionsDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.TaxonomyDefs;

import java.util.HashSet;

public class DSCacheAccessHelper {

	/**
	 * Matches the sections "id" column, not BaseColumns._ID, and returns the Name value of the
	 * first matching row; any further matches are ignored.
	 */
	public static String getSectionNameFromTribSectionId(Context mContext, String sectionId) {

		String section_name = "";

        // A null projection returns every column, so getColumnIndex can still locate Name.
        Cursor cursor = mContext.getContentResolver().query(
                SectionsDefs.CONTENT_URI,
                null,
                "id=?",
                new String[] { sectionId },
	            null);
        
        try {
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		section_name = cursor.getString(cursor.getColumnIndex(SectionsDefs.NAME));
        	}
        } catch (Exception e) {
    		e.printStackTrace();
        } finally {
        	// Closing here releases the cursor on every path, including when getString throws
        	// after the row was found.
        	close(cursor);
        }
        
        return section_name;
	}

    public static String getSectionLayout(Context mContext, String id) {
        String layout = "";

        Cursor cursor = mContext.getContentResolver().query(
                SectionsDefs.CONTENT_URI,
                new String[] {SectionsDefs.LAYOUT_TABLE},
                "id=?",
                new String[] { id },
                null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                layout = cursor.getString(cursor.getColumnIndex(SectionsDefs.LAYOUT_TABLE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }

        return layout;
    }

	/**
	 * Returns -1 when no section row has this id, so callers can tell a missing row from a stored
	 * value.
	 */
	public static long getSectionLastAccessedFromTribSectionId(Context mContext, String sectionId) {

		long sectionLastAccessed = -1;

        Cursor cursor = mContext.getContentResolver().query(
                SectionsDefs.CONTENT_URI,
                new String[] {SectionsDefs.LAST_ACCESSED},
                "id=?",
                new String[] { sectionId },
	            null);
        
        try {
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		sectionLastAccessed = cursor.getLong(cursor.getColumnIndex(SectionsDefs.LAST_ACCESSED));
        	}
        } catch (Exception e) {
    		e.printStackTrace();
        } finally {
        	close(cursor);
        }
        
        return sectionLastAccessed;
	}

    /**
     * Returns every sections row in the provider's default order; the cursor may be null and is
     * the caller's to close.
     */
    public static Cursor getAllSections(Context mContext) {
    	return mContext.getContentResolver().query(
                SectionsDefs.CONTENT_URI,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Content rows whose parent_id equals parentId, sorted by sequence in SQL's default ascending
     * direction.
     */
    public static Cursor getAllContentFromParent(Context mContext, String parentId) {
        return mContext.getContentResolver().query(
                ContentDefs.CONTENT_URI,
                null,
                "parent_id=?",
                new String[] {parentId},
                ContentDefs.SEQUENCE
        );
    }

    public static Cursor getContentFromContentId(Context mContext, String contentId) {
        return mContext.getContentResolver().query(
                ContentDefs.CONTENT_URI,
                null,
                "id=?",
                new String[] { contentId },
                null
        );
    }
    
    /**
     * Collects the id of every content row whose parent_id is this section id, and duplicates
     * collapse in the set. A null sectionId makes toString throw inside the try, so the method
     * then returns an empty set.
     */
    public static HashSet<String> getItemIdsForSection(Context mContext, Integer sectionId) {
    	HashSet<String> items = new HashSet<String>();
    	
        Cursor cursor = null;
        
        try {
        	cursor = mContext.getContentResolver().query(
        			ContentDefs.CONTENT_URI,
        			new String[] {ContentDefs.TRIBUNE_CONTENT_ID},
        			"parent_id=?",
              		new String[] { sectionId.toString() },
        			null
        	);
        	
        	if (cursor != null) {
               	// On an empty cursor moveToFirst leaves it after the last row, so the loop body
               	// never runs.
               	cursor.moveToFirst();
               	while (cursor.isAfterLast() == false) {
           			// Column 0 is the single projected column, the content id.
           			items.add(cursor.getString(0));
           			cursor.moveToNext();
               	}            	
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	close(cursor);
        }
        
        return items;
    }

    /**
     * Finds the global_preferences row whose key column equals key and returns its value column,
     * or "" when absent.
     */
    public static String getGlobalPrefValue(Context mContext, String key) {

        String value = "";

        Cursor cursor = mContext.getContentResolver().query(
                GlobalPreferenceDefs.CONTENT_URI,
                null,
                GlobalPreferenceDefs.PREF_KEY + "=?",
                new String[] { key },
                null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(GlobalPreferenceDefs.PREF_VALUE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }

        return value;
    }

    /**
     * Returns every taxonomy row, smallest topic_date_followed value first; the caller closes the
     * cursor.
     */
    public static Cursor getAllTaxonomy(Context mContext) {
        return mContext.getContentResolver().query(
                TaxonomyDefs.CONTENT_URI,
                null,
                null,
                null,
                TaxonomyDefs.TOPIC_DATE_FOLLOWED + " ASC"
        );
    }
    
    /**
     * Closes the given Cursor if it is open.
     * 
     * @param cursor The cursor to close
     */
    private static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
