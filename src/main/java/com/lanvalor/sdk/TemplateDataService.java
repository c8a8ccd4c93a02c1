/*
 * Background worker that resolves template data for a placement and publishes it within the
 * process. Each request copies its intent extras into fields, checks them, and then tries up to
 * three sources in turn: the A/B test template from TemplateCache, the layout URL, and a URL
 * chosen from ServerConfigParser's per-format table. It stops at the first source whose
 * TemplateLoader answer is not the invalid-response marker. The result goes out as a local
 * TEMPLATE_DATA_RECEIVED broadcast; if all three sources fail, only an error is logged.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class TemplateDataService extends IntentService {

    private String placementId;
    private String layoutUrl;
    private int creativeFormatId;
    private int creativeCount;
    private String abTestId;

    public TemplateDataService() {
        super("TemplateDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 is one step more urgent than the default priority of 0, because lower values mean
        // higher priority.
        android.os.Process.setThreadPriority(-1);

        placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
        layoutUrl = intent.getStringExtra("com.lanvalor.sdk.extra.LAYOUT_URL");
        // A default of -1 marks a missing extra, so hasValidParams rejects the request.
        creativeCount = intent.getIntExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", -1);
        creativeFormatId = intent.getIntExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID", -1);
        abTestId = intent.getStringExtra("com.lanvalor.sdk.extra.AB_TEST_ID");

        // Invalid parameters end the request with no broadcast and no log.
        if(hasValidParams()) {

            String templateURL = getAbTestTemplateUrl(abTestId);

            TemplateLoader templateRequest = new TemplateLoader(templateURL);
            String templateData = templateRequest.getTemplate();
            // A source counts as failed only when getTemplate returns exactly this marker string.
            if (!templateData.equals("invalid_template_response")) {
                YMLogger.i(TemplateDataService.class.getSimpleName(),
                        "Using AB Test Template for Placement - " + placementId);
                dispatchTemplateData(placementId, templateData);

            } else {
                TemplateLoader templateRequest1 = new TemplateLoader(layoutUrl);
                templateData = templateRequest1.getTemplate();
                if (!templateData.equals("invalid_template_response")) {
                    YMLogger.i(TemplateDataService.class.getSimpleName(),
                            "Using Default Template URL for Placement - " + placementId);
                    dispatchTemplateData(placementId, templateData);

                } else {
                    // Width 0 is passed here, so with non-negative width keys no interval matches
                    // and the entry under the largest key is used.
                    TemplateLoader templateRequest2 = new TemplateLoader(
                            getCachedTemplateUrl(creativeFormatId, creativeCount, 0));
                    templateData = templateRequest2.getTemplate();
                    if (!templateData.equals("invalid_template_response")) {
                        YMLogger.i(TemplateDataService.class.getSimpleName(),
                                "Using Cached Template URL for Placement - " + placementId);
                        dispatchTemplateData(placementId, templateData);
                    } else {
                        YMLogger.e(TemplateDataService.class.getSimpleName(),
                                "Unable to retrieve valid template data from storage or server");
                    }
                }
            }
        }
    }

    private boolean hasValidParams() {
        return placementId != null &&
                !placementId.equals("invalid_pl_id") &&
                layoutUrl != null && !layoutUrl.equals("invalid_layout_url") &&
                creativeFormatId != -1 && creativeFormatId != -343 &&
                creativeCount != -1 && creativeCount != -343;
    }

    /**
     * Looks up the width-to-URL map under "format_count", e.g. format 3 and count 2 give "3_2".
     * With no map it returns "no_template", which the caller then hands to TemplateLoader as the
     * URL.
     */
    private String getCachedTemplateUrl(int placementFormatId, int creativeCnt, int placementWidth) {

        String tmplURL = "no_template";

        HashMap<Integer, String> placementUrls = ServerConfigParser.templateUrlsByFormat.get(
                placementFormatId + "_" + creativeCnt);

        if (placementUrls == null) return tmplURL;

        if (placementUrls.size() > 1) {
            SortedSet<Integer> keys = new TreeSet<>(placementUrls.keySet());
            // The largest key is the default, and the loop replaces it with the lower key of the
            // interval that strictly contains placementWidth. E.g. with keys 320, 480 and 768,
            // width 400 picks 320, while width 480 sits on a bound, matches nothing and keeps 768.
            tmplURL = placementUrls.get(keys.last());

            int i = 0;
            int[] keysAsArray = new int[keys.size()];
            for (Integer keyVal : keys) {
                keysAsArray[i++] = keyVal;
            }

            for (int j = 0; j < keys.size() - 1; j++) {
                if (placementWidth > keysAsArray[j]
                        && placementWidth < keysAsArray[j + 1]) {
                    tmplURL = placementUrls.get(keysAsArray[j]);
                    break;
                }
            }

            // If the matched key maps to a null URL, the URL under the largest key is used
            // instead.
            if (tmplURL == null) {
                tmplURL = placementUrls.get(keys.last());
            }
        } else if (placementUrls.size() == 1) {
            // A single entry is used whatever the width.
            tmplURL = placementUrls.values().iterator().next();
        }

        return tmplURL;
    }

    private String getAbTestTemplateUrl(String abTestId) {
        return TemplateCache.getInstance().getTemplate(abTestId);
    }

    private void dispatchTemplateData(String placementId, String templateData) {
        YMLogger.i(TemplateDataService.class.getSimpleName(),
                "8 - Received Valid Template Data for placement ID - " + placementId);
        Intent dispatchIntent = new Intent("com.lanvalor.sdk.action.TEMPLATE_DATA_RECEIVED");

        dispatchIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placementId);
        dispatchIntent.putExtra("com.lanvalor.sdk.extra.TEMPLATE_DATA", templateData);

        // LocalBroadcastManager delivers this only to receivers inside the same process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dispatchIntent);
    }

}
