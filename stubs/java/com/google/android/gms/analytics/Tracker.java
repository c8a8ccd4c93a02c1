// Stand-in for play-services-analytics' Tracker (not served by any registry): the called member only.
// It keeps the hits it is sent, in order; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
