package com.tornerix.android.adm;

import android.os.Bundle;

/**
 * A tracker in a chain: page views and events given to one go on to the trackers added after it.
 */
public interface TrackerController {

    void addTracker(TrackerController tracker);

    boolean fireEvent(String eventName, Bundle additionalProperties);

    TrackerController getNextTracker();

    void onStop();

    boolean trackPageView(String pageName, Bundle referralProperties, Bundle additionalProperties);
}
