/*
 * Builds a SubtextCard for formats 7 and 10 from the required keys name, description, icon and
 * cta_button_copy plus an optional footer_name subtext. applyCommonFields then adds ids, click
 * action and retargeting.
 */
package com.lanvalor.sdk.ad.deserializer;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.SubtextCard;

import org.json.JSONException;
import org.json.JSONObject;

public class FooterAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        String title = configurables.getString("name");
        String description = configurables.getString("description");
        String imageUrl = configurables.getString("icon");
        String buttonText = configurables.getString("cta_button_copy");

        // optional fields
        String subtext = "";
        // When footer_name is absent, SubtextCard receives the empty string instead of the lookup
        // throwing.
        if (configurables.has("footer_name")) {
            subtext = configurables.getString("footer_name");
        }

        SubtextCard advertisement = new SubtextCard(title, description, subtext, imageUrl, buttonText);
        return super.applyCommonFields(advertisementJSON, advertisement);
    }
}
