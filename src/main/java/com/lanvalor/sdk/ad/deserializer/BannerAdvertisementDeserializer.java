/*
 * Builds an ImageAd for creative format 16 from the required configurables.image URL, then
 * applyCommonFields adds the ids, click action and retargeting fields; any missing required key
 * throws JSONException.
 */
package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.ImageAd;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");
        String imageUrl = configurables.getString("image");
        Advertisement advertisement = new ImageAd(imageUrl);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
