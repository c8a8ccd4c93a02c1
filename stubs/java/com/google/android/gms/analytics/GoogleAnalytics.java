// Stand-in for play-services-analytics' GoogleAnalytics (not served by any registry): the called
// members only. One per process; it makes trackers that keep what they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** A tracker set up by the tracker configuration resource (an xml resource id). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
