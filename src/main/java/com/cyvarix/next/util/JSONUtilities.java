package com.cyvarix.next.util;

import android.util.TimeFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtilities {

    /**
     * The LONG and DOUBLE defaults are declared int, so they widen to -1L and -1.0.
     */
    static String DEFAULT_DEFAULT_STRING_VALUE = "";
    static int DEFAULT_DEFAULT_INT_VALUE = -1;
    static int DEFAULT_DEFAULT_LONG_VALUE = -1;
    static boolean DEFAULT_DEFAULT_BOOLEAN_VALUE = false;
    static int DEFAULT_DEFAULT_DOUBLE_VALUE = -1;

    /**
     * This class cannot be instantiated
     */
    private JSONUtilities() {
    }

    /**
     * 
     * @param obj
     * @param name
     * @return {@link #DEFAULT_DEFAULT_STRING_VALUE} if the input is invalid otherwise calls
     *         through to return obj.getString(name)
     */
    public static String getStringElement(JSONObject obj, String name) {
        return getStringElement(obj, name, DEFAULT_DEFAULT_STRING_VALUE);
    }

    /**
     * 
     * @param obj
     * @param name
     * @return false if obj is null, name is null, length < 1 or name does not
     *         exist in obj
     */
    public static boolean hasStringElement(JSONObject obj, String name) {
        // True when the key exists, even when its value is JSON null or not a string.
        boolean result = (obj != null && name != null && name.length() >= 1);
        if (result) {
            result = obj.has(name);
        }
        return result;

    }

    /**
     * 
     * @param obj
     * @param name
     * @return defaultVale if the input is invalid or name does not exist in obj
     */
    public static String getStringElement(JSONObject obj, String name, String defaultVale) {
        String value = defaultVale;
        // The name must be non-empty. getString turns non-string values into text, so 5 comes back
        // as "5".
        if ((obj != null) && (name != null) && (name.length() >= 1) && obj.has(name)) {
            try {
                value = obj.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed read returns "", not the caller's default. The other typed getters
                // follow the same rule with their own class defaults.
                value = DEFAULT_DEFAULT_STRING_VALUE;
            }
        }
        return value;
    }

    /**
     * Returns a field in a JSONObject as an integer.
     * 
     * @param obj
     * @param name
     * @return {@link #DEFAULT_DEFAULT_INT_VALUE} if name is empty or cannot be found in obj
     */
    public static int getIntegerElement(JSONObject obj, String name) {
        return getIntegerElement(obj, name, DEFAULT_DEFAULT_INT_VALUE);
    }

    /**
     * Returns a field in a JSONObject as an integer.
     * 
     * @param obj
     * @param name
     * @return defualtVale if name is empty or cannot be found in obj
     */
    public static int getIntegerElement(JSONObject obj, String name, int defaultVale) {
        int retVal = defaultVale;
        if ((obj != null) && (name != null) && (name.length() >= 1) && obj.has(name)) {
            try {
                // getInt accepts numeric strings and truncates fractions, so 3.7 or "3.7" gives 3.
                retVal = obj.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
                retVal = DEFAULT_DEFAULT_INT_VALUE;
            }
        }
        return retVal;
    }

    /**
     * Returns a field in a JSONObject as a long.
     * 
     * @param obj
     * @param name
     * @return {@link #DEFAULT_DEFAULT_LONG_VALUE} if name is empty or cannot be found in obj
     */
    public static long getLongElement(JSONObject obj, String name) {
        return getLongElement(obj, name, DEFAULT_DEFAULT_LONG_VALUE);
    }

    /**
     * Returns a field in a JSONObject as a long.
     * 
     * @param obj
     * @param name
     * @return defualtVale if name is empty or cannot be found in obj
     */
    public static long getLongElement(JSONObject obj, String name, long defaultVale) {
        long retVal = defaultVale;
        if ((obj != null) && (name != null) && (name.length() >= 1) && obj.has(name)) {
            try {
                // getLong applies the same coercion as getInt, for example 3.7 gives 3.
                retVal = obj.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
                retVal = DEFAULT_DEFAULT_LONG_VALUE;
            }
        }
        return retVal;
    }

    /**
     * 
     * @param obj
     * @param name
     * @return {@link #DEFAULT_DEFAULT_BOOLEAN_VALUE} if obj or name are null or the named element
     *         does not exist in obj.
     */
    public static boolean getBooleanElement(JSONObject obj, String name) {
        return getBooleanElement(obj, name, DEFAULT_DEFAULT_BOOLEAN_VALUE);
    }

    /**
     * 
     * @param obj
     * @param name
     * @return defaultVale if obj or name are null or the named element
     *         does not exist in obj.
     */
    public static boolean getBooleanElement(JSONObject obj, String name, Boolean defaultVale) {
        // The default is unboxed, so it must not be null.
        boolean retVal = defaultVale;
        if ((obj != null) && (name != null) && (name.length() >= 1)) {
            if (!obj.has(name)) {
                retVal = defaultVale;
            } else {
                try {
                    // getBoolean also accepts the strings "true" and "false" in any case.
                    retVal = obj.getBoolean(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    retVal = DEFAULT_DEFAULT_BOOLEAN_VALUE;
                }
            }
        }
        return retVal;
    }

    /**
     * 
     * @param obj
     * @param name
     * @return {@link #DEFAULT_DEFAULT_DOUBLE_VALUE} if obj or name are null or the named element
     *         does not exist in obj.
     */
    public static double getDoubleElement(JSONObject obj, String name) {
        return getDoubleElement(obj, name, DEFAULT_DEFAULT_DOUBLE_VALUE);
    }

    /**
     * 
     * @param obj
     * @param name
     * @return defaultValue if obj or name are null or the named element
     *         does not exist in obj.
     */
    public static double getDoubleElement(JSONObject obj, String name, double defaultValue) {
        double retVal = defaultValue;
        if ((obj != null) && (name != null) && (name.length() >= 1) && obj.has(name)) {
            try {
                // getDouble also accepts numeric strings, so "2.5" gives 2.5.
                retVal = obj.getDouble(name);
            } catch (JSONException e) {
                e.printStackTrace();
                retVal = DEFAULT_DEFAULT_DOUBLE_VALUE;
            }
        }
        return retVal;
    }

    /**
     * Parses the named ISO 8601 string element into a timestamp.
     * 
     * @param obj
     * @param name
     * @return the timestamp, or {@link #DEFAULT_DEFAULT_LONG_VALUE} if it cannot be parsed
     */
    public static long getTimestampFromStringElement(JSONObject obj, String name) {
        // A missing element reaches the parser as "". Only TimeFormatException is caught, giving
        // -1.
        long retVal = DEFAULT_DEFAULT_LONG_VALUE;
        String displayTime = getStringElement(obj, name);
        try {
            retVal = TimeUtilities.getTimestampFromISO8601String(displayTime);
        } catch (TimeFormatException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * 
     * @param obj
     * @param name
     * @return the named object, or null if it is missing or not an object
     */
    public static JSONObject getJsonObject(JSONObject obj, String name) {
        JSONObject retVal = null;
        // A missing key or a value of the wrong type gives null, not a default.
        if (obj != null && name != null && name.length() >= 1) {
            try {
                if (obj.has(name)) {
                    retVal = obj.getJSONObject(name);
                }
            } catch (JSONException jex) {
            }
        }
        return retVal;
    }

    /**
     * 
     * @param obj
     * @param name
     * @return the named array, or null if it is missing or not an array
     */
    public static JSONArray getJsonArray(JSONObject obj, String name) {
        JSONArray retVal = null;
        if (obj != null && name != null && name.length() >= 1) {
            try {
                if (obj.has(name)) {
                    retVal = obj.getJSONArray(name);
                }
            } catch (JSONException jex) {
            }
        }
        return retVal;
    }

    public static JSONObject getJsonObjectFromArray(JSONArray arr, int index) {
        JSONObject retVal = null;
        // A null array or an index outside 0..length-1 gives null.
        if (arr == null) {
            // noop
        } else if (index < 0 || index >= arr.length()) {
            // noop
        } else {
            try {
                // Only JSONException is caught. An element that is not an object throws it, giving
                // null.
                retVal = arr.getJSONObject(index);
            } catch (JSONException jex) {
            }
        }
        return retVal;
    }
}
