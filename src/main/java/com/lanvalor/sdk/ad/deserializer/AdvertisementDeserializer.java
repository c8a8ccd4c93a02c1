package com.lanvalor.sdk.ad.deserializer;

import android.graphics.Color;

import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.ClickThroughActionFactory;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the per-format deserializers. Each subclass builds its own model type, and most
 * then pass it through applyCommonFields so the shared keys are read the same way.
 */
public abstract class AdvertisementDeserializer {

    /**
     * Returns a subclass of AdvertisementDeserializer for a given creative format id
     *
     * @param creativeFormatId the format of the advertisement
     * @return instance of a subclass of AdvertisementDeserializer
     * @throws IllegalArgumentException if the creative format is unsupported
     */
    public static AdvertisementDeserializer forCreativeFormat(final int creativeFormatId) {
        AdvertisementDeserializer deserializer;
        // Some ids share a deserializer: 7 and 10 both use the footer one, and 8 and 23 both use
        // the ticker one. Any id not listed throws instead of returning null.
        switch (creativeFormatId) {
            case 6:
                deserializer = new PromoCardAdvertisementDeserializer();
                break;
            case 7:
                deserializer = new FooterAdvertisementDeserializer();
                break;
            case 8:
                deserializer = new TickerAdvertisementDeserializer();
                break;
            case 9:
                deserializer = new CardAdvertisementDeserializer();
                break;
            case 10:
                deserializer = new FooterAdvertisementDeserializer();
                break;
            case 14:
                deserializer = new SingleImageAdvertisementDeserializer();
                break;
            case 15:
                deserializer = new ImageOnlyAdvertisementDeserializer();
                break;
            case 16:
                deserializer = new BannerAdvertisementDeserializer();
                break;
            case 17:
                deserializer = new MainstageAdvertisementDeserializer();
                break;
            case 18:
                deserializer = new CoverAdvertisementDeserializer();
                break;
            case 20:
                deserializer = new VideoAdvertisementDeserializer();
                break;
            case 21:
                deserializer = new CarouselAdvertisementDeserializer();
                break;
            case 23:
                deserializer = new TickerAdvertisementDeserializer();
                break;
            default:
                throw new IllegalArgumentException("Attempted to deserialize unsupported format. ID = " + creativeFormatId);
        }
        // A new instance is returned on every call. The mainstage deserializer keeps per-call
        // state in a field, so separate instances keep separate parses apart.
        return deserializer;
    }

    /**
     * Deserializes an advertisement JSONObject to a corresponding {@link com.lanvalor.sdk.model.Advertisement} subclass
     *
     * @param advertisementJSON the advertisement JSONObject
     * @return the corresponding {@link com.lanvalor.sdk.model.Advertisement} subclass
     * @throws JSONException if any required keys are missing from the JSONObject
     */
    public abstract Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException;

    /**
     * Applies fields common to all {@link com.lanvalor.sdk.model.Advertisement}
     *
     * @param advertisementJSON JSON containing information about an advertisement
     * @param advertisement     created via some implementation of {@link com.lanvalor.sdk.ad.deserializer.AdvertisementDeserializer}
     */
    protected Advertisement applyCommonFields(final JSONObject advertisementJSON, final Advertisement advertisement)
            throws JSONException {
        // Set creative id
        String creativeId = advertisementJSON.getString("cr_id");
        // cr_id, adv_id, configurables and actions are all required. A missing one throws
        // JSONException out of this method, which fails the whole advertisement.
        advertisement.setCreativeId(creativeId);

        // Set advertisement id
        String advertisementId = advertisementJSON.getString("adv_id");
        advertisement.setAdvertisementId(advertisementId);

        // Set click action
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");
        JSONObject actions = advertisementJSON.getJSONObject("actions");
        // Builds a new factory on each call. The click action is derived from configurables and
        // actions together.
        ClickAction clickThroughAction = new ClickThroughActionFactory().createAction(configurables, actions);
        advertisement.setClickThroughAction(clickThroughAction);

        // rti means retargeted
        if(advertisementJSON.has("rti")) {
            // Only the exact value 1 counts as retargeted; 0, 2 or any other int gives false. A
            // value that cannot be read as an int throws JSONException.
            int retargetingValue = advertisementJSON.getInt("rti");
            advertisement.setRetargeted(retargetingValue == 1);
        } else {
            advertisement.setRetargeted(false);
        }

        // rticu means - retargeting click URL
        if(advertisementJSON.has("rticu")) {
            advertisement.setRetargetingUrl(advertisementJSON.getString("rticu"));
        } else {
            // When the key is absent, the literal placeholder "invalid_url" is stored instead of
            // leaving the URL unset.
            advertisement.setRetargetingUrl("invalid_url");
        }

        return advertisement;
    }

    /**
     * Extracts a color string associated with the given key and then tries to return the corresponding color int. If for any reason this
     * generates an exception, then we return the passed in default color.
     *
     * @param json          the JSON object containing the color info
     * @param key           the key
     * @param defaultColorInt the default color to return if one can't be found.
     * @return the color associated with the given key
     */
    public static int parseColor(final JSONObject json, final String key, final int defaultColorInt) {
        // The placeholder shows in the warning only if getString fails. When the string is present
        // but malformed, the log shows that string.
        String colorString = "default_invalid_color";
        // Both failure paths return this default: a missing key (JSONException) and a string
        // Color.parseColor rejects (IllegalArgumentException, or IndexOutOfBoundsException when
        // empty), e.g. "blue-ish".
        int color = defaultColorInt;
        try {
            colorString = json.getString(key);
            color = Color.parseColor(colorString);
        } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException ignored) {
            YMLogger.w("AdvertisementDeserializer", "Error deserializing color from String - " + (colorString == null ? "" : colorString));
        }

        return color;
    }
}
