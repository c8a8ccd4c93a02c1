package com.lanvalor.sdk.tracking;

import com.lanvalor.sdk.ServerConfigParser;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.Clock;
import com.lanvalor.sdk.util.TimeSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generates pane-related events to report to the tracking servers.
 */
public class PaneEventGenerator extends EventGenerator {

    /**
     * Holds the panes already reported as fully viewed by this instance; each index is reported at
     * most once.
     */
    private Set<Integer> shownPanes = new HashSet<Integer>();
    /**
     * Counts the swipes reported so far, capped by ServerConfigParser.trackCount.
     */
    private int swipeCount = 0;

    public PaneEventGenerator(TimeSource clock, String pageViewId, long pageViewTime, String placementId) {
        super(clock, pageViewId, pageViewTime, placementId);
    }

    public PaneEventGenerator(EventProperties eventGeneratorProperties) {
        this(new Clock(), eventGeneratorProperties.getPageViewId(), eventGeneratorProperties.getPageViewTime(), eventGeneratorProperties.getPlacementId());
    }

    /**
     * Notifies that an ad campaign pane has been fully viewed and a corresponding reporting event
     * has occurred
     *
     * @param currentIndex The index of the fully viewed pane
     * @param allViewableIndices Indices of panes currently viewable
     */
    public void onPaneFullyViewed(int currentIndex, List<Integer> allViewableIndices) {

        // Only report full views for valid panes that were not previously reported
        if (!shownPanes.contains(currentIndex) && !allViewableIndices.isEmpty() && currentIndex >= 0) {

            // Build and send a corresponding tracking event
            PaneEngagementEvent event = new PaneEngagementEvent(PaneEngagementEvent.EngagementType.PANE_FULL_VIEW, currentIndex, allViewableIndices);
            // Reached only for a new, non-negative index with a non-empty viewable list. Rejected
            // calls are not recorded, so the pane can still be reported by a later call.
            populateEvent(event);
            TrackingEventService.track(YMSdk.getAppContext(), event);
            // Marked after sending, so a repeat call for this index is ignored even if the service
            // could not be started.
            shownPanes.add(currentIndex);
        }
    }

    /**
     * Notifies that the user has swiped from the previous position to the current position,
     * determining whether this action needs to be reported.
     *
     * @param positionIndex Index of the new position to which was swiped
     * @param viewablePanes List of all viewable pane indices currently on the screen
     */
    public void onPaneSwiped(int positionIndex, List<Integer> viewablePanes) {

        // The cap is read on every call, so a changed trackCount applies at once. Negative
        // positions are neither reported nor counted.
        if (positionIndex >= 0 && swipeCount < ServerConfigParser.trackCount) {
            PaneEngagementEvent event = new PaneEngagementEvent(PaneEngagementEvent.EngagementType.SWIPE, positionIndex, viewablePanes);
            populateEvent(event);
            TrackingEventService.track(YMSdk.getAppContext(), event);
            swipeCount += 1;
        }
    }
}
