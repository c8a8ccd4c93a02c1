/*
 * Builds a BasicCard for format 6 from the required configurables keys name, description, icon and
 * cta_button_copy, then applyCommonFields adds ids, click action and retargeting; a missing key
 * throws JSONException.
 */
package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.BasicCard;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCardAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        String title = configurables.getString("name");
        String description = configurables.getString("description");
        String imageUrl = configurables.getString("icon");
        String buttonText = configurables.getString("cta_button_copy");

        BasicCard advertisement = new BasicCard(title, description, imageUrl, buttonText);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
