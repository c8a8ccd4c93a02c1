// Stand-in for Fabric (not served by any registry): the called member only. It keeps the kits it is
// started with, one of each class, so a kit's getInstance finds the one the app gave; it sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Fabric {
    private static final Map<Class<?>, Kit> KITS = new HashMap<>();

    private Fabric() {}

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            KITS.put(kit.getClass(), kit);
        }
    }

    /** The kit of that class given to with, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(KITS.get(type));
    }
}
