/*
 * Turns a view's JSON dimension list into ViewDimensions keyed by template width. Each entry gives
 * a templateWidth and a value object whose width, height, margins, padding and rules are each
 * optional; absent ones fall back to UNSET_VALUE sizes, zero sides and no rules. Margin and
 * padding objects go through twin helpers that read the four sides the same way. ViewDetailsParser
 * calls parseDimensions for every view, passing an empty array when the view has none.
 */
package com.lanvalor.sdk.mantis;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DimensionsParser {

    /**
     * Both KEY_VALUE and KEY_RULE_VALUE are "value", read at two levels: the entry's value object
     * and each rule object.
     */
    private static String KEY_TEMPLATE_WIDTH = "templateWidth";
    private static String KEY_VALUE = "value";
    private static String KEY_WIDTH = "width";
    private static String KEY_HEIGHT = "height";
    private static String KEY_MARGINS = "margins";
    private static String KEY_PADDING = "padding";
    private static String KEY_RULES = "rules";
    private static String KEY_NAME = "name";
    private static String KEY_RULE_VALUE = "value";
    private static String KEY_LEFT = "left";
    private static String KEY_RIGHT = "right";
    private static String KEY_TOP = "top";
    private static String KEY_BOTTOM = "bottom";

    /**
     * Parses a JSON array of dimensions into a map from template width to ViewDimensions.
     */
    public static HashMap<Integer, ViewDimensions> parseDimensions(JSONArray jsonDimensionsArray) throws JSONException {
        HashMap<Integer, ViewDimensions> dimensionsMap = new HashMap<>();

        //Default values if the passed JSON array is empty
        if (jsonDimensionsArray.length() <= 0) {
            // An empty array yields one default entry under key 0, so the returned map is never
            // empty.
            int TEMPLATE_WIDTH = 0;
            dimensionsMap.put(TEMPLATE_WIDTH, new ViewDimensions());
        } else {
            //Go through the array and parse dimensions
            for (int i = 0; i < jsonDimensionsArray.length(); i++) {
                JSONObject dimensionObject = jsonDimensionsArray.getJSONObject(i);
                // A missing templateWidth or value makes getInt or getJSONObject throw, ending the
                // whole parse with a JSONException.
                int templateWidth = dimensionObject.getInt(KEY_TEMPLATE_WIDTH);
                JSONObject jsonObject = dimensionObject.getJSONObject(KEY_VALUE);

                int width = ViewDimensions.UNSET_VALUE;
                if (jsonObject.has(KEY_WIDTH)) {
                    width = jsonObject.getInt(KEY_WIDTH);
                }

                int height = ViewDimensions.UNSET_VALUE;
                if (jsonObject.has(KEY_HEIGHT)) {
                    height = jsonObject.getInt(KEY_HEIGHT);
                }

                ViewDimensions.Margin margin = new ViewDimensions.Margin();
                if (jsonObject.has(KEY_MARGINS)) {
                    JSONObject marginsJson = jsonObject.getJSONObject(KEY_MARGINS);
                    margin = parseMargin(marginsJson);
                }

                ViewDimensions.Padding padding = new ViewDimensions.Padding();
                if (jsonObject.has(KEY_PADDING)) {
                    JSONObject paddingJson = jsonObject.getJSONObject(KEY_PADDING);
                    padding = parsePadding(paddingJson);
                }

                // For {"templateWidth":320,"value":{"width":100,"margins":{"left":8}}} this builds
                // width 100, height UNSET_VALUE, margin left 8 with the other sides 0, and zero
                // padding.
                ViewDimensions dimensions = new ViewDimensions(width, height, margin, padding);

                /**
                 * Parse rules if the JSON specifies them
                 */
                if (jsonObject.has(KEY_RULES)) {
                    JSONArray rulesArray = jsonObject.getJSONArray(KEY_RULES);
                    for (int j = 0; j < rulesArray.length(); j++) {
                        JSONObject ruleJSON = rulesArray.getJSONObject(j);
                        String ruleName = ruleJSON.getString(KEY_NAME);

                        // A rule with no value is still recorded, under DEFAULT_RULE_VALUE, so its
                        // name can be looked up all the same.
                        if (ruleJSON.has(KEY_RULE_VALUE)) {
                            String ruleValue = ruleJSON.getString(KEY_RULE_VALUE);
                            dimensions.addRule(ruleName, ruleValue);
                        } else {
                            dimensions.addDefaultRule(ruleName);
                        }
                    }
                }

                // A repeated templateWidth replaces the earlier entry, so the last one in the
                // array wins.
                dimensionsMap.put(templateWidth, dimensions);
            }
        }

        return dimensionsMap;
    }

    private static ViewDimensions.Margin parseMargin(JSONObject marginJSON) throws JSONException {
        int left = 0;
        int right = 0;
        // Sides left out of the JSON stay 0. Top and bottom are held as up and down and passed in
        // the constructor's left, right, top, bottom order.
        int up = 0;
        int down = 0;
        if (marginJSON.has(KEY_LEFT)) {
            left = marginJSON.getInt(KEY_LEFT);
        }

        if (marginJSON.has(KEY_RIGHT)) {
            right = marginJSON.getInt(KEY_RIGHT);
        }

        if (marginJSON.has(KEY_TOP)) {
            up = marginJSON.getInt(KEY_TOP);
        }

        if (marginJSON.has(KEY_BOTTOM)) {
            down = marginJSON.getInt(KEY_BOTTOM);
        }

        ViewDimensions.Margin margin = new ViewDimensions.Margin(left, right, up, down);
        return margin;
    }

    /**
     * Reads the four sides exactly as parseMargin does, building a Padding instead.
     */
    private static ViewDimensions.Padding parsePadding(JSONObject paddingJSON) throws JSONException {
        int left = 0;
        int right = 0;
        int up = 0;
        int down = 0;
        if (paddingJSON.has(KEY_LEFT)) {
            left = paddingJSON.getInt(KEY_LEFT);
        }

        if (paddingJSON.has(KEY_RIGHT)) {
            right = paddingJSON.getInt(KEY_RIGHT);
        }

        if (paddingJSON.has(KEY_TOP)) {
            up = paddingJSON.getInt(KEY_TOP);
        }

        if (paddingJSON.has(KEY_BOTTOM)) {
            down = paddingJSON.getInt(KEY_BOTTOM);
        }

        ViewDimensions.Padding padding = new ViewDimensions.Padding(left, right, up, down);
        return padding;
    }
}
