// Stand-in for the Kochava tracker SDK's Feature (its old API is not served by any registry): the
// called members only. It keeps its settings, the identities linked and the events it is given;
// nothing is sent anywhere.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feature {
    private static boolean debug;
    private final Context context;
    private final Map<String, Object> settings;
    private final Map<String, String> identities = new HashMap<>();
    private final List<String[]> events = new ArrayList<>();

    public Feature(Context context, HashMap<String, Object> settings) {
        this.context = context;
        this.settings = new HashMap<>(settings);
    }

    public static void enableDebug(boolean enabled) {
        debug = enabled;
    }

    public void linkIdentity(Map<String, String> identity) {
        identities.putAll(identity);
    }

    public void event(String name, String data) {
        events.add(new String[] {name, data});
    }
}
