/*
 * Keeps each downloaded template in SharedPreferences under its layout URL, wrapped with the time
 * it was saved, and returns it until it expires. One shared instance must be given preferences and
 * a clock through init before saving or reading works. Every miss, parse error or expiry is
 * reported by returning the same "value_not_found" marker string instead of null.
 */
package com.lanvalor.sdk;

import android.content.SharedPreferences;

import com.lanvalor.sdk.util.TimeSource;
import com.lanvalor.sdk.util.YMLogger;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Stores downloaded templates in SharedPreferences until they expire
 *
 */
public class TemplateStorage {
    /**
     * The default expiry is 30 days, or 2,592,000,000 ms, until the server config sets another
     * value.
     */
    private static final long defaultExpirationMillis = TimeUnit.DAYS.toMillis(30);

    private static TemplateStorage instance;

    private SharedPreferences preferences;
    private TimeSource downloadClock;
    private long expirationMillis = defaultExpirationMillis;

    private boolean initialized = false;

    private TemplateStorage() {
    }

    public static synchronized TemplateStorage getInstance() {
        if (instance == null) {
            instance = new TemplateStorage();
            instance.initialized = false;
        }

        return instance;
    }

    /**
     * Passing a null argument clears initialized but keeps any earlier preferences and clock, so
     * both reading and saving then refuse to work.
     */
    public void init(SharedPreferences preferences, TimeSource downloadClock) {
        if (preferences != null && downloadClock != null) {
            this.preferences = preferences;
            this.downloadClock = downloadClock;
            this.initialized = true;
        } else {
            this.initialized = false;
        }
    }

    public void setExpirationMillis(long expirationMillis) {
        this.expirationMillis = expirationMillis;
    }

    public String getTemplate(String layoutURL) {
        if (preferences == null) {
            YMLogger.w("YMTemplateStorage", "Invalid SharedPreferences initialized, unable to retrieve template");
            return "value_not_found";
        } else if (!initialized) {
            YMLogger.w("YMTemplateStorage", "Template Storage is not initialized, unable to retrieve template");
            return "value_not_found";
        }


        // The marker doubles as the lookup default, so a missing key and a parse failure look the
        // same to callers.
        String templateJson = preferences.getString(layoutURL, "value_not_found");
        if (templateJson.equals("value_not_found")) {
            YMLogger.i("YMTemplateStorage", "No template found for - " + layoutURL);
            return "value_not_found";
        } else {
            DownloadedTemplate template;
            try {
                template = DownloadedTemplate.fromJson(templateJson);
            } catch (JSONException e) {
                //If the JSON cannot be parsed, the template cannot be retrieved
                YMLogger.e("YMTemplateStorage", "Error parsing DownloadedTemplate(" + templateJson + ") Json", e);
                return "value_not_found";

            }

            if (template == null || template.getTemplateData() == null) {
                YMLogger.w("YMTemplateStorage", "Error retrieving stored template");
                return "value_not_found";
            }

            // With the 30-day default, a template saved at time T is still returned at T +
            // 2,592,000,000 and expires one millisecond later; both times come from the same
            // downloadClock.
            if (downloadClock.getTimestamp() - template.getDownloadTime() > expirationMillis) {
                YMLogger.i("YMTemplateStorage", "Stored template for - " + layoutURL + " is expired");
                return "value_not_found";
            }

            return template.getTemplateData();
        }
    }

    public void saveTemplate(String layoutURL, String templateData) {
        if (initialized) {
            DownloadedTemplate template = new DownloadedTemplate(templateData, downloadClock.getTimestamp());
            String downloadedTemplate = template.toJson().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(layoutURL, downloadedTemplate);
            // commit writes synchronously, so the template is stored before this method returns.
            editor.commit();
        } else {
            YMLogger.w("YMTemplateStorage", "Template Storage is not initialized, unable to add template");
        }
    }

}
