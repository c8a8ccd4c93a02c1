/*
 * Returns the template text for one URL. It prefers TemplateStorage, fetches over NetworkClient on
 * a miss, and stores successful downloads.
 */
package com.lanvalor.sdk;

import android.webkit.URLUtil;

import com.lanvalor.sdk.util.NetworkClient;

public class TemplateLoader {
    String templateUrl;

    public TemplateLoader(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getTemplate() {


        String responseString = "invalid_template_response";

        // A null or malformed URL skips both lookups and returns "invalid_template_response".
        if(templateUrl != null && URLUtil.isValidUrl(templateUrl)) {

            responseString = TemplateStorage.getInstance().getTemplate(templateUrl);

            if (responseString.equals("value_not_found")) {
                String newTemplateString = NetworkClient.request(templateUrl);
                // Failed downloads become "invalid_template_response" and are not stored, so the
                // next call tries the network again.
                if (newTemplateString.equals("invalid_resp")) {
                    newTemplateString = "invalid_template_response";
                } else {
                    TemplateStorage.getInstance().saveTemplate(templateUrl, newTemplateString);
                }
                responseString = newTemplateString;
            }

        }

        return responseString;
    }
}
