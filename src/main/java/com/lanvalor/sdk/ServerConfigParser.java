/*
 * Reads the server's JSON configuration into static, volatile settings that other code reads. It
 * sets the ad rate, template URLs grouped by format, a vertical scroll tracking limit and the
 * template expiry, which it passes on to TemplateStorage. A JSON error is logged and ends the
 * parse, so settings applied before the error stay and later ones are skipped.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigParser {
    public static volatile double adsRate = 1.0d;
    public static volatile int maxVertScrollTrackCount = 10;
    public static volatile int trackCount = 10;
    public static volatile HashMap<String, HashMap<Integer, String>> templateUrlsByFormat = new HashMap<>();

    /**
     * parse server JSON Config
     *
     * @param config
     */
    public static void parseConfig(String config) {


        try {
            if (config != null) {
                JSONObject jsonObject = new JSONObject(config);
                YMLogger.d("", "json = " + jsonObject);
                // "adsrate" is required: if it is missing, getDouble throws and nothing else in
                // the config is applied.
                adsRate = jsonObject.getDouble("adsrate");

                if (jsonObject.has("formats")) {
                    JSONArray formats = jsonObject.getJSONArray("formats");

                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject formatObject = formats.getJSONObject(i);
                        int creativeFormatId = formatObject.getInt("creative_format_id");
                        int creativeCount = formatObject.getInt("creative_count");

                        if (formatObject.has("templates")) {
                            JSONArray templates = formatObject.getJSONArray("templates");
                            HashMap<Integer, String> mapItem = new HashMap<>();

                            for (int j = 0; j < templates.length(); j++) {
                                JSONObject object = templates.getJSONObject(j);
                                int cwdip = object.getInt("cwdip");
                                String url = object.getString("placement_template_url");
                                // If a width value repeats within one format, the later URL
                                // replaces the earlier one.
                                mapItem.put(cwdip, url);
                            }
                            // Format 3 with creative count 2 gives the key "3_2".
                            String key = "" + creativeFormatId + "_" + creativeCount;
                            // A key present in this config replaces its whole map, while keys from
                            // earlier parses that are absent here stay in templateUrlsByFormat.
                            templateUrlsByFormat.put(key, mapItem);
                        }
                    }

                } else {
                    YMLogger.e("", "Formats not found. This should never be happen");
                }

                if (jsonObject.has("templateExpirationSecs")) {
                    int templateExpirationInSeconds = jsonObject.getInt("templateExpirationSecs");
                    // Seconds become milliseconds, so 86400 sets an expiry of 86,400,000 ms.
                    TemplateStorage.getInstance().setExpirationMillis(TimeUnit.SECONDS.toMillis(templateExpirationInSeconds));
                }

                if (jsonObject.has("configs")) {
                    JSONArray configs = jsonObject.getJSONArray("configs");
                    YMLogger.d("", "configs = " + configs.toString());
                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject object = configs.getJSONObject(i);
                        if (object.has("max_vert_scroll_track_cnt")) {
                            // When several config entries carry this key, the last one wins.
                            maxVertScrollTrackCount = object.getInt("max_vert_scroll_track_cnt");
                            YMLogger.d("", "maxVertScrollTrackCount = " + maxVertScrollTrackCount  );
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A null config skips everything and leaves all settings unchanged.
            YMLogger.e("", "" + e);
        }
    }
}
