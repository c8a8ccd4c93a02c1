/*
 * Pairs a template's text with the time it was downloaded, and converts that pair to and from the
 * JSON string that TemplateStorage keeps per layout URL.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a wrapper around a downloaded template
 * It contains the time of the download and an equals method
 */

public class DownloadedTemplate {

    private String templateData;
    private long downloadTime;

    public DownloadedTemplate(String templateData, long downloadTime) {
        this.templateData = templateData;
        this.downloadTime = downloadTime;
    }

    public String getTemplateData() {
        return templateData;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    @Override
    public boolean equals(Object o) {
        // Two templates are equal only when both the download time and the template text match.
        if (o instanceof DownloadedTemplate) {
            DownloadedTemplate otherTemplate = (DownloadedTemplate) o;
            return (otherTemplate.getDownloadTime() == this.downloadTime &&
                    otherTemplate.getTemplateData().equals(this.templateData));
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("template_data", templateData);
            // The keys written here are the ones fromJson reads back, so both must change
            // together.
            jsonObj.put("template_time", downloadTime);
        } catch (JSONException e) {
            YMLogger.e("YMDownloadedTemplate", e.getMessage());
        }
        return jsonObj;
    }

    public static DownloadedTemplate fromJson(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        // getString and getLong throw JSONException when a key is missing, and callers treat that
        // as no stored template.
        String templateData = jsonObj.getString("template_data");
        long downloadTime = jsonObj.getLong("template_time");
        return new DownloadedTemplate(templateData, downloadTime);
    }

}
