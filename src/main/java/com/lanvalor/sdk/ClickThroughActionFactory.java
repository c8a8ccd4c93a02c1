/*
 * Turns a placement's configurables and actions JSON into a ClickAction. The primary action's
 * tracker_url is always read, and the configurables' link_type chooses between an app store action
 * and a website action.
 */
package com.lanvalor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickThroughActionFactory {

    public ClickThroughActionFactory() {
    }

    public ClickAction createAction(JSONObject configurables,
                                    JSONObject actions) throws JSONException {

        ClickAction clickAction;

        // Read before link_type is checked, so a missing primary object or tracker_url throws
        // JSONException even when the link type is valid.
        String trackerUrl = actions.getJSONObject("primary").getString("tracker_url");

        if (configurables.has("link_type")) {
            String linkType = configurables.getString("link_type");

            switch (linkType) {
                case "application":
                    // Application links also require app_store_id, and getString throws without
                    // it.
                    String appStoreId = configurables.getString("app_store_id");
                    clickAction = createAppStoreAction(trackerUrl, appStoreId);
                    break;
                case "website":
                    clickAction = createWebsiteAction(trackerUrl);
                    break;
                // "call" falls through to the default, so it is rejected like any unrecognised
                // value.
                case "call":
                default:
                    throw new JSONException("Unknown link type used");
            }
        } else {
            // Without a "link_type" the action opens the website
            clickAction = createWebsiteAction(trackerUrl);
        }

        return clickAction;
    }

    public ClickAction createAppStoreAction(final String trackerUrl, String appStoreId) throws JSONException {
        return new AppStoreClickHandler(trackerUrl, appStoreId);
    }

    public ClickAction createWebsiteAction(final String trackerUrl) {
        return new WebsiteAction(trackerUrl);
    }
}
