/*
 * Builds a StaticImageAd for format 15 from the required configurables.image URL, then
 * applyCommonFields adds ids, click action and retargeting; missing keys throw JSONException.
 */
package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.StaticImageAd;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageOnlyAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");
        String imageUrl = configurables.getString("image");
        Advertisement advertisement = new StaticImageAd(imageUrl);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
