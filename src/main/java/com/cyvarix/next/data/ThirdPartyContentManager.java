package com.cyvarix.next.data;

import android.content.Context;
import android.util.Log;

import com.cyvarix.next.data.dataobjects.SpecialSection;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the special section (the restaurant guide) read from the app's bundled data: an asset
 * file holding a JSON array of SpecialSectionItem objects. The section is never null; it is empty
 * until a file has been read.
 */
public class ThirdPartyContentManager {
    private static final String TAG = ThirdPartyContentManager.class.getSimpleName();

    private static ThirdPartyContentManager mInstance = null;
    private SpecialSection mSpecialSection = new SpecialSection();

    public static synchronized ThirdPartyContentManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ThirdPartyContentManager();
        }
        return mInstance;
    }

    /**
     * Replaces the current section with the one in the asset at localPath. An unreadable file
     * leaves an empty section.
     */
    public synchronized void configureSpecialSection(Context context, String localPath) {
        SpecialSection section = new SpecialSection();
        try {
            InputStream in = context.getAssets().open(localPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray items = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                section.getItems().add(new SpecialSectionItem(items.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "special section data " + localPath + " not read", e);
            section.getItems().clear();
        }
        mSpecialSection = section;
    }

    public synchronized SpecialSection getSpecialSection() {
        return mSpecialSection;
    }
}
