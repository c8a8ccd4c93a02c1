package com.lanvalor.sdk.mantis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object to parse a template JSON into a {@link TemplateDetails} object
 * used to render a template.
 */
public class TemplateDetailsParser {
    /**
     * Parse the template JSON into a base template to inform inflation
     * @param templateJSON the template JSON
     * @return a TemplateDetails instance corresponding to the supplied JSON
     * @throws JSONException if the JSON is malformed
     */
    public static TemplateDetails parse(JSONObject templateJSON) throws JSONException {
        TemplateDetails templateDetails = new TemplateDetails();

        List<BaseViewDetails> viewDetailsList = new ArrayList<>();

        // "views" is required. A missing key or a non-object element throws JSONException, and no
        // partial result is returned.
        JSONArray viewsArray = templateJSON.getJSONArray("views");

        for (int i = 0; i < viewsArray.length(); i++) {
            JSONObject viewDetailsJSON = viewsArray.getJSONObject(i);
            BaseViewDetails viewDetails = ViewDetailsParser.parse(viewDetailsJSON);
            // The list keeps array order, and the inflater adds children in this same order.
            viewDetailsList.add(viewDetails);
        }

        templateDetails.setViews(viewDetailsList);

        return templateDetails;
    }
}
