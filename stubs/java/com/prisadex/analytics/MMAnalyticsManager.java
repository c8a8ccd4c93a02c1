// Stand-in for the Medialytics analytics manager that the prisadex ad SDK reports to (not served by
// any registry; its server can't be had): the called members only. It takes the session calls and
// the events the SDK hands it and sends nothing.
package com.prisadex.analytics;

import android.content.Context;

public final class MMAnalyticsManager {
    private static MMAnalyticsManager instance;

    private MMAnalyticsManager() {}

    public static synchronized MMAnalyticsManager sharedInstance(Context context) {
        if (instance == null)
            instance = new MMAnalyticsManager();
        return instance;
    }

    public void useTestServers() {}

    public void start(String appId, String appVersion, boolean debug) {}

    public void pause() {}

    public void resume() {}

    public void stop() {}

    public void trackAdEvent(MMEvent event) {}

    public void trackEvent(MMEvent event) {}
}
