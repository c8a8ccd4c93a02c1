/*
 * Builds a VideoAd for format 20 from a required video URL and a preview image whose key depends
 * on image_type, followed by an optional description, CTA text and two CTA colors. A malformed
 * color is logged and skipped rather than failing the ad, while missing required keys throw
 * JSONException. applyCommonFields runs last to add ids, click action and retargeting.
 */
package com.lanvalor.sdk.ad.deserializer;

import android.graphics.Color;

import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.VideoAd;
import com.lanvalor.sdk.model.VideoAd.PreviewType;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        // Extract required fields from JSON
        String videoUrl = configurables.getString("video_upload");

        // Determine preview type
        PreviewType previewType;
        String previewImageUrl;
        String imageType = configurables.getString("image_type");
        // "hyperscroller" and "static" are recognized. Every other image_type maps to INVALID.
        switch (imageType) {
            case "hyperscroller":
                previewType = PreviewType.HYPERSCROLLER;
                break;
            case "static":
                previewType = PreviewType.STATIC_IMAGE;
                break;
            default:
                previewType = PreviewType.INVALID;
                break;
        }

        // The URL key comes from the mapped type. For example, image_type "gif" maps to INVALID,
        // so VideoAd is built with INVALID and the static_image URL instead of the ad being
        // rejected.
        switch (previewType) {
            case HYPERSCROLLER:
                previewImageUrl = configurables.getString("hyperscroller_image");
                break;
            // Any other type reads static_image, which is then required.
            default:
                previewImageUrl = configurables.getString("static_image");
                break;
        }

        // Construct initial advertisement
        VideoAd videoAdvertisement = new VideoAd(previewType, videoUrl, previewImageUrl);

        // Extract optional fields
        if (configurables.has("description")) {
            videoAdvertisement.setDescription(configurables.getString("description"));
        }
        if (configurables.has("cta_button_copy")) {
            videoAdvertisement.setButtonText(configurables.getString("cta_button_copy"));
        }
        // A malformed or empty color string is logged at info level and the setter is skipped,
        // leaving the VideoAd's own button background.
        if (configurables.has("cta_background_color")) {
            String backgroundColorString = configurables.getString("cta_background_color");
            try {
                int backgroundColor = Color.parseColor(backgroundColorString);
                videoAdvertisement.setButtonBackgroundColor(backgroundColor);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                YMLogger.i("VideoAdvertisementDeserializer", "Invalid Background CTA Color");
            }
        }
        // Same handling as the background color: an unparseable text color is logged and ignored.
        if (configurables.has("cta_text_color")) {
            String textColorString = configurables.getString("cta_text_color");
            try {
                int textColor = Color.parseColor(textColorString);
                videoAdvertisement.setButtonTextColor(textColor);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                YMLogger.i("VideoAdvertisementDeserializer", "Invalid CTA Text Color");
            }
        }

        // Optional fields are set first, so a missing cr_id, adv_id or actions still throws after
        // the VideoAd is fully populated.
        return super.applyCommonFields(advertisementJSON, videoAdvertisement);
    }
}
