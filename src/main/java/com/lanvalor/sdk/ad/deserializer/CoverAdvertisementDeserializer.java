/*
 * Builds a SecondaryContentItem for format 18 from the required configurables keys title,
 * description, cover_image and cta_button_copy, then applyCommonFields adds ids, click action and
 * retargeting; a missing key throws JSONException.
 */
package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.SecondaryContentItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        String title = configurables.getString("title");
        String description = configurables.getString("description");
        String imageUrl = configurables.getString("cover_image");
        String buttonText = configurables.getString("cta_button_copy");

        Advertisement advertisement = new SecondaryContentItem(title, description, imageUrl, buttonText);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
