/*
 * Process-wide singleton that holds template text keyed by template URL. getTemplate logs each
 * lookup and returns null for a URL with no entry.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

public class TemplateCache {

    private static TemplateCache instance;
    private HashMap<String, String> cache;

    public TemplateCache() {
        cache = new HashMap<>();
    }

    public static synchronized TemplateCache getInstance() {
        if (instance == null) {
            instance = new TemplateCache();
        }
        return instance;
    }

    /**
     * Logs the lookup even when the result is null.
     */
    public synchronized String getTemplate(String templateUrl) {
        YMLogger.i("", "Got template " + templateUrl + " from cache");
        return cache.get(templateUrl);
    }
}
