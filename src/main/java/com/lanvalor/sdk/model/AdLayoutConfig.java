package com.lanvalor.sdk.model;

import android.content.res.Configuration;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.PlacementData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the layout information parsed from placement data that placement views need to render an ad
 */
public class AdLayoutConfig {

    public enum DeviceType {
        PHONE,
        TABLET
    }

    private PlacementData placementData;

    private String phoneImageUrl;
    private String tabletImageUrl;
    
    private String actionType;
    private String trackerUrl;
    
    /**
     * Opaque black until load overwrites it with the required pattern_color.
     */
    private String patternColor = "#ff000000";

    /**
     * Stays 0 until set, which counts as phone in portrait.
     */
    private int containerWidth;

    public PlacementData getPlacementData() {
        return placementData;
    }

    public void setContainerWidth(int containerWidthDIP) {
        containerWidth = containerWidthDIP;
    }

    /**
     * Landscape is always tablet. In portrait the width must be over 640: 600 gives phone, 700
     * gives tablet.
     */
    public DeviceType getDeviceType() {
        int orientation = DisplaySettings.getInstance().getOrientation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (containerWidth > 640) {
                return DeviceType.TABLET;
            } else {
                return DeviceType.PHONE;
            }
        } else {
            return DeviceType.TABLET;
        }
    }

    /**
     * Uses the same rule as getDeviceType, so keep the two in step.
     */
    public String getImageUrl() {
        int orientation = DisplaySettings.getInstance().getOrientation();
        String imageUrl;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (containerWidth > 640) {
                imageUrl = tabletImageUrl;
            } else {
                imageUrl = phoneImageUrl;
            }
        } else {
            imageUrl = tabletImageUrl;
        }

        return imageUrl;
    }
    
    public String getPatternColor() {
        return patternColor;
    }

    /**
     * Reads only the first ad. Each missing key throws JSONException, leaving any fields already
     * assigned changed.
     */
    public void load(PlacementData placementData) throws JSONException {
        this.placementData = placementData;

        // The json object in the placement data
        JSONObject json = placementData.getJson();

        // All ad json objects from the placement data
        JSONArray adsJsonArr = json.getJSONArray("ads");

        // Only the first ad json object
        JSONObject adJson;
        if (adsJsonArr.length() > 0) {
            adJson = adsJsonArr.getJSONObject(0);
        } else {
            // An empty array is rejected rather than leaving the URLs unset.
            throw new JSONException("Empty Ads Array");
        }

        // The configurables object within the first ad json item
        JSONObject configs = adJson.getJSONObject("configurables");

        // Read the URL's for the device-type specific images
        tabletImageUrl = configs.getString("tablet_image");
        phoneImageUrl = configs.getString("phone_image");
        
        // Parse the primary action information for the ad
        JSONObject actions = adJson.getJSONObject("actions");
        JSONObject primaryActionObj = actions.getJSONObject("primary");
        actionType = primaryActionObj.getString("type");
        trackerUrl = primaryActionObj.getString("tracker_url");
        
        // Parse the pattern color
        patternColor = configs.getString("pattern_color");
    }
}
