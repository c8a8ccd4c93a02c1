/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the texts of the player's
 * error messages by key; a %s in a text takes the detail.
 */
package com.brightcove.player.util;

import java.util.HashMap;
import java.util.Map;

public class ErrorUtil {
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("uriRequired", "exactly one URI is required");
        MESSAGES.put("uriError", "error requesting %s");
        MESSAGES.put("invalidURI", "invalid URI: %s");
        MESSAGES.put("missingCuePointProperty", "cue point without its %s");
    }

    public static String getMessage(String key) {
        String message = MESSAGES.get(key);
        return message == null ? key : message;
    }
}
