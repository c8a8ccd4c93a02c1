/*
 * Builds a tree of view details objects from layout JSON. parse reads the type field, hands the
 * object to a matching per-type builder, then fills the fields every type shares: a dimensions map
 * from DimensionsParser, a name and an optional background color. Containers call parse again for
 * each child, so one call on the root builds a whole nested layout. An unknown or missing type or
 * an unknown text role throws JSONException out of the whole call, while bad colors and malformed
 * font-size or line lists are only logged and skipped.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailsParser {

    public static BaseViewDetails parse(JSONObject viewDetailsJSON) throws JSONException {
        // A missing type key makes getString throw before any builder runs.
        String viewType = viewDetailsJSON.getString("type");

        BaseViewDetails viewDetails = null;

        // Type names must match exactly, case included. Some types share a details class: "pull"
        // builds plain ImageViewDetails and "video" builds SimpleViewDetails.
        switch (viewType) {
            case "container":
                viewDetails = parseContainer(viewDetailsJSON);
                break;

            case "button":
                viewDetails = parseButton(viewDetailsJSON);
                break;

            case "text":
                viewDetails = parseText(viewDetailsJSON);
                break;

            case "image":
                viewDetails = parseImage(viewDetailsJSON);
                break;

            case "imageButton":
                viewDetails = parseImageButton(viewDetailsJSON);
                break;

            case "window":
                viewDetails = parseWindow(viewDetailsJSON);
                break;

            case "hyperscroller":
                viewDetails = parseHyperscroller(viewDetailsJSON);
                break;

            case "pull":
                viewDetails = parsePull(viewDetailsJSON);
                break;

            case "countdownClock":
                viewDetails = parseCountdownClock(viewDetailsJSON);
                break;

            case "ribbon":
                viewDetails = parseRibbon(viewDetailsJSON);
                break;

            case "video":
                viewDetails = parseVideo(viewDetailsJSON);
                break;

            case "carousel":
                viewDetails = parseCarousel(viewDetailsJSON);
                break;

            case "mainstage":
                viewDetails = parseMainstage(viewDetailsJSON);
                break;

            // Unknown types are rejected rather than skipped, so one bad child fails every
            // container above it.
            default:
                throw new JSONException("Invalid View Type Specified - " + viewType);

        }

        /**
         * Parse options and dimensions
         */
        if (viewDetails != null) {
            HashMap<Integer, ViewDimensions> viewDimensionsMap;
            // Without a dimensions key an empty array is passed, which gives the single default
            // entry under template width 0.
            if (viewDetailsJSON.has("dimensions")) {
                viewDimensionsMap = DimensionsParser.parseDimensions(viewDetailsJSON.getJSONArray("dimensions"));
            } else {
                viewDimensionsMap = DimensionsParser.parseDimensions(new JSONArray());
            }

            // The map set here always holds at least one entry.
            viewDetails.setDimensions(viewDimensionsMap);

            if (viewDetailsJSON.has("name")) {
                viewDetails.setName(viewDetailsJSON.getString("name"));
            } else {
                // Every view without a name gets this same placeholder, so names are not unique.
                viewDetails.setName("unnamed_view");
            }

            // A color string that Color.parseColor rejects throws IllegalArgumentException, which
            // is only logged, leaving the background unset.
            try {
                if (viewDetailsJSON.has("backgroundColor")) {
                    int backgroundColor = Color.parseColor(viewDetailsJSON.getString("backgroundColor"));
                    viewDetails.setBackgroundColor(backgroundColor);
                }
            } catch (IllegalArgumentException | JSONException e) {
                YMLogger.i("ViewDetailsDeserializer", "Error parsing background");
            }
        }

        return viewDetails;
    }

    /**
     * Children are built first, then role, max width and layout weight; a child that fails to
     * parse throws before any of these are set.
     */
    private static ContainerViewDetails parseContainer(JSONObject containerViewJSON) throws JSONException {
        ContainerViewDetails containerViewDetails = new ContainerViewDetails();

        // Children keep their JSON order, and an empty list rather than null is set when the key
        // is absent.
        List<BaseViewDetails> children = new ArrayList<>();
        if (containerViewJSON.has("children")) {
            JSONArray childrenArray = containerViewJSON.getJSONArray("children");

            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject childViewDetailsJson = childrenArray.getJSONObject(i);
                // Recurses into parse, so children can themselves be containers, nested to any
                // depth.
                BaseViewDetails childViewDetails = parse(childViewDetailsJson);
                children.add(childViewDetails);
            }
        }
        containerViewDetails.setChildren(children);

        // Missing or unknown roles fall back to UNSPECIFIED instead of failing, unlike text roles.
        containerViewDetails.setRole(ContainerView.BackgroundType.UNSPECIFIED);
        if (containerViewJSON.has("role")) {
            switch (containerViewJSON.getString("role")) {
                case "adBackground":
                    containerViewDetails.setRole(ContainerView.BackgroundType.AD_BACKGROUND);
                    break;

                case "placementBackground":
                    containerViewDetails.setRole(ContainerView.BackgroundType.PLACEMENT_BACKGROUND);
                    break;

                default:
                    containerViewDetails.setRole(ContainerView.BackgroundType.UNSPECIFIED);
                    break;
            }
        }

        // A missing maxWidth is stored as -28 rather than left unset.
        if (containerViewJSON.has("maxWidth")) {
            containerViewDetails.setMaxWidth(containerViewJSON.getInt("maxWidth"));
        } else {
            containerViewDetails.setMaxWidth(-28);
        }

        if (containerViewJSON.has("layoutWeight")) {
            if (containerViewJSON.has("layoutWeight")) {
                // Read as a double and narrowed to float; with no layoutWeight key the setter is
                // not called.
                containerViewDetails.setLayoutWeight((float) containerViewJSON.getDouble("layoutWeight"));
            }
        }

        return containerViewDetails;
    }

    /**
     * Each color sits in its own try, so a bad border color does not stop the text color from
     * being read.
     */
    private static ButtonViewDetails parseButton(JSONObject buttonViewDetailsJSON) {
        ButtonViewDetails buttonViewDetails = new ButtonViewDetails();

        try {
            if (buttonViewDetailsJSON.has("borderColor")) {
                int borderColor = Color.parseColor(buttonViewDetailsJSON.getString("borderColor"));
                buttonViewDetails.setBorderColor(borderColor);
            }
        } catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button border color");
        }


        try {
            if (buttonViewDetailsJSON.has("textColor")) {
                int textColor = Color.parseColor(buttonViewDetailsJSON.getString("textColor"));
                buttonViewDetails.setTextColor(textColor);
            }
        } catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button text color");
        }

        return buttonViewDetails;
    }

    /**
     * Reads no image keys of its own; the result carries only what parse sets afterwards.
     */
    private static ImageViewDetails2 parseImage(JSONObject imageViewDetails) {
        ImageViewDetails2 imageViewDetails2 = new ImageViewDetails2();


        return imageViewDetails2;
    }

    private static TextViewDetails parseText(JSONObject textViewJSON) throws JSONException {
        TextViewDetails textViewDetails = new TextViewDetails();

        // The role is resolved first because the font-size fallback below picks its defaults by
        // role.
        if (textViewJSON.has("role")) {
            String role = textViewJSON.getString("role");
            switch (role) {
                case "callout":
                    textViewDetails.setRole(TextView.TextRole.CALLOUT);
                    break;

                case "title":
                    textViewDetails.setRole(TextView.TextRole.TITLE);
                    break;

                case "description":
                    textViewDetails.setRole(TextView.TextRole.DESCRIPTION);
                    break;

                case "subtext":
                    textViewDetails.setRole(TextView.TextRole.SUBTEXT);
                    break;

                default:
                    // An unknown role fails the whole parse, whereas a missing one becomes
                    // UNSPECIFIED.
                    throw new JSONException("Unknown TextView Role specified - " + role);

            }
        } else {
            textViewDetails.setRole(TextView.TextRole.UNSPECIFIED);
        }

        /**
         * Parse font sizes by width
         */
        if (textViewJSON.has("fontSizes")) {
            //Parse the font size JSON object
            try {
                // Each entry maps a templateWidth to a fontSize, and a repeated width keeps the
                // last value. If any entry is malformed, the partial map is dropped and the role's
                // default sizes are set instead.
                JSONArray fontSizesJSON = textViewJSON.getJSONArray("fontSizes");
                HashMap<Integer, Integer> fontSizes = new HashMap<>();
                for (int i = 0; i < fontSizesJSON.length(); i++) {
                    JSONObject fontSizeJSON = fontSizesJSON.getJSONObject(i);
                    int key = fontSizeJSON.getInt("templateWidth");
                    int value = fontSizeJSON.getInt("fontSize");
                    fontSizes.put(key, value);
                }

                textViewDetails.setFontSizesByWidth(fontSizes);
            } catch (JSONException e) {
                YMLogger.w("ViewDetailsDeserializer", "Error parsing font sizes in TextViewDetails, fontSizes JSON malformed. Using defaults");
                textViewDetails.setFontSizesByWidth(TextViewDetails.defaultFontSizes(textViewDetails.getRole()));
            }
        }

        /**
         * Parse max line counts
         */
        if (textViewJSON.has("maxLines")) {
            //Parse the maxLines JSON object
            try {
                // Same shape, lines per template width, but a malformed list is only logged and no
                // line limits are set at all.
                JSONArray maxLinesJSON = textViewJSON.getJSONArray("maxLines");
                HashMap<Integer, Integer> maxLines = new HashMap<>();
                for (int i = 0; i < maxLinesJSON.length(); i++) {
                    JSONObject maxLineJSON = maxLinesJSON.getJSONObject(i);
                    int key = maxLineJSON.getInt("templateWidth");
                    int value = maxLineJSON.getInt("lines");
                    maxLines.put(key, value);
                }

                textViewDetails.setMaxLinesByWidth(maxLines);
            } catch (JSONException e) {
                YMLogger.w("ViewDetailsDeserializer", "Error parsing max lines JSON");
            }
        }

        /**
         * Parse horizontal alignment string
         */
        if (textViewJSON.has("horizontalAlign")) {
            //Parse horizontal align value
            TextViewDetails.HorizontalAlignment horizontalAlignment = TextViewDetails.HorizontalAlignment.LEFT;
            // An unknown value leaves LEFT; with no horizontalAlign key no alignment is set at
            // all.
            String horizontalAlignmentValue = textViewJSON.getString("horizontalAlign");

            switch (horizontalAlignmentValue) {
                case "left":
                    horizontalAlignment = TextViewDetails.HorizontalAlignment.LEFT;
                    break;

                case "center":
                    horizontalAlignment = TextViewDetails.HorizontalAlignment.CENTER;
                    break;

                case "right":
                    horizontalAlignment = TextViewDetails.HorizontalAlignment.RIGHT;
                    break;

                default:
                    break;
            }

            textViewDetails.setHorizontalAlignment(horizontalAlignment);
        }

        /**
         * Parse vertical alignment string
         */
        if (textViewJSON.has("verticalAlign")) {
            //Parse vertical align value
            TextViewDetails.VerticalAlignment verticalAlignment = TextViewDetails.VerticalAlignment.CENTER;
            // An unknown value leaves CENTER; with no verticalAlign key no vertical alignment is
            // set.
            String verticalAlignmentValue = textViewJSON.getString("verticalAlign");

            switch (verticalAlignmentValue) {
                case "top":
                    verticalAlignment = TextViewDetails.VerticalAlignment.TOP;
                    break;

                case "center":
                    verticalAlignment = TextViewDetails.VerticalAlignment.CENTER;
                    break;

                case "bottom":
                    verticalAlignment = TextViewDetails.VerticalAlignment.BOTTOM;
                    break;

                default:
                    break;
            }

            textViewDetails.setVerticalAlignment(verticalAlignment);
        }

        /**
         * Parse text color
         */
        try {
            // An unreadable text color is logged and skipped, like every other color here.
            if (textViewJSON.has("textColor")) {
                int textColor = Color.parseColor(textViewJSON.getString("textColor"));
                textViewDetails.setTextColor(textColor);
            }
        } catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button text color");
        }

        return textViewDetails;
    }

    /**
     * Only a border color is read; as in parseButton, an unreadable one is logged and left unset.
     */
    private static ImageButtonDetails parseImageButton(JSONObject imageButtonViewDetailsJSON) {
        ImageButtonDetails imageButtonViewDetails = new ImageButtonDetails();

        try {
            if (imageButtonViewDetailsJSON.has("borderColor")) {
                int borderColor = Color.parseColor(imageButtonViewDetailsJSON.getString("borderColor"));
                imageButtonViewDetails.setBorderColor(borderColor);
            }
        } catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button border color");
        }

        return imageButtonViewDetails;
    }

    private static WindowViewDetails parseWindow(JSONObject windowViewDetailsJSON) {
        WindowViewDetails windowViewDetails = new WindowViewDetails();


        return windowViewDetails;
    }

    private static HyperscrollerDetails parseHyperscroller(JSONObject hyperscrollerDetailsJSON) {
        HyperscrollerDetails hyperscrollerDetails = new HyperscrollerDetails();


        return hyperscrollerDetails;
    }

    private static ImageViewDetails parsePull(JSONObject pullViewDetailsJSON) {
        ImageViewDetails pullViewDetails = new ImageViewDetails();


        return pullViewDetails;
    }

    private static CountdownDetails parseCountdownClock(JSONObject countdownClockJSON) {
        CountdownDetails countdownDetails = new CountdownDetails();


        return countdownDetails;
    }

    private static RibbonViewDetails parseRibbon(JSONObject ribbonViewDetailsJSON) {
        RibbonViewDetails ribbonViewDetails = new RibbonViewDetails();


        return ribbonViewDetails;
    }

    /**
     * Video views are built as SimpleViewDetails and read no keys of their own.
     */
    private static SimpleViewDetails parseVideo(JSONObject videoViewDetailsJSON) {
        SimpleViewDetails videoViewDetails = new SimpleViewDetails();


        return videoViewDetails;
    }

    /**
     * Reads no carousel keys; only the shared fields from parse are filled in.
     */
    private static CarouselDetails parseCarousel(JSONObject carouselViewDetailsJSON) {
        CarouselDetails carouselViewDetails = new CarouselDetails();


        return carouselViewDetails;
    }

    /**
     * Declared as BaseViewDetails, but it always returns a MainstageDetails.
     */
    private static BaseViewDetails parseMainstage(JSONObject viewDetailsJSON) {
        MainstageDetails mainstageDetails = new MainstageDetails();


        return mainstageDetails;
    }

}
