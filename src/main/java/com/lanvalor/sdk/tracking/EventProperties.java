package com.lanvalor.sdk.tracking;

/**
 * The placement and page view an event generator reports for, handed to the generators that
 * mainstage panes build for themselves.
 */
public class EventProperties {

    private String placementId;
    private String pageViewId;
    private long pageViewTime;

    public EventProperties(String placementId, String pageViewId, long pageViewTime) {
        this.placementId = placementId;
        this.pageViewId = pageViewId;
        this.pageViewTime = pageViewTime;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPageViewId() {
        return pageViewId;
    }

    public long getPageViewTime() {
        return pageViewTime;
    }
}
