package com.lanvalor.sdk.tracking;

import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.TimeSource;
import com.lanvalor.sdk.util.YMLogger;

/**
 * Generates events related to viewability of an ad campaign.
 *
 * This generator tracks events related to the viewability status of the ad campaign based on
 * one or more milestones, such that a new tracking event is generated only when that milestone
 * is crossed.  Once the duration event has been reported, further viewability changes are
 * ignored.
 */
public class ViewabilityEventGenerator extends EventGenerator {

    /**
     * Time of the VIEWED report, taken from the same clock as the event timestamps.
     */
    long viewableStartTime;
    boolean viewedReported;
    boolean fullyViewedReported;
    boolean durationReported;

    public ViewabilityEventGenerator(TimeSource clock, String pageViewId, long pageViewTime, String placementId)
    {
        super(clock, pageViewId, pageViewTime, placementId);
        this.viewedReported = false;
        this.fullyViewedReported = false;
        this.durationReported = false;
    }

    /**
     * Notifies of a percentage of the ad campaign that is viewable on the screen, reporting event
     * data as milestones are crossed.
     *
     * @param widthPercentage Percentage size of the ad campaign horizontally currently on the screen
     * @param heightPercentage Percentage size of the ad campaign vertically currently on the screen
     */
    public void onViewabilityChanged(int widthPercentage, int heightPercentage) {

        // Once DURATION has been sent, every later call is ignored.
        if (!durationReported) {

            int viewablePercent = 0;

            try {
                viewablePercent = calculateViewablePercentage(widthPercentage, heightPercentage);
            } catch (IllegalArgumentException e) {
                // Out-of-range input leaves viewablePercent at 0, which sends DURATION if
                // FULLY_VIEWED was already reported.
                YMLogger.w("ViewabilityEventGenerator", "Attempted to calculate viewability to invalid percentages: Width=" + widthPercentage + ", Height=" + heightPercentage);
            }

            // VIEWED is checked before FULLY_VIEWED, so a jump straight to 100% sends both in one
            // call, VIEWED first.
            if (!viewedReported)
            {
                if (viewablePercent >= 1) {

                    // Viewability progress has crossed min threshold for the viewed milestone
                    reportViewed();
                }
            }

            if (!fullyViewedReported) {

                if (viewablePercent >= 100) {

                    // Viewability progress has completed and crossed fully milestone
                    reportFullyViewed();
                }
            }

            // Note: if the viewable percentage later falls below 5% after being fully viewed,
            // then the flow of tracking will contain a duration event
            if (fullyViewedReported && viewablePercent < 5) {
                // Cannot fire in the call that reports FULLY_VIEWED, since that call saw at least
                // 100%; the campaign must later drop below 5%.
                reportDuration();
            }
        }
    }

    /**
     * Reports a VIEWED event to the server, also recording the time at which the ad campaign
     * became viewable
     */
    private void reportViewed() {

        viewableStartTime = clock.getTimestamp();
        trackEvent(ViewabilityEvent.ViewabilityEventType.VIEWED);
        viewedReported = true;
    }

    /**
     * Reports the FULLY_VIEWED event to the server
     */
    private void reportFullyViewed() {
        trackEvent(ViewabilityEvent.ViewabilityEventType.FULLY_VIEWED);
        fullyViewedReported = true;
    }


    private void reportDuration() {

        trackEvent(ViewabilityEvent.ViewabilityEventType.DURATION);
        durationReported = true;
    }

    /**
     * Constructs a generic ViewabilityEvent with specified type and sends it to the
     * {@link TrackingEventService} to report to the tracking servers
     *
     * @param type Type of the viewability event
     */
    private void trackEvent(ViewabilityEvent.ViewabilityEventType type) {
        ViewabilityEvent eventToTrack = new ViewabilityEvent();
        // populateEvent sets only the common fields, so the type is set separately before sending.
        populateEvent(eventToTrack);
        eventToTrack.setType(type);
        TrackingEventService.track(YMSdk.getAppContext(), eventToTrack);
    }

    /**
     * @param widthPercent Percentage of maximum width the campaign is viewable
     * @param heightPercent Percentage of maximum height the campaign is viewabls
     * @return Percent number representing total screen area that is being occupied by the ad campaign
     * @throws IllegalArgumentException In case either percentages are not valid
     */
    public static int calculateViewablePercentage(int widthPercent, int heightPercent) {
        if(widthPercent > 100 || widthPercent < 0 || heightPercent > 100 || heightPercent < 0)
            throw new IllegalArgumentException("Invalid Percentage Used");

        // Integer math truncates: 50 by 50 gives 25, and 9 by 9 gives 0, which is below the 1%
        // VIEWED threshold.
        return widthPercent * heightPercent / 100;
    }
}
