/*
 * Builds a CountdownCard for formats 8 and 23 from a required expiration, cover image, title,
 * description and CTA copy, plus four button and time colors that stay as strings and an optional
 * RibbonConfiguration. The ribbon colors, unlike the button colors, are parsed to ints here with
 * Color.parseColor outside any try block, so a malformed ribbon color propagates
 * IllegalArgumentException to the caller. applyCommonFields runs last.
 */
package com.lanvalor.sdk.ad.deserializer;

import android.graphics.Color;

import com.lanvalor.sdk.mantis.RibbonConfiguration;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.CountdownCard;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerAdvertisementDeserializer extends AdvertisementDeserializer {

    @Override
    public Advertisement deserialize(final JSONObject advertisementJSON) throws JSONException {
        JSONObject configurables = advertisementJSON.getJSONObject("configurables");

        // The value is read as a string and then parsed as a whole number, so "3600" parses but
        // "36.5" throws NumberFormatException rather than JSONException.
        long expirationTime = Long.parseLong(configurables.getString("expiration"));
        String imageUrl = configurables.getString("cover_image");
        String title = configurables.getString("title");
        String description = configurables.getString("description");
        String buttonText = configurables.getString("cta_button_copy");

        // These defaults are passed on as strings. "#00ffffff" has alpha 00, so the button
        // background is fully transparent unless cta_button_color is given, while the other three
        // default to opaque white.
        String buttonBackgroundColor = "#00ffffff";
        String buttonBorderColor = "#ffffffff";
        String buttonTextColor = "#ffffffff";
        String timeLeftColor = "#ffffffff";
        RibbonConfiguration ribbonConfiguration = new RibbonConfiguration();

        // optional fields
        if (configurables.has("cta_button_color")) {
            buttonBackgroundColor = configurables.getString("cta_button_color");
        }

        if (configurables.has("cta_button_border")) {
            buttonBorderColor = configurables.getString("cta_button_border");
        }

        if (configurables.has("cta_button_text_color")) {
            buttonTextColor = configurables.getString("cta_button_text_color");
        }

        if (configurables.has("time_left_color")) {
            timeLeftColor = configurables.getString("time_left_color");
        }

        if (configurables.has("promo_ribbon_color")) {
            ribbonConfiguration.setBackgroundColor(Color.parseColor(configurables.getString("promo_ribbon_color")));
        } else {
            // Without promo_ribbon_color the background becomes opaque "#ffd0021b"; this value is
            // discarded if neither promo_ribbon_copy nor original_price is present, since the
            // whole configuration is then dropped.
            ribbonConfiguration.setBackgroundColor(Color.parseColor("#ffd0021b"));
        }

        // promo_ribbon_copy takes precedence over original_price; if both are present, the mode is
        // REGULAR and special_price is never read.
        if (configurables.has("promo_ribbon_copy")) {
            // regular ribbon configuration
            ribbonConfiguration.setMode(RibbonConfiguration.RibbonMode.REGULAR);
            ribbonConfiguration.setPrimaryText(configurables.getString("promo_ribbon_copy"));
            if (configurables.has("promo_ribbon_copy_color")) {
                ribbonConfiguration.setPrimaryTextColor(Color.parseColor(configurables.getString("promo_ribbon_copy_color")));
            }
        } else if (configurables.has("original_price")) {
            // ribbon configuration with sales price
            ribbonConfiguration.setMode(RibbonConfiguration.RibbonMode.PRICE_CHANGE);
            ribbonConfiguration.setPrimaryText(configurables.getString("original_price"));
            if (configurables.has("promo_ribbon_copy_color")) {
                // promo_ribbon_copy_color colors the primary text in both ribbon modes.
                ribbonConfiguration.setPrimaryTextColor(Color.parseColor(configurables.getString("promo_ribbon_copy_color")));
            }

            // special_price is required once original_price is present; without it, the whole ad
            // fails with JSONException.
            ribbonConfiguration.setSecondaryText(configurables.getString("special_price"));
            if (configurables.has("special_price_color")) {
                ribbonConfiguration.setSecondaryTextColor(Color.parseColor(configurables.getString("special_price_color")));
            }
        } else {
            // no valid ribbon config so don't pass one along
            ribbonConfiguration = null;
        }

        // ribbonConfiguration is null here when neither ribbon mode applies.
        CountdownCard tickerAdvertisement = new CountdownCard(title, description, imageUrl, buttonText, expirationTime, buttonBackgroundColor, buttonBorderColor, buttonTextColor, timeLeftColor, ribbonConfiguration);
        return super.applyCommonFields(advertisementJSON, tickerAdvertisement);
    }
}
