package com.lanvalor.sdk.tracking;

/**
 * Base class that encapsulates an event to be tracked, holding the data common to every
 * event.
 */
public abstract class TrackingEvent  {

    private String placementId;
    private String pageViewId;
    private long pageViewTime;
    /**
     * Start and end stay 0 until an EventGenerator populates them.
     */
    private long startTime;
    private long endTime;

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void setPageViewId(String pageViewId) { this.pageViewId = pageViewId; }

    public void setPageViewTime(long pageViewTime) { this.pageViewTime = pageViewTime; }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * @return Creates a single argument string containing all HTTP request parameters
     */
    protected String buildArguments() {
        // IDs are appended as given, so they must already be URL-safe. A null ID appears as the
        // text "null".
        String arguments = "";

        arguments += "stime=" + startTime;
        arguments += "&";

        arguments += "etime=" + endTime;
        arguments += "&";

        // Page view ID
        arguments += "pvid=" + pageViewId;
        arguments += "&";

        // Page view time
        arguments += "pvt=" + pageViewTime;
        arguments += "&";

        // Placement id
        arguments += "plid=" + placementId;

        // X/Y coordinates of the event, always reported as zero
        arguments += "&";
        arguments += "x=0";
        arguments += "&";
        arguments += "y=0";

        return arguments;
    }
}
