/*
 * Collects the values a placement request needs and serialises them into the compact JSON body
 * that PlacementRequest sends. The constructor seeds the numeric fields with values that isValid
 * treats as unset, so all eight fields must be set before the data counts as valid. isValid checks
 * presence only, and toJson reads systemInfo and placementIds directly.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.DeviceIdentifiers;
import com.lanvalor.sdk.util.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this class is to store information used in a request for placement data.
 * You can use the toJson method of this class to do the conversion to send to the server.
 */

public class RequestData {
    private List<String> placementIds;
    private String appId;
    private String sdkVersion;
    private DeviceInfo systemInfo;
    private int screenWidth;
    private float screenDensity;
    private int screenHeight;
    private long timeStamp;
    public String getSdkVersion() {
        return sdkVersion;
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }

    public void setPlacementIds(List<String> placementIds) {
        this.placementIds = placementIds;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSystemInfo(DeviceInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public RequestData() {
        // -4 for density and -2 for the other numbers mark them unset, so a real value equal to
        // one of these also fails isValid.
        screenDensity = -4;
        screenHeight = -2;
        screenWidth  = -2;
        timeStamp    = -2;
    }

    /**
     * Returns false at the first missing value, and an empty placementIds list still passes.
     */
    public boolean isValid() {
        boolean valid = true;

        if (placementIds == null) {
            valid = false;
        } else if (appId == null) {
            valid = false;
        } else if (sdkVersion == null) {
            valid = false;
        } else if (systemInfo == null) {
            valid = false;
        } else if (screenWidth == -2) {
            valid = false;
        } else if (screenHeight == -2) {
            valid = false;
        } else if (screenDensity == -4) {
            valid = false;
        } else if (timeStamp == -2) {
            valid = false;
        }

        return valid;
    }

    /***
     * Produces a json definition to use in a request from the RequestData stored in this class.
     *
     * @return  JSONObject that can be used to request placement data.
     */

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("syn", "android");
        jsonObject.put("yaid", appId);
        jsonObject.put("sdkv", sdkVersion);
        jsonObject.put("sdk", "android");
        jsonObject.put("syv", systemInfo.systemVersion);
        jsonObject.put("sya", systemInfo.systemApiLevel);
        jsonObject.put("mdl", systemInfo.model);
        jsonObject.put("bi", systemInfo.bundleId);

        // An unknown bundle version is sent as an empty string, so bv is always present.
        if(!systemInfo.bundleVersion.equals("unknown")) {
            jsonObject.put("bv", systemInfo.bundleVersion);
        } else {
            jsonObject.put("bv", "");
        }

        // vid, loc and lng are left out entirely when unknown, unlike bv and bs, which always
        // appear.
        if(!systemInfo.vendorId.equals("unknown")) {
            jsonObject.put("vid", systemInfo.vendorId);
        }

        if(!systemInfo.bundleShortVersion.equals("unknown")) {
            jsonObject.put("bs", systemInfo.bundleShortVersion);
        } else {
            // An unknown short version becomes the literal "????".
            jsonObject.put("bs", "????");
        }
        // The coordinates are sent as a pair only when neither equals -1337.7, so one matching
        // value drops both.
        if(systemInfo.longitude != -1337.7 && systemInfo.latitude != -1337.7) {
            jsonObject.put("lon", systemInfo.longitude);
            jsonObject.put("lat", systemInfo.latitude);
        }
        if(!systemInfo.locale.equals("unknown")) {
            jsonObject.put("loc", systemInfo.locale);
        }
        if(!systemInfo.language.equals("unknown")) {
            jsonObject.put("lng", systemInfo.language);
        }

        // aie is always sent, and the advertising id only when it is enabled.
        jsonObject.put("aie", systemInfo.advertisingIdEnabled);
        if(systemInfo.advertisingIdEnabled) {
            jsonObject.put("aaid", systemInfo.advertisingId);
        }


        // Converts pixels to density-independent units. For example, a width of 1080 px at density
        // 2.75 gives 392.7, which is truncated to scw 392.
        int densityHeight   = (int) ((float) screenHeight / (float) screenDensity);
        int densityWidth    = (int) ((float) screenWidth / (float) screenDensity);

        // Density itself is truncated, so 2.75 is sent as scd 2.
        jsonObject.put("scd", (int) screenDensity);
        jsonObject.put("sch", densityHeight);
        jsonObject.put("scw", densityWidth);

        JSONArray jsonArray = new JSONArray();
        // Each id becomes an object {"id": id} in the pl array, and list order is kept.
        for(String id : placementIds) {
            JSONObject idJson = new JSONObject();
            idJson.put("id", id);

            jsonArray.put(idJson);
        }

        jsonObject.put("pl", jsonArray);

        jsonObject.put("crt", timeStamp);

        // Device and fingerprint hashes are sent only when they are set and do not equal "none" in
        // any letter case.
        if (DeviceIdentifiers.deviceHash != null &&
                !DeviceIdentifiers.deviceHash.equalsIgnoreCase("none")) {
            jsonObject.put("dh", DeviceIdentifiers.deviceHash);
        }

        if (DeviceIdentifiers.fingerprintHash != null &&
                !DeviceIdentifiers.fingerprintHash.equalsIgnoreCase("none")) {
            jsonObject.put("fh", DeviceIdentifiers.fingerprintHash);
        }

        return jsonObject;
    }
}
