// Stand-in for play-services-wearable's DataMap (play-services-wearable is not served by any
// registry): the called members only. Named values of a data item.
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each key's value in one insertion-ordered map; a getter whose key is missing or holds
 * another type gives null, or false.
 */
public class DataMap {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Asset getAsset(String key) {
        Object value = values.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataMap && values.equals(((DataMap) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
