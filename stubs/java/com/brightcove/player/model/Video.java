/*
 * Stand-in for the Brightcove player SDK (not served by any registry): a video of the catalog,
 * with its properties.
 */
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Video {
    private final Map<String, Object> properties;

    public Video(Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
