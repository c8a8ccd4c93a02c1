/*
 * Base for trackers linked in a chain: each holds the next tracker and passes events and page
 * views along the chain before handling them itself through the abstract hooks.
 */
package com.tornerix.android.adm.services;

import android.os.Bundle;

import com.tornerix.android.adm.TrackerController;

/**
 *
 * Implementación base de un no client de analítica
 *
 */
public abstract class BaseExternalTrackerController implements TrackerController {

    private TrackerController nextTracker;

    @Override
    public void addTracker(TrackerController tracker) {

        // A new tracker is handed down to the last link, so the chain grows at its tail; a null
        // argument replaces this link's next tracker and cuts off the rest.
        if ( nextTracker != null &&  tracker != null) {
            nextTracker.addTracker(tracker);
        } else {
            nextTracker = tracker;
        }

    }

    @Override
    public boolean fireEvent(String eventName, Bundle additionalProperties) {

        if ( nextTracker != null ) {
            // Downstream trackers run first and their results are discarded; the returned value is
            // this tracker's own.
            nextTracker.fireEvent(eventName, additionalProperties);
        }

        return handleFireEvent(eventName, additionalProperties);
    }

    @Override
    public TrackerController getNextTracker() {
        return nextTracker;
    }

    protected abstract boolean handleFireEvent(String eventName, Bundle additionalProperties);
    protected abstract boolean handleTrackPageView(String pageName, Bundle referralProperties, Bundle additionalProperties);

    /**
     * Does nothing and is not passed down the chain.
     */
    @Override
    public void onStop() {
            
    }

    @Override
    public boolean trackPageView(String pageName, Bundle referralProperties, Bundle additionalProperties) {
        if ( nextTracker != null ) {
            // Same order as fireEvent: the rest of the chain first, then this tracker's own result
            // is returned.
            nextTracker.trackPageView(pageName, referralProperties, additionalProperties);
        }

        return handleTrackPageView(pageName, referralProperties, additionalProperties);
    }
}
