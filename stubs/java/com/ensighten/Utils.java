// Stand-in for the Ensighten SDK's Utils (not served by any registry): the called member only.
package com.ensighten;

import java.util.Map;

import org.json.JSONObject;

public final class Utils {
    private Utils() {}

    public static String toJSONString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
