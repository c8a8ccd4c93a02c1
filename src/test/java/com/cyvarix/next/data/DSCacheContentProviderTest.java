/*
 * Tests the content provider through the application's ContentResolver under Robolectric, and
 * through the DSCache helper classes that read and write through it. The tests cover a global
 * preference round trip, inserting, querying and deleting one content row, storing a content item
 * twice and a section once, and the MIME types returned for taxonomy URIs.
 */
package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvarix.next.data.DSCacheContentProviderDefs.ContentDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.GlobalPreferenceDefs;
import com.cyvarix.next.data.DSCacheContentProviderDefs.TaxonomyDefs;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The plain Application stands in until UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class DSCacheContentProviderTest {

    @Test
    public void globalPreferenceStoredThroughTheManifestProviderIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(GlobalPreferenceDefs.PREF_KEY, GlobalPreferenceDefs.MIN_VERSION);
        // The value is stored as the string "90" and must come back as that same string.
        values.put(GlobalPreferenceDefs.PREF_VALUE, "90");
        context.getContentResolver().insert(GlobalPreferenceDefs.CONTENT_URI, values);

        assertEquals("90", DSCacheAccessHelper.getGlobalPrefValue(context, GlobalPreferenceDefs.MIN_VERSION));
        // A key that was never stored reads back as an empty string, not null.
        assertEquals("", DSCacheAccessHelper.getGlobalPrefValue(context, "absent"));
    }

    @Test
    public void contentRowIsInsertedQueriedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContentDefs.TRIBUNE_CONTENT_ID, "p2p-9");
        values.put(ContentDefs.TITLE, "Running late");
        values.put(ContentDefs.PARENT_ID, "12");
        // The returned URI ends with the new row's id; parseId extracts that id for the single-row
        // query below.
        Uri row = resolver.insert(ContentDefs.CONTENT_URI, values);
        assertNotNull(row);

        // Appending the id selects the one inserted row; try-with-resources closes the cursor.
        try (Cursor byId = resolver.query(ContentUris.withAppendedId(ContentDefs.CONTENT_URI, ContentUris.parseId(row)), null, null, null, null)) {
            byId.moveToFirst();
            assertEquals("Running late", byId.getString(byId.getColumnIndex(ContentDefs.TITLE)));
        }
        // The selection uses the raw column names id and parent_id; exactly one row must match and
        // be deleted.
        assertEquals(1, resolver.delete(ContentDefs.CONTENT_URI, "id=? AND parent_id=?", new String[] {"p2p-9", "12"}));
        try (Cursor after = resolver.query(ContentDefs.CONTENT_URI, null, "id=?", new String[] {"p2p-9"}, null)) {
            // Querying by the same id after the delete finds no rows.
            assertEquals(0, after.getCount());
        }
    }

    @Test
    public void storedItemsAndSectionsAreReadBackWhole() {
        Context context = RuntimeEnvironment.getApplication();
        ContentItem item = new ContentItem();
        item.set_content_id("p2p-8");
        item.setParent_id("12");
        // with no parent given the item keeps its own, and storing it again updates its one row
        assertTrue(DSCacheStoreHelper.storeContentItem(context, item, (String) null));
        // Storing the same item a second time must update its row, not add another.
        assertTrue(DSCacheStoreHelper.storeContentItem(context, item, (String) null));
        try (Cursor rows = context.getContentResolver().query(ContentDefs.CONTENT_URI, null, "id=?", new String[] {"p2p-8"}, null)) {
            // Exactly one row for p2p-8 must remain after the two stores.
            assertEquals(1, rows.getCount());
        }

        SectionItem section = new SectionItem();
        section.setId(30);
        section.setLastUpdated(1765000000000L);
        DSCacheStoreHelper.storeSectionsArray(context, new SectionItem[] {section});
        // The lastUpdated value must survive storage as the same long value.
        assertEquals(1765000000000L, DSCacheInterface.PullSectionsFromCache(context).get(0).getLastUpdated());
    }

    @Test
    public void taxonomyTypesMatchTheContract() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The directory URI must report CONTENT_TYPE, and the URI with an id appended must report
        // CONTENT_ITEM_TYPE.
        assertEquals(TaxonomyDefs.CONTENT_TYPE, resolver.getType(TaxonomyDefs.CONTENT_URI));
        assertEquals(TaxonomyDefs.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(TaxonomyDefs.CONTENT_URI, 1)));
    }
}
