/*
 * Keeps one ad's current and previous view state and its download state. changeStateToNew moves
 * the current state into the previous slot before storing the new one, and the is... predicates
 * read that pair. Their results therefore depend on the last two transitions, not only the latest.
 * AdStateRO lists read-only queries over the same kind of state.
 */
package com.syrodex.sdk;

import com.syrodex.util.RFMLog;

import java.util.Map;
import java.util.WeakHashMap;

public class AdState {
    protected enum AdDownloadState {
        DOWNLOAD_INIT, DOWNLOAD_STARTED, DOWNLOAD_FAILED, DOWNLOAD_COMPLETE
    };

    public enum AdViewState {
        INIT,
        BANNER_REQ,
        BANNER_CACHE_REQ,
        BANNER_DISP,
        RESIZED,
        LANDING_REQ,
        LANDING_DISP,
        BROWSER_DISP,
        INTERSTITIAL_CACHE_REQ,
        INTERSTITIAL_REQ,
        INTERSTITIAL_DISP,
        READY_TO_DISPLAY
    };

    public interface AdStateRO {
        AdViewState getRFMAdViewState();

        AdViewState getRFMAdViewPrevState();

        boolean isAdInBannerView();

        boolean isAdInLandingView();

        boolean isAdInWaiting();

        boolean isAdInInit();

        boolean isAdInPreCacheState();

        boolean isAdReadyToDisplay();

        boolean isAdInterstitial();

        AdViewState getCurrentState();

        boolean isTransitionFromBrowserToLanding();

        boolean isTransitionFromBrowserToInterstitial();

        boolean isAdResized();

        AdDownloadState getmAdDownloadStatus();

    };

    /**
     * Download progress, tracked apart from the view state and reset to DOWNLOAD_INIT by
     * resetAdStateToInit.
     */
    private AdDownloadState downloadState;
    private AdViewState viewState;
    /**
     * The view state that was current before the last changeStateToNew; starts as INIT.
     */
    private AdViewState prevViewState;

    public AdState() {
        downloadState = AdDownloadState.DOWNLOAD_INIT;
        viewState = AdViewState.INIT;
        prevViewState = AdViewState.INIT;
    }

    public AdViewState getmRFMAdViewState() {
        return viewState;
    }

    public AdViewState getmRFMAdViewPrevState() {
        return prevViewState;
    }

    public AdViewState getCurrentState() {
        return viewState;
    }

    public AdDownloadState getmAdDownloadStatus() {
        return downloadState;
    }

    public boolean isTransitionFromBrowserToLanding() {
        // True when the browser is showing and the state before it was LANDING_DISP.
        return (viewState == AdViewState.BROWSER_DISP && prevViewState == AdViewState.LANDING_DISP);
    }

    public boolean isTransitionFromBrowserToInterstitial() {
        return (viewState == AdViewState.BROWSER_DISP && prevViewState == AdViewState.INTERSTITIAL_DISP);
    }

    public boolean isAdInLandingView() {
        // The browser counts as part of the landing view.
        return (viewState == AdViewState.LANDING_DISP || viewState == AdViewState.BROWSER_DISP);
    }

    public boolean isAdInBannerView() {
        return viewState == AdViewState.BANNER_DISP;
    }

    public boolean isAdInInit() {
        return viewState == AdViewState.INIT;
    }

    public boolean isAdInWaiting() {
        // Cache requests do not count as waiting; isAdInPreCachedState reports those.
        return (viewState == AdViewState.BANNER_REQ ||
                viewState == AdViewState.LANDING_REQ || viewState == AdViewState.INTERSTITIAL_REQ);
    }

    public boolean isAdInterstitial() {
        // Because the previous state counts too, this stays true one transition after leaving an
        // interstitial. INTERSTITIAL_DISP then BROWSER_DISP is still true, and a further change to
        // LANDING_DISP makes it false.
        return (viewState == AdViewState.INTERSTITIAL_REQ || prevViewState == AdViewState.INTERSTITIAL_REQ
                || viewState == AdViewState.INTERSTITIAL_DISP || prevViewState == AdViewState.INTERSTITIAL_DISP);
    }

    public boolean isResizedAd() {
        return viewState == AdViewState.RESIZED;
    }

    public boolean isAdInPreCachedState() {
        return (viewState == AdViewState.INTERSTITIAL_CACHE_REQ || viewState == AdViewState.BANNER_CACHE_REQ);
    }

    public boolean isAdReadyToDisplay() {
        return viewState == AdViewState.READY_TO_DISPLAY;
    }

    /**
     * The direct setters neither log nor move the current state into the previous slot.
     */
    public void setmRFMAdViewState(AdViewState _mRFMAdViewState) {
        this.viewState = _mRFMAdViewState;
    }

    public void setmRFMAdViewPrevState(AdViewState _mRFMAdViewPrevState) {
        this.prevViewState = _mRFMAdViewPrevState;
    }

    /**
     * From INIT, moving to BANNER_REQ gives previous INIT and current BANNER_REQ; then BANNER_DISP
     * gives previous BANNER_REQ. Class only serves as the log tag.
     */
    public synchronized void changeStateToNew(AdViewState newState, String Class) {

        if (RFMLog.canLogDebug()) {
            Map<String, String> map = new WeakHashMap<String, String>();
            map.put("desc", this.viewState + " --> " + newState);
            RFMLog.formatLog(Class, "stateChange", map, 4);
        }

        setmRFMAdViewPrevState(this.viewState);
        setmRFMAdViewState(newState);
    }

    protected void setmAdDownloadStatus(AdDownloadState newStatus, String Class) {
        if (RFMLog.canLogVerbose()) {
            RFMLog.v(Class, "addownloadstate", this.downloadState + "-->" + newStatus);
        }
        this.downloadState = newStatus;
    }

    protected void resetAdStateToInit(String Class) {
        // Goes through changeStateToNew, so the state before the reset stays visible as the
        // previous state.
        changeStateToNew(AdViewState.INIT, Class);
        setmAdDownloadStatus(AdDownloadState.DOWNLOAD_INIT, Class);
    }

}
