/*
 * Holds one parsed ad (creative, API, type, content type, tracking and click URLs, status) and
 * converts it from and to the ad server's JSON. parseResponse reads the top-level status and only
 * the first element of "ads", fills defaults for missing fields, and returns a list with one
 * AdResponse. When the top status is not ok, the ad status is not ok, the creative is empty, or a
 * JSONException occurs, that entry comes back with status null. createJSONString builds JSON in
 * the shape parseResponse reads.
 */
package com.syrodex.sdk;

import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.util.RFMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {

    /**
     * parseResponse stores a new StringBuffer wrapping the creative string here.
     */
    private StringBuffer creativeCode = null;
    private String creativeApi = null;
    private String rspValid = null;
    private String customTrackingURL = null;
    private String dataFormat = null;
    private String trackingURL = null;
    private String failTrackingURL = null;
    private String clickURL = null;
    private String contentType = null;
    private String type = null;
    private String status = null;
    /**
     * adWidth and adHeight are filled only through their setters; parseResponse never sets them.
     */
    private String adWidth = null;
    private String adHeight = null;

    public StringBuffer getCreativeCode() {
        return creativeCode;
    }

    public String getCreativeApi() {
        return creativeApi;
    }

    public String getRspValid() {
        return rspValid;
    }

    public String getCustomTrackingURL() {
        return customTrackingURL;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public String getFailTrackingURL() {
        return failTrackingURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public String getContentType() {
        return contentType;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setCreativeCode(StringBuffer adContent) {
        this.creativeCode = adContent;
    }

    public void setCreativeApi(String rcreativeApi) {
        this.creativeApi = rcreativeApi;
    }

    public void setRspValid(String rspValid) {
        this.rspValid = rspValid;
    }

    public void setCustomTrackingURL(String customTrackingURL) {
        this.customTrackingURL = customTrackingURL;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setTrackingURL(String trackingURL) {
        this.trackingURL = trackingURL;
    }

    public void setFailTrackingURL(String failTrackingURL) {
        this.failTrackingURL = failTrackingURL;
    }

    public void setClickURL(String rspClickThroughURL) {
        this.clickURL = rspClickThroughURL;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String rspStatus) {
        this.status = rspStatus;
    }

    public void setAdHeight(String adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdWidth(String adWidth) {
        this.adWidth = adWidth;
    }

    public String getAdHeight() {
        return adHeight;
    }

    public String getAdWidth() {
        return adWidth;
    }

    public static final String LOG_TAG = "AdResponse";

    protected static List<AdResponse> parseResponse(String adResponse) {
        List<AdResponse> adResponses = new ArrayList<AdResponse>(1);
        AdResponse adResponse1 = new AdResponse();
        try {
            JSONObject jresponse = new JSONObject(adResponse);
            // getString throws JSONException when "status" is missing, which lands in the outer
            // catch and yields the entry with null status.
            String status = jresponse.getString("status");
            if (status != null && ("ok".equalsIgnoreCase(status))) {
                String adstatus = null;
                String adcreativeCode = null;
                String dataFormat;
                String creativeApi = "rfm";
                String contentType = null;
                String adType = "html";
                String adtrackingURL = "";
                String adfailtrackingURL = "";
                String adclickThroughURL = "";
                String adcustomTrackingURL = "";
                // getJSONArray and the reads of the first ad's "status" and "creativeCode" are not
                // guarded one by one, so a missing key aborts the whole parse through the outer
                // catch. Ads after index 0 are ignored.
                JSONArray jadsArray = jresponse.getJSONArray("ads");
                if (jadsArray != null && jadsArray.length() > 0) {
                    JSONObject jad = jadsArray.getJSONObject(0);
                    adstatus = jad.getString("status");
                    adcreativeCode = jad.getString("creativeCode");

                    // DATA FORMAT
                    dataFormat = jresponse.has("dataFormat") ? jresponse.getString("dataFormat") : "full";
                    adResponse1.setDataFormat(dataFormat);
                    try {
                        // CREATIVE API
                        creativeApi = jad.getString("creativeApi");
                        // A missing or empty creativeApi falls back to rfm.
                        if (creativeApi == null || creativeApi.length() == 0) {
                            creativeApi = "rfm";
                        }
                    } catch (JSONException jsonexc) {
                        creativeApi = "rfm";
                    }

                    // CONTENT TYPE
                    try {
                        // An absent or empty contentType becomes html, and only a JSONException
                        // sets image. The value is stored even if the ad later turns out unusable.
                        contentType = jad.has("contentType") ? jad.getString("contentType") : null;
                        if (contentType == null || contentType.length() == 0) {
                            contentType = "html";
                        }
                    } catch (JSONException jsonexc) {
                        if (RFMLog.canLogErr()) {
                            Map<String, String> map = new WeakHashMap<String, String>();
                            map.put("error", jsonexc.toString());
                            map.put("type", "adload");
                            RFMLog.formatLog(LOG_TAG, "error", map, 1);
                        }
                        contentType = "image";
                    }
                    adResponse1.setContentType(contentType);

                    // AD TYPE
                    try {
                        // type defaults to html, and an adm creativeApi forces json whatever type
                        // says: creativeApi adm with type banner gives json.
                        adType = jad.getString("type");
                        if (adType == null || adType.length() == 0) {
                            adType = "html";
                        }
                        if (creativeApi.equalsIgnoreCase("adm")) {
                            adType = "json";
                        }
                    } catch (JSONException jsonexc) {
                        adType = creativeApi.equalsIgnoreCase("adm") ? "json" : "html";
                    }

                    try {
                        // A missing tracking URL becomes an empty string, never null, because
                        // getString throws instead of returning null.
                        adtrackingURL = jad.getString("trackingURL");
                    }

                    catch (JSONException jsonexc) {
                        adtrackingURL = "";
                    }
                    try {
                        adfailtrackingURL = jad.getString("failTrackingURL");
                    }

                    catch (JSONException jsonexc) {
                        adfailtrackingURL = "";
                    }
                    try {
                        adcustomTrackingURL = jad.getString("customTrackingURL");
                    }

                    catch (JSONException jsonexc) {
                        adcustomTrackingURL = "";

                    }

                    try {
                        // If the clickURL key is missing, getString throws before the check below
                        // runs, so an sjs data format alone does not switch the ad to a link.
                        adclickThroughURL = jad.getString("clickURL");
                        // A click URL or the "sjs" data format turns the ad into a cached link
                        if ((adclickThroughURL != null && adclickThroughURL.length() > 0) || dataFormat.equalsIgnoreCase("sjs")) {
                            // This overrides the earlier choices: an adm ad with a non-empty
                            // clickURL ends with type link and API cache instead of json.
                            adType = "link";
                            creativeApi = "cache";
                        }
                    }

                    catch (JSONException jsonexc) {
                        adclickThroughURL = "";

                    }

                    if (RFMLog.canLogVerbose()) {
                        Map<String, String> map = new WeakHashMap<String, String>();
                        map.put("contenttype", adType);
                        map.put("api", creativeApi);
                        map.put("adtracking", adtrackingURL);
                        map.put("adCustomTrackingURL", adcustomTrackingURL);
                        map.put("adclickthroughurl", adclickThroughURL);
                        map.put("type", "adload");
                        RFMLog.formatLog(LOG_TAG, "adRequestStatus", map, 5);
                    }

                    if ("ok".equalsIgnoreCase(status)) {
                        // The ad is kept only when its own status is ok and its creative is
                        // non-empty; otherwise status stays null and the setters below are
                        // skipped.
                        if ("ok".equalsIgnoreCase(adstatus)) {
                            if (adcreativeCode.length() > 0) {
                                adResponse1.setStatus(adstatus);
                                // When RFMBaseMediator.getTestCreativeType() returns none, the
                                // parsed values are copied as they are; any other value takes the
                                // branch below.
                                if ("none".equalsIgnoreCase(RFMBaseMediator.getTestCreativeType())) {
                                    adResponse1.setCreativeApi(creativeApi);
                                    adResponse1.setCreativeCode(new StringBuffer(adcreativeCode));
                                    adResponse1.setType(adType);
                                    adResponse1.setClickURL(adclickThroughURL);
                                    adResponse1.setCustomTrackingURL(adcustomTrackingURL);
                                    adResponse1.setTrackingURL(adtrackingURL);
                                    adResponse1.setFailTrackingURL(adfailtrackingURL);
                                    adResponse1.setType(adType);

                                } else {
                                    // The server creative is replaced by text built from the
                                    // mediator's test data, so test data 42 gives creative code
                                    // {siteid:42}. Content type becomes json and the API becomes
                                    // the test type; type and failTrackingURL are not set in this
                                    // branch.
                                    adResponse1.setContentType("json");
                                    adResponse1.setCreativeApi(RFMBaseMediator.getTestCreativeType());
                                    StringBuffer buf = new StringBuffer("{");
                                    buf.append("siteid");
                                    buf.append(":");
                                    buf.append(RFMBaseMediator.getTestCreativeData());
                                    buf.append("}");
                                    adResponse1.setCreativeCode(buf);
                                    adResponse1.setClickURL(adclickThroughURL);
                                    adResponse1.setCustomTrackingURL(adcustomTrackingURL);
                                    adResponse1.setTrackingURL(adtrackingURL);
                                }
                            }

                        }

                    }
                }
            } else {
                if (RFMLog.canLogDebug()) {
                    RFMLog.d(LOG_TAG, "adRequestStatus", "Failed to fetch Ad response with status =" + status);
                }
            }
        } catch (JSONException e) {
            if (RFMLog.canLogErr()) {
                Map<String, String> map = new WeakHashMap<String, String>();
                map.put("error", e.toString());
                map.put("desc", "Failed to parse ad response");
                map.put("type", "adload");
                RFMLog.formatLog(LOG_TAG, "error", map, 1);
            }
        }

        // The list therefore holds one entry whether or not parsing succeeded; a usable ad is
        // recognisable by its non-null status.
        if (adResponse1 != null) {
            adResponses.add(adResponse1);
        }

        return adResponses;
    }

    /**
     * Null arguments become empty strings. For ("abc", "rfm") it returns, key order aside,
     * {"status":"ok","ads":[{"creativeApi":"rfm","creativeCode":"abc","status":"ok"}]}.
     * parseResponse reads that as an ok ad with dataFormat full, type html and content type html.
     * An empty adContent parses to an entry with null status.
     */
    public static String createJSONString(String adContent, String creativeApi) {
        JSONObject jo = new JSONObject();
        JSONArray jadsArray = new JSONArray();
        try {
            adContent = (null == adContent) ? "" : adContent;
            creativeApi = (null == creativeApi) ? "" : creativeApi;
            JSONObject jad = new JSONObject();
            jo.put("status", "ok");
            jad.put("creativeApi", creativeApi);
            jad.put("creativeCode", adContent);
            jad.put("status", "ok");
            jadsArray.put(jad);
            jo.put("ads", jadsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

}
