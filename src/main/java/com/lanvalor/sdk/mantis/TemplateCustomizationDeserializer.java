/*
 * Turns a customization JSON object of CSS-like strings into a FormatConfiguration, one key at a
 * time. For each key that is present, deserialize reads its string and converts it with a private
 * helper for pixel dimensions, colors, font weight, text transform, font-family lists or display
 * flags. It calls the matching setter only when the helper reports success, so absent or
 * unparseable values leave the configuration's own defaults in place. The helpers report failure
 * through sentinel returns: -1 from parseDimension and -1337 from parseColor. Font-family keys
 * need YMSdk's application context to load Typeface objects.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;
import android.graphics.Typeface;

import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCustomizationDeserializer {
    /**
     * Prefix that selects the rgb(r,g,b) branch of parseColor; it is also stripped from the
     * description before the channels are split.
     */
    private static String rgbPrefix = "rgb(";
    /**
     * Starting value for each channel in parseColor; the color is only built when at least three
     * parts were parsed, so all three channels are overwritten before use.
     */
    private static int invalidChannel = -343;

    /**
     * A JSONException from any getString aborts the remaining keys, but settings already applied
     * are kept and the partly filled configuration is still returned, never null.
     */
    public static FormatConfiguration deserialize(JSONObject customizationJSON) {
        FormatConfiguration customization = new FormatConfiguration();

        try {
            // format customization
            int formatMargin = parseDimension("formatMarginLeftAndRight", customizationJSON);
            if (formatMargin != -1) {
                customization.setPlacementMargin(formatMargin);
            }

            if (customizationJSON.has("formatBackgroundColor")) {
                int backgroundColor = parseColor(customizationJSON.getString("formatBackgroundColor"));

                // -1337 is parseColor's failure value; checking it means an unknown color name
                // leaves the default background instead of writing the sentinel as a color.
                if (backgroundColor != -1337) {
                    customization.setFormatBackgroundColor(backgroundColor);
                }
            }

            // callout customization
            if (customizationJSON.has("advertisingCalloutDisplay")) {
                // Only the exact string "none" hides the callout; any other value, including an
                // empty string, shows it.
                customization.setShowCallout(isDisplayed(customizationJSON.getString("advertisingCalloutDisplay")));
            }

            if (customizationJSON.has("advertisingCalloutBackgroundColor")) {
                int calloutBackgroundColor = parseColor(customizationJSON.getString("advertisingCalloutBackgroundColor"));
                if (calloutBackgroundColor != -1337) {
                    customization.setCalloutBackgroundColor(calloutBackgroundColor);
                }
            }

            if (customizationJSON.has("advertisingCalloutTextColor")) {
                int calloutTextColor = parseColor(customizationJSON.getString("advertisingCalloutTextColor"));
                if (calloutTextColor != -1337) {
                    customization.setCalloutTextColor(calloutTextColor);
                }
            }

            int calloutHeight = parseDimension("advertisingCalloutHeight", customizationJSON);
            if (calloutHeight != -1) {
                customization.setCalloutHeight(calloutHeight);
            }

            int calloutPadding = parseDimension("advertisingCalloutPadding", customizationJSON);
            if (calloutPadding != -1) {
                customization.setCalloutPadding(calloutPadding);
            }

            int calloutFontSize = parseDimension("advertisingCalloutFontSize", customizationJSON);
            if (calloutFontSize != -1) {
                customization.setCalloutFontSize(calloutFontSize);
            }

            if (customizationJSON.has("advertisingCalloutFontWeight")) {
                // parseFontWeight yields a style number from 0 to 3, with unrecognized values
                // falling back to 0.
                customization.setCalloutFontWeight(parseFontWeight(customizationJSON.getString("advertisingCalloutFontWeight")));
            }

            if (customizationJSON.has("advertisingCalloutFontTransform")) {
                String calloutTransformDescription = customizationJSON.getString("advertisingCalloutFontTransform");
                customization.setCalloutFontTransform(parseTextTransform(calloutTransformDescription));
            }

            if (customizationJSON.has("advertisingCalloutFontFamily")) {
                String rawCalloutFontFamily = customizationJSON.getString("advertisingCalloutFontFamily");
                String fontCalloutFamily = cleanFontFamily(rawCalloutFontFamily);
                // Example: "\"MyFont\", serif;" is cleaned to "MyFont, serif" and split on ", "
                // into two candidate names for ViewUtils.loadFirstTypeface; a null result leaves
                // the callout font unset.
                Typeface calloutTypeface = ViewUtils.loadFirstTypeface(fontCalloutFamily.split(", "), YMSdk.getAppContext());
                if (calloutTypeface != null) {
                    customization.setCalloutFontFamily(calloutTypeface);
                }
            }

            // adBackgroundColor
            if (customizationJSON.has("adBackgroundColor")) {
                int adBackgroundColor = parseColor(customizationJSON.getString("adBackgroundColor"));
                if (adBackgroundColor != -1337) {
                    customization.setAdBackgroundColor(adBackgroundColor);
                }
            }

            if (customizationJSON.has("adBoxShadow")) {
                // Same display rule as the callout: anything but "none" turns the shadow on.
                customization.setAdDisplayBoxShadow(isDisplayed(customizationJSON.getString("adBoxShadow")));
            }

            // title text customization
            if (customizationJSON.has("titleTextColor")) {
                int titleTextColor = parseColor(customizationJSON.getString("titleTextColor"));
                if (titleTextColor != -1337) {
                    customization.setTitleTextColor(titleTextColor);
                }
            }

            if (customizationJSON.has("titleFontFamily")) {
                String rawTitleFontFamily = customizationJSON.getString("titleFontFamily");
                String titleFontFamily = cleanFontFamily(rawTitleFontFamily);
                // Same cleanup and candidate-list lookup as the callout font family.
                Typeface titleTypeface = ViewUtils.loadFirstTypeface(titleFontFamily.split(", "), YMSdk.getAppContext());
                if (titleTypeface != null) {
                    customization.setTitleFontFamily(titleTypeface);
                }
            }

            // description text customization
            if (customizationJSON.has("descriptionTextColor")) {
                int descriptionTextColor = parseColor(customizationJSON.getString("descriptionTextColor"));
                if (descriptionTextColor != -1337) {
                    customization.setDescriptionTextColor(descriptionTextColor);
                }
            }

            if (customizationJSON.has("descriptionFontFamily")) {
                String rawDescriptionFontFamily = customizationJSON.getString("descriptionFontFamily");
                String descriptionFontFamily = cleanFontFamily(rawDescriptionFontFamily);
                Typeface descriptionTypeface = ViewUtils.loadFirstTypeface(descriptionFontFamily.split(", "), YMSdk.getAppContext());
                if (descriptionTypeface != null) {
                    customization.setDescriptionFontFamily(descriptionTypeface);
                }
            }

            // cta customization
            if (customizationJSON.has("btnBackgroundColor")) {
                int ctaBackgroundColor = parseColor(customizationJSON.getString("btnBackgroundColor"));
                if (ctaBackgroundColor != -1337) {
                    customization.setCtaButtonBackgroundColor(ctaBackgroundColor);
                }
            }

            if (customizationJSON.has("btnTextColor")) {
                int ctaTextColor = parseColor(customizationJSON.getString("btnTextColor"));

                if (ctaTextColor != -1337) {
                    customization.setCtaButtonTextColor(ctaTextColor);
                }
            }

            if (customizationJSON.has("btnBorderColor")) {
                int ctaBorderColor = parseColor(customizationJSON.getString("btnBorderColor"));

                if (ctaBorderColor != -1337) {
                    customization.setCtaButtonBorderColor(ctaBorderColor);
                }
            }

            // Parsed like every other dimension: "8px" becomes 8, and a missing or non-integer
            // value leaves the corner radius untouched.
            int cornerRadii = parseDimension("btnBorderRadius", customizationJSON);
            if (cornerRadii != -1) {
                customization.setCtaCornerRadii(cornerRadii);
            }

            if (customizationJSON.has("btnBoxShadow")) {
                customization.setCtaDisplayBoxShadow(isDisplayed(customizationJSON.getString("btnBoxShadow")));
            }

            if (customizationJSON.has("imageBoxShadow")) {
                customization.setImageDisplayBoxShadow(isDisplayed(customizationJSON.getString("imageBoxShadow")));
            }
        } catch (JSONException exception) {
            YMLogger.e("TemplateCustomizationDeserializer", "Error deserializing template customization JSONs", exception);
        }

        return customization;
    }

    /**
     * Reads the key as a string and strips every "px" before Integer.parseInt. A missing key
     * (JSONException) or a non-integer remainder such as "12.5" or "auto" (NumberFormatException)
     * returns -1.
     */
    private static int parseDimension(String key, JSONObject customizationJSON) {
        int formatMargin;
        try {
            String measurement = customizationJSON.getString(key).replace("px", "");
            formatMargin = Integer.parseInt(measurement);
        } catch (JSONException | NumberFormatException e) {
            formatMargin = -1;
        }

        return formatMargin;
    }

    /**
     * Three forms are handled: a leading '#' goes to Color.parseColor (#RRGGBB or #AARRGGBB), an
     * "rgb(" prefix is split into channels, and anything else is tried as a color name by
     * Color.parseColor. Any exception, including charAt(0) on an empty string, is logged and
     * leaves -1337.
     */
    private static int parseColor(String colorDescription) {
        int color = -1337;

        try {
            if (colorDescription.charAt(0) == '#') {
                color = Color.parseColor(colorDescription);
            } else if (colorDescription.startsWith(rgbPrefix)) {
                // Example: "rgb(255,0,128)" becomes "255,0,128" and splits into three parts; each
                // part must be a plain integer or Integer.parseInt throws and the whole color is
                // rejected.
                String[] rgbStrings = colorDescription.replace(rgbPrefix, "")
                        .replace(")", "")
                        .split(",");

                int red = invalidChannel;
                int green = invalidChannel;
                int blue = invalidChannel;

                // Only indexes 0 to 2 are read; a fourth part is ignored rather than parsed.
                for (int i = 0; i < rgbStrings.length; i++) {
                    switch (i) {
                        case 0:
                            red = Integer.parseInt(rgbStrings[i]);
                            break;
                        case 1:
                            green = Integer.parseInt(rgbStrings[i]);
                            break;
                        case 2:
                            blue = Integer.parseInt(rgbStrings[i]);
                            break;
                        default:
                            break;
                    }
                }

                // With fewer than three parts, such as "rgb(10,20)", no color is built and the
                // result stays -1337.
                if (rgbStrings.length >= 3) {
                    // Color.rgb builds an opaque color from the three channels.
                    color = Color.rgb(red, green, blue);
                }
            } else {
                color = Color.parseColor(colorDescription);
            }
        } catch (Exception e) {
            YMLogger.w("TemplateCustomizationDeserializer", "error parsing color value");
        }

        return color;
    }

    // 0 = none
    // 1 = bold
    // 2 = italic
    // 3 = bold italic
    private static int parseFontWeight(String weightDescription) {
        int i;

        // Matching is exact and case-sensitive, so "Bold", "700" or "normal" all map to 0. The
        // numbers line up with the Typeface style constants NORMAL, BOLD, ITALIC and BOLD_ITALIC,
        // so the result can serve as a style argument.
        switch (weightDescription) {
            case "bold":
                i = 1;
                break;
            case "italic":
                i = 2;
                break;
            case "bold italic":
                i = 3;
                break;
            default:
                i = 0;
        }

        return i;
    }

    private static TextView.TextTransform parseTextTransform(String transformDescription) {
        TextView.TextTransform transform;

        // Unknown or differently cased values give TextTransform.NONE.
        switch (transformDescription) {
            case "uppercase":
                transform = TextView.TextTransform.UPPERCASE;
                break;
            case "lowercase":
                transform = TextView.TextTransform.LOWERCASE;
                break;
            case "capitalize":
                transform = TextView.TextTransform.CAPITALIZE;
                break;
            default:
                transform = TextView.TextTransform.NONE;
                break;
        }

        return transform;
    }

    private static String cleanFontFamily(String rawFontFamily) {
        // Removes every double quote and semicolon so a CSS font-family value can be split on ", "
        // into bare family names.
        return rawFontFamily.replace("\"", "").replace(";", "");
    }

    private static boolean isDisplayed(String displayProperty) {
        boolean displayed;

        // The comparison is case-sensitive, so "None" still counts as displayed.
        switch (displayProperty) {
            case "none":
                displayed = false;
                break;
            default:
                displayed = true;
                break;
        }

        return displayed;
    }
}
