// Stand-in for the comScore SDK's Utils (not served by any registry): the called member only.
package com.comscore.utils;

public final class Utils {
    private Utils() {}

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
