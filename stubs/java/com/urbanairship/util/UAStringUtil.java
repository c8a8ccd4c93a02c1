// Stand-in for the Urban Airship SDK's UAStringUtil (the SDK is not served by any registry): the
// called members only.
package com.urbanairship.util;

public final class UAStringUtil {
    private UAStringUtil() {}

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
