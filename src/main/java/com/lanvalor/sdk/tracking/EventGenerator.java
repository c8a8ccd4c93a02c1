package com.lanvalor.sdk.tracking;

import com.lanvalor.sdk.util.TimeSource;

/**
 * Base class for all event generators.
 * <p>
 * Event generator is defined as a class that documents data required to be sent as a payload
 * to the {@link TrackingEventService} which sends them as request parameters to
 * tracking servers
 */
public abstract class EventGenerator {

    /**
     * Source of event start and end times; taking a TimeSource lets a fixed clock be supplied.
     */
    protected TimeSource clock;

    protected String pageViewId;
    protected long pageViewTime;
    protected String placementId;

    /**
     * All events from one generator share the same page view and placement; only the timestamps
     * vary. populateEvent must run before TrackingEventService.track, which builds the arguments
     * immediately. Start and end are read back to back, so they are equal or nearly so.
     */
    public EventGenerator(TimeSource clock, String pageViewId, long pageViewTime, String placementId) {
        this.clock = clock;
        this.pageViewId = pageViewId;
        this.pageViewTime = pageViewTime;
        this.placementId = placementId;
    }

    /**
     * Populates default data in the referenced {@link TrackingEvent} instance.
     */
    protected void populateEvent(TrackingEvent event) {

        // Placement identifier
        event.setPlacementId(placementId);

        // Unique page view identifier
        event.setPageViewId(pageViewId);

        // Page view time
        event.setPageViewTime(pageViewTime);

        // Start time of the event, taken from the clock
        event.setStartTime(clock.getTimestamp());

        // End time of the event, taken from the clock
        event.setEndTime(clock.getTimestamp());
    }
}
