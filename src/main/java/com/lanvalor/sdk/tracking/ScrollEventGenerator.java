/*
 * Turns scroll-direction reports into ScrollDirectionEvents stamped with this generator's page
 * view and placement data, then hands them to TrackingEventService. It stops sending once this
 * instance's count reaches ServerConfigParser.maxVertScrollTrackCount.
 */
package com.lanvalor.sdk.tracking;

import com.lanvalor.sdk.ServerConfigParser;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.Clock;
import com.lanvalor.sdk.util.TimeSource;

/**
 * Generates scroll-related events to report to the tracking servers.
 */
public class ScrollEventGenerator extends EventGenerator {
    private int scrollEventCount = 0;

    public ScrollEventGenerator(TimeSource clock, String pageViewId, long pageViewTime, String placementId) {
        super(clock, pageViewId, pageViewTime, placementId);
    }

    public ScrollEventGenerator(EventProperties properties) {
        this(new Clock(), properties.getPageViewId(), properties.getPageViewTime(), properties.getPlacementId());
    }

    public void trackScroll(ScrollDirectionEvent.ScrollDirection scrollDirection, float threshold, float pageViewHeight) {
        // The count is never reset, so a limit of zero or less sends nothing, and each new
        // generator starts again from zero.
        if (scrollEventCount < ServerConfigParser.maxVertScrollTrackCount) {
            ScrollDirectionEvent event = new ScrollDirectionEvent(scrollDirection, threshold, pageViewHeight);
            populateEvent(event);
            TrackingEventService.track(YMSdk.getAppContext(), event);
            scrollEventCount += 1;
        }
    }
}
