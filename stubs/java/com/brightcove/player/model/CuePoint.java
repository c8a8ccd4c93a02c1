/*
 * Stand-in for the Brightcove player SDK (not served by any registry): a point of the video where
 * something (an ad) is to happen.
 */
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class CuePoint {
    public enum PositionType { BEFORE, POINT_IN_TIME, AFTER }

    private final PositionType positionType;
    private final int position;
    private final String type;
    private final Map<String, Object> properties;

    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
        this(positionType, 0, type, properties);
    }

    /** A point at a time of the video, in milliseconds. */
    public CuePoint(int position, String type, Map<String, Object> properties) {
        this(PositionType.POINT_IN_TIME, position, type, properties);
    }

    private CuePoint(PositionType positionType, int position, String type, Map<String, Object> properties) {
        this.positionType = positionType;
        this.position = position;
        this.type = type;
        this.properties = new HashMap<>(properties);
    }

    public int getPosition() {
        return position;
    }

    public PositionType getPositionType() {
        return positionType;
    }

    public String getType() {
        return type;
    }

    public String getStringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }
}
