package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.ImageAdvertisement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an ImageAdvertisement from the required image key. The banner and image-only formats read
 * the same key into other types.
 */
public class SingleImageAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");
        String imageUrl = configurables.getString("image");
        Advertisement advertisement = new ImageAdvertisement(imageUrl);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
