// Stand-in for the Medialytics analytics event (not served by any registry): the called members only.
// It keeps the strings, numbers and visited URLs the ad views record on it.
package com.prisadex.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MMEvent {
    private final String name;
    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private final List<String> breadCrumbUrls = new ArrayList<String>();
    private String slotName;

    public MMEvent(String name) {
        this.name = name;
    }

    public void setStringForKey(String key, String value) {
        values.put(key, value);
    }

    public void setNumberForKey(String key, double value) {
        values.put(key, Double.valueOf(value));
    }

    public Double getNumberForKey(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : null;
    }

    public void incrementNumberForKey(String key) {
        Double value = getNumberForKey(key);
        setNumberForKey(key, value == null ? 1 : value + 1);
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void addBreadCrumbUrl(String url) {
        breadCrumbUrls.add(url);
    }
}
