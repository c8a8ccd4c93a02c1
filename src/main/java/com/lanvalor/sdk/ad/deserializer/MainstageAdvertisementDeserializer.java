/*
 * Builds a MainstageAdvertisement (format 17) from a header, made of a logo, CTA copy, optional
 * colors and a tagline, and an items list that mixes image and video entries chosen by
 * module_role. The ad-level click action built from configurables and actions is stored in the
 * clickThroughAction field before the items are parsed, because parseMainstageItems falls back to
 * it for any item whose sort_id has no entry in actions. A bad item is logged and skipped, while a
 * missing header key throws JSONException. Unlike the sibling deserializers, this one never calls
 * applyCommonFields, so creative id, advertisement id and retargeting are not set here.
 */
package com.lanvalor.sdk.ad.deserializer;

import android.graphics.Color;

import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.ClickThroughActionFactory;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.ClickableItem;
import com.lanvalor.sdk.model.ImageTextItem;
import com.lanvalor.sdk.model.MainstageAdvertisement;
import com.lanvalor.sdk.model.VideoCard;
import com.lanvalor.sdk.model.VideoAd.PreviewType;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserializer for a MainstageAdvertisement
 */
public class MainstageAdvertisementDeserializer extends AdvertisementDeserializer {

    /**
     * Shared between deserialize and parseMainstageItems; it has to be assigned before
     * parseMainstageItems runs, or items without their own action entry get null. Each deserialize
     * call overwrites it.
     */
    private ClickAction clickThroughAction;

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONArray itemsJson = advertisementJSON.getJSONArray("items");
        JSONObject actionsObject = advertisementJSON.getJSONObject("actions");
        List<ClickableItem> mainstageItems;
        ClickThroughActionFactory clickThroughFactory;
        String imageUrl, buttonCopy;

        // parse header card
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");
        // Reads the same "actions" key as actionsObject: this copy feeds the ad-level action, and
        // actionsObject feeds the per-item lookups.
        JSONObject actions = advertisementJSON.getJSONObject("actions");
        clickThroughFactory = new ClickThroughActionFactory();
        // Must come before parseMainstageItems, which reads this field as its fallback action.
        clickThroughAction = clickThroughFactory.createAction(configurables, actions);

        // parse individual items
        mainstageItems = parseMainstageItems(itemsJson, actionsObject);
        // Read after the items, so a missing swipe_header_logo or header_cta_copy throws only once
        // item parsing has finished.
        imageUrl = configurables.getString("swipe_header_logo");
        buttonCopy = configurables.getString("header_cta_copy");

        MainstageAdvertisement mainstageAdvertisement = new MainstageAdvertisement(imageUrl, buttonCopy, mainstageItems);
        // Set directly on the ad because applyCommonFields, which sets it for other formats, is
        // not called here.
        mainstageAdvertisement.setClickThroughAction(clickThroughAction);

        // Optional fields
        if (configurables.has("header_cta_text_color")) {
            // The parseColor fallback applies only when the key is present but unparseable; when
            // the key is absent the setter is skipped and the model keeps its own value.
            int ctaTextColor = AdvertisementDeserializer.parseColor(configurables, "header_cta_text_color", Color.WHITE);
            mainstageAdvertisement.setCtaTextColor(ctaTextColor);
        }

        if (configurables.has("header_cta_color")) {
            // The fallback 0xFF00A7FF is opaque (alpha FF) with red 00, green A7 and blue FF.
            int ctaBackgroundColor = AdvertisementDeserializer.parseColor(configurables, "header_cta_color", 0xFF00A7FF);
            mainstageAdvertisement.setCtaBackgroundColor(ctaBackgroundColor);
        }

        if (configurables.has("header_tagline")) {
            String headerText = configurables.getString("header_tagline");
            mainstageAdvertisement.setHeaderText(headerText);
        }

        if (configurables.has("header_tagline_color")) {
            int headerTextColor = AdvertisementDeserializer.parseColor(configurables, "header_tagline_color", Color.BLACK);
            mainstageAdvertisement.setHeaderTextColor(headerTextColor);
        }

        if (configurables.has("footer_bg_color")) {
            // footer_bg_color drives the header background; an unparseable value falls back to
            // opaque 0xFFD8D8D8, where red, green and blue are each 0xD8 (216).
            int headerBackgroundColor = AdvertisementDeserializer.parseColor(configurables, "footer_bg_color", 0xFFD8D8D8);
            mainstageAdvertisement.setHeaderBackgroundColor(headerBackgroundColor);
        }

        if (configurables.has("loop")) {
            // getBoolean accepts a boolean or the strings "true"/"false"; any other value throws
            // JSONException and fails the whole ad.
            mainstageAdvertisement.setLoopEnabled(configurables.getBoolean("loop"));
        }

