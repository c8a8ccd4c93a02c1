/*
 * Builds a CarouselAdvertisement for format 21 by turning the items array into ProductCards, each
 * tied to a website click action found in the actions object under that item's sort_id. It then
 * reads the required header logo, highlight and loop flags and applies the optional header colors
 * and texts. An item that fails to parse is logged and dropped without failing the ad, while a
 * missing top-level required key throws JSONException. applyCommonFields runs last and sets the
 * ad-level click action from configurables and actions.
 */
package com.lanvalor.sdk.ad.deserializer;

import android.graphics.Color;

import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.ClickThroughActionFactory;
import com.lanvalor.sdk.model.CarouselAdvertisement;
import com.lanvalor.sdk.model.ProductCard;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselAdvertisementDeserializer extends AdvertisementDeserializer {
    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        JSONArray itemsJson = advertisementJSON.getJSONArray("items");
        JSONObject actionsObject = advertisementJSON.getJSONObject("actions");
        // Items are parsed before the header keys are read, so a missing swipe_header_logo still
        // throws even after every item has parsed.
        List<ProductCard> carouselItems = parseCarouselItems(itemsJson, actionsObject);

        String headerLogoUrl = configurables.getString("swipe_header_logo");
        boolean highlight = configurables.getBoolean("highlight");
        boolean loopEnabled = configurables.getBoolean("loop");

        CarouselAdvertisement carouselAdvertisement = new CarouselAdvertisement(carouselItems, headerLogoUrl, highlight, loopEnabled);

        // When the key is absent the setter is never called; when it is present, the catch covers
        // both a malformed string and an empty one, which Color.parseColor rejects with
        // IndexOutOfBoundsException.
        if(configurables.has("header_cta_color")) {
            String headerCtaColor = configurables.getString("header_cta_color");
            // Color.parseColor throws IllegalArgumentException on a malformed string. It is
            // caught here and the default color is kept.
            try {
                int headerCtaColorCode = Color.parseColor(headerCtaColor);
                carouselAdvertisement.setHeaderCtaColor(headerCtaColorCode);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                YMLogger.w("CarouselAdvertisementDeserializer", "Invalid header_cta_color - " + headerCtaColor);
            }
        }

        if(configurables.has("header_cta_copy")) {
            carouselAdvertisement.setHeaderCtaText(configurables.getString("header_cta_copy"));
        }

        // Same rule as header_cta_color: absent means untouched, and an unparseable value is
        // logged and ignored.
        if(configurables.has("header_cta_text_color")) {
            String headerCtaTextColor = configurables.getString("header_cta_text_color");
            try {
                int headerCtaTextColorCode = Color.parseColor(headerCtaTextColor);
                carouselAdvertisement.setHeaderCtaTextColor(headerCtaTextColorCode);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                YMLogger.w("CarouselAdvertisementDeserializer", "Invalid header_cta_text_color - " + headerCtaTextColor);
            }
        }

        if(configurables.has("header_tagline")) {
            String headerMainText = configurables.getString("header_tagline");
            carouselAdvertisement.setHeaderText(headerMainText);
        }

        // applyCommonFields returns the same object, so a JSONException from cr_id, adv_id or
        // actions surfaces only after all carousel fields have been set.
        return super.applyCommonFields(advertisementJSON, carouselAdvertisement);
    }

    /**
     * Parses the items array of a CarouselAdvertisement into a list of ProductCards
     *
     * @param itemsJson   the items array
     * @param actionsJson the actions object
     * @return list of ProductCards
     * @throws JSONException if any required keys are missing from the JSON
     */
    private List<ProductCard> parseCarouselItems(final JSONArray itemsJson, final JSONObject actionsJson) throws JSONException {
        // The returned list keeps the order of itemsJson but omits failed items, so it can be
        // shorter than the array or empty.
        List<ProductCard> carouselItems = new ArrayList<>();
        ClickThroughActionFactory clickThroughFactory = new ClickThroughActionFactory();

        JSONObject itemJson, actionJson;
        String imageUrl, actionUrl, sortId;
        ClickAction itemClickThroughAction;
        ProductCard carouselItem;

        for (int i = 0; i < itemsJson.length(); i++) {
            try {
                // parse imageUrl
                itemJson = itemsJson.getJSONObject(i);
                imageUrl = itemJson.getString("image");

                // parse actionUrl - look for corresponding action with same sort_id to reconstruct actionUrl
                sortId = itemJson.getString("sort_id");
                // Actions are keyed by the item's sort_id string; for example, sort_id "2" reads
                // actionsJson["2"].tracker_url. A missing entry or tracker_url throws and drops
                // only this item.
                actionJson = actionsJson.getJSONObject(sortId);
                actionUrl = actionJson.getString("tracker_url");

                // Each card gets its own website action from its tracker URL, separate from the
                // ad-level action that applyCommonFields sets.
                itemClickThroughAction = clickThroughFactory.createWebsiteAction(actionUrl);

                // Instantiate Product Card - mandatory fields
                carouselItem = new ProductCard(itemClickThroughAction, imageUrl);

                // Add optional fields if present
                if(itemJson.has("description")) {
                    carouselItem.setDescription(itemJson.getString("description"));
                }
                if(itemJson.has("cta")) {
                    carouselItem.setCtaText(itemJson.getString("cta"));
                }
                if(itemJson.has("price")) {
                    carouselItem.setPriceText(itemJson.getString("price"));
                }

                carouselItems.add(carouselItem);
            } catch (JSONException e) {
                // Catching inside the loop confines a failure to index i; parsing continues with i
                // + 1.
                YMLogger.w("CarouselAdvertisementDeserializer", "Error deserializing item at index - " + i);
            }
        }

        return carouselItems;
    }
}
