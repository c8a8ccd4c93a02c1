/*
 * Wraps a raw placement response string and splits its data array into extra and standard
 * placements. The pv_id and pv_time values are parsed in the constructor and again at the start of
 * each getter, then stamped onto every PlacementData built. An entry counts as extra when its
 * placement_id appears in the epls array. Standard placements are all other entries, or every
 * entry when epls is absent. Each method parses the stored string again, so the methods can be
 * called in any order.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementResponse {

    private String originalResponse;
    private String pvId;
    private long pvTime;


    public PlacementResponse(String response) {
        originalResponse = response;
        parseIds();
    }

    private void parseIds() {
        try {
            JSONObject jsonObject = new JSONObject(originalResponse);
            // Malformed or missing keys fall back to "invalid_pv_id" and -1337, and placements are
            // still built with those values.
            pvId = jsonObject.getString("pv_id");
            pvTime = jsonObject.getLong("pv_time");
        } catch (JSONException ex) {
            YMLogger.e("PlacementResponse", "Placement View Id and Time JSON Malformed", ex);
            pvId = "invalid_pv_id";
            pvTime = -1337;
        }
    }

    /**
     * Only checks that the epls key exists, and an unparseable response yields false after
     * logging.
     */
    public boolean hasExtraPlacements() {
        boolean hasExtraPlacements = false;
        try {
            JSONObject jsonObject = new JSONObject(originalResponse);
            hasExtraPlacements = jsonObject.has("epls");
        } catch (JSONException ex) {
            YMLogger.e("PlacementResponse", "Extra Placement Ids Array JSON Malformed", ex);
        }
        return hasExtraPlacements;
    }

    public ArrayList<PlacementData> getExtraPlacements() {
        // Declared outside the try, so a parse error partway through returns the placements added
        // before it.
        ArrayList<PlacementData> placementDatas = new ArrayList<PlacementData>();
        parseIds();
        try {
            JSONObject jsonObject = new JSONObject(originalResponse);

            ArrayList<String> extraPlacementIds = new ArrayList<String>();

            // A missing epls throws here, which gives an empty list. Duplicate ids in epls are
            // harmless because only membership is tested.
            JSONArray extraPlsJsonArray = jsonObject.getJSONArray("epls");
            for (int i = 0; i < extraPlsJsonArray.length(); i++) {
                String id = extraPlsJsonArray.getString(i);
                extraPlacementIds.add(id);
            }



            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject individualDataJsonObject = dataJsonArray.getJSONObject(i);
                String pId = individualDataJsonObject.getString("placement_id");

                // Example: epls ["b"] with data ids a, b and c yields only b here, while
                // getStandardPlacements yields a and c.
                if (extraPlacementIds.contains(pId)) {
                    // Each PlacementData is built from the entry's own JSON text, then given the
                    // response-wide view id and time.
                    PlacementData placementData = new PlacementData(individualDataJsonObject.toString());
                    placementData.setPlacementViewId(pvId);
                    placementData.setPlacementViewTime(pvTime);
                    placementDatas.add(placementData);
                }

            }
        } catch (JSONException ex2) {
            YMLogger.e("PlacementResponse", "Extra Placements JSON Malformed", ex2);
        }

        return placementDatas;
    }

    public ArrayList<PlacementData> getStandardPlacements() {
        parseIds();
        ArrayList<PlacementData> placementDatas = new ArrayList<PlacementData>();
        // hasExtraPlacements parses the response again. Its false result also covers a malformed
        // string, which then fails again below and is logged.
        if (hasExtraPlacements()) {
            try {
                JSONObject jsonObject = new JSONObject(originalResponse);


                ArrayList<String> extraPlacementIds = new ArrayList<String>();

                JSONArray extraPlsJsonArray = jsonObject.getJSONArray("epls");
                for (int i = 0; i < extraPlsJsonArray.length(); i++) {
                    String id = extraPlsJsonArray.getString(i);
                    extraPlacementIds.add(id);
                }

                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject individualDataJsonObject = dataJsonArray.getJSONObject(i);
                    // A data entry without placement_id throws, which ends the loop with the
                    // entries collected so far.
                    String pId = individualDataJsonObject.getString("placement_id");

                    if (!extraPlacementIds.contains(pId)) {
                        PlacementData placementData = new PlacementData(individualDataJsonObject.toString());
                        placementData.setPlacementViewId(pvId);
                        placementData.setPlacementViewTime(pvTime);

                        placementDatas.add(placementData);
                    }

                }
            } catch (JSONException ex2) {
                YMLogger.e("PlacementResponse", "Extra and/or Standard Placements JSON Malformed", ex2);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(originalResponse);

                // With no epls, every data entry is standard, kept in array order.
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject placementData = dataJsonArray.getJSONObject(i);

                    PlacementData placement = new PlacementData(placementData.toString());
                    placement.setPlacementViewId(pvId);
                    placement.setPlacementViewTime(pvTime);
                    placementDatas.add(placement);
                }
            } catch (JSONException ex2) {
                YMLogger.e("PlacementResponse", "Standard Placements JSON Malformed", ex2);
            }
        }
        return placementDatas;
    }
}
