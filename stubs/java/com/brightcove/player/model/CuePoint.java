/*
 * Stand-in for the Brightcove player SDK (not served by any registry): a point of the video where
 * something (an ad) is to happen.
 */
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class CuePoint {
    public enum PositionType { BEFORE, POINT_IN_TIME, AFTER }

    private final int position;
    private final Map<String, Object> properties;

    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
        this(0, type, properties);
    }

    /** A point at a time of the video, in milliseconds. */
    public CuePoint(int position, String type, Map<String, Object> properties) {
        this.position = position;
        this.properties = new HashMap<>(properties);
    }

    public int getPosition() {
        return position;
    }

    public String getStringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }
}