        return mainstageAdvertisement;
    }

    /**
     * Parses the items array of a MainstageAdvertisement into a List of individual VideoCards and ImageTextItems
     *
     * @param itemsJson   the items array
     * @param actionsJson the actions object
     * @return ArrayList containing the individual items
     */
    private List<ClickableItem> parseMainstageItems(final JSONArray itemsJson, final JSONObject actionsJson) {
        // Results follow the order of itemsJson, with failed or unknown-role items left out; an
        // empty array yields an empty list.
        List<ClickableItem> mainstageItems = new ArrayList<>();

        JSONObject videoMainstageJson, actionJson;
        ClickThroughActionFactory clickThroughFactory;
        ClickAction itemClickThroughAction;
        String role;
        String actionUrl, sortId;

        clickThroughFactory = new ClickThroughActionFactory();

        for (int i = 0; i < itemsJson.length(); i++) {
            try {
                videoMainstageJson = itemsJson.getJSONObject(i);

                // Get sortId - used for correlating features in config list with clickAction objects in actions array
                sortId = videoMainstageJson.getString("sort_id");

                // Look for clickAction with sortId that matches this item's sortID in actions array
                itemClickThroughAction = clickThroughAction;
                // If there is no entry for this sort_id, the item keeps the ad-level action. For
                // example, with sort_ids "1" and "2" where only "2" has an entry, item 1 shares
                // the ad action and item 2 gets its own website action.
                if (actionsJson.has(sortId)) {
                    actionJson = actionsJson.getJSONObject(sortId);
                    // An entry that is present but lacks tracker_url throws and drops the item
                    // rather than falling back to the ad-level action.
                    actionUrl = actionJson.getString("tracker_url");
                    itemClickThroughAction = clickThroughFactory.createWebsiteAction(actionUrl);
                }

                // Determine whether mainstage item is Image or Video type - create appropriate object and populate fields
                role = videoMainstageJson.getString("module_role");
                // Stays null for an unrecognized role, so the add below is skipped and the item is
                // silently omitted apart from the log line.
                ClickableItem mainstageItem = null;
                switch (role) {
                    // Image type mainstage item
                    case "image":
                        mainstageItem = parseImageItem(videoMainstageJson, itemClickThroughAction);
                        break;
                    // Video Type mainstage item
                    case "video":
                        mainstageItem = parseVideoItem(videoMainstageJson, itemClickThroughAction);
                        break;
                    default:
                        YMLogger.w("MainstageAdvertisementDeserializer", "Attempting to deserialize Mainstage Item" +
                                "with invalid role");
                }

                if (mainstageItem != null) {
                    mainstageItems.add(mainstageItem);
                }

            } catch (JSONException e) {
                // Failures thrown from parseImageItem or parseVideoItem, including an unknown
                // image_type, also land here and skip only item i.
                YMLogger.w("MainstageAdvertisementDeserializer", "Error deserializing item at index - " + i);
            }
        }
        return mainstageItems;
    }

    /**
     * Requires video_upload and image_type, where image_type decides which preview key is read:
     * "hyperscroller" reads hyperscroller_image and "static" reads static_image. Any other value
     * throws, whereas VideoAdvertisementDeserializer maps such values to INVALID instead.
     */
    private VideoCard parseVideoItem(final JSONObject videoMainstageJson, final ClickAction itemClickThroughAction) throws JSONException {
        PreviewType previewType;
        String previewUrl, videoUrl, imageType;
        VideoCard videoMainstageItem;

        // Parse video card fields
        videoUrl = videoMainstageJson.getString("video_upload");
        // Determine Preview Type
        imageType = videoMainstageJson.getString("image_type");
        if ("hyperscroller".equals(imageType)) {
            previewType = PreviewType.HYPERSCROLLER;
            previewUrl = videoMainstageJson.getString("hyperscroller_image");
        } else if ("static".equals(imageType)) {
            previewType = PreviewType.STATIC_IMAGE;
            previewUrl = videoMainstageJson.getString("static_image");
        } else {
            // Thrown as JSONException so that the catch in parseMainstageItems drops just this
            // item.
            throw new JSONException("Unable to find valid preview type");
        }

        videoMainstageItem = new VideoCard(itemClickThroughAction, previewType, previewUrl, videoUrl);

        // optional fields
        if (videoMainstageJson.has("cta_button_copy")) {
            videoMainstageItem.setButtonCopy(videoMainstageJson.getString("cta_button_copy"));
        }
        return videoMainstageItem;
    }

    /**
     * Only image is required; title and subtitle are set only when their keys are present.
     */
    private ImageTextItem parseImageItem(final JSONObject imageMainstageJson, final ClickAction itemClickThroughAction) throws JSONException {
        String imageUrl = imageMainstageJson.getString("image");
        ImageTextItem imageMainstageItem = new ImageTextItem(itemClickThroughAction, imageUrl);

        // optional fields
        if (imageMainstageJson.has("title")) {
            imageMainstageItem.setTitle(imageMainstageJson.getString("title"));
        }
        if (imageMainstageJson.has("subtitle")) {
            imageMainstageItem.setSubtitle(imageMainstageJson.getString("subtitle"));
        }
        return imageMainstageItem;
    }
}
