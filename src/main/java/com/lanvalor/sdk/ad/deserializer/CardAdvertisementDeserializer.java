/*
 * Turns a format 9 creative into a PrimaryContentItem from four required configurables strings
 * (name, description, icon, cta_button_copy), then passes it to applyCommonFields for ids, click
 * action and retargeting; a missing key throws JSONException before any object is built.
 */
package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.PrimaryContentItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        String title = configurables.getString("name");
        String description = configurables.getString("description");
        String imageUrl = configurables.getString("icon");
        String buttonText = configurables.getString("cta_button_copy");

        PrimaryContentItem advertisement = new PrimaryContentItem(title, description, imageUrl, buttonText);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
