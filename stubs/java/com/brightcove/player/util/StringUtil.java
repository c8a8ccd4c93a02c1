/*
 * Stand-in for the Brightcove player SDK (not served by any registry): string helpers.
 */
package com.brightcove.player.util;

public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
