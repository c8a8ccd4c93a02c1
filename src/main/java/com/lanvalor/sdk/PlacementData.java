/*
 * Holds the raw text of one placement response plus a view ID and view time, and passes them
 * between components as a Parcelable. The JSON is parsed lazily from the stored text on first use.
 * The error and ID accessors read fields from it, falling back to fixed default strings when the
 * text does not parse or a field is missing.
 */
package com.lanvalor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementData implements Parcelable {

    private JSONObject json;
    private String placementResponse;
    private String placementViewId;
    private long placementViewTime;

    public PlacementData(String placementResponse) {
        this.placementResponse = placementResponse;
    }

    /**
     * Caches the parsed object; when parsing fails the field stays null, so each later call parses
     * the text again and again returns null.
     */
    public JSONObject getJson() {
        if (json == null) {
            try {
                json = new JSONObject(placementResponse);
            } catch (JSONException e) {
                json = null;
            }
        }

        return json;
    }

    public String getPlacementResponse() {
        return placementResponse;
    }

    public String getPlacementViewId() {
        return placementViewId;
    }

    public void setPlacementViewId(String placementViewID) {
        this.placementViewId = placementViewID;
    }

    public long getPlacementViewTime() {
        return placementViewTime;
    }

    public void setPlacementViewTime(long placementViewTime) {
        this.placementViewTime = placementViewTime;
    }

    /**
     * Starts as true: text that does not parse makes getJson return null, the has call throws a
     * NullPointerException, and the catch leaves the result as an error. For example
     * {"placement_id":"p1"} gives false, while any object holding "error_code" gives true.
     */
    public boolean hasError() {
        boolean hasError = true;

        try {
            JSONObject json = getJson();
            hasError = json.has("error_code");
        } catch (NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
        }

        return hasError;
    }

    public String getErrorCode() {
        // Returned unchanged when the field is absent or the JSON does not parse.
        String errorCode = "error_code_nf";
        try {
            errorCode = getJson().getString("error_code");
        } catch (JSONException | NullPointerException e) {}

        return errorCode;
    }

    public String getPlacementId() {
        // Same fallback as getErrorCode, but the failure is logged.
        String placementId = "invalid_pl_id";
        try {
            placementId = getJson().getString("placement_id");
        } catch (JSONException |NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
        }
        return placementId;
    }

    /**
     * Reads the three values in the order writeToParcel writes them, so changing one order without
     * the other mismatches fields. The parsed JSON is not parceled and is rebuilt from the text on
     * demand.
     */
    public static final Parcelable.Creator<PlacementData> CREATOR = new Parcelable.Creator<PlacementData>() {
        public PlacementData createFromParcel(Parcel in) {
            PlacementData placementData = new PlacementData(in.readString());
            placementData.setPlacementViewId(in.readString());
            placementData.setPlacementViewTime(in.readLong());
            return placementData;
        }

        public PlacementData[] newArray(int size) {
            return new PlacementData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPlacementResponse());
        dest.writeString(getPlacementViewId());
        dest.writeLong(getPlacementViewTime());
    }

}
