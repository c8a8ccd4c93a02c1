package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.cyvarix.next.data.DSCacheContentProviderDefs.GlobalPreferenceDefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The plain Application stands in until UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSCacheContentProviderTest {

    @Test
    public void globalPreferenceStoredThroughTheManifestProviderIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(GlobalPreferenceDefs.PREF_KEY, GlobalPreferenceDefs.MIN_VERSION);
        values.put(GlobalPreferenceDefs.PREF_VALUE, "90");
        context.getContentResolver().insert(GlobalPreferenceDefs.CONTENT_URI, values);

        assertEquals("90", DSCacheAccessHelper.getGlobalPrefValue(context, GlobalPreferenceDefs.MIN_VERSION));
        assertEquals("", DSCacheAccessHelper.getGlobalPrefValue(context, "absent"));
    }
}
