package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

public interface YMPlacementListener {

    /**
     * This method is called if YM SDK detects an error that prevents the provided placementId
     * from being displayed.
     *
     * @param ex the exception thrown by YM SDK
     */
    void adDisplayFailed(YMException ex);

    /**
     * This method is called when YM SDK displays the requested placementId.
     */
    void adDisplayed();

    /**
     * This method is called when tapping YM ad content makes YM SDK leave the current app.
     */
    void adLeavesApp();

    /**
     * Default value of YMPlacementView.listener. Each callback only logs a warning.
     */
    static class DefaultPlacementListener implements YMPlacementListener{
        private static final String logTag = DefaultPlacementListener.class.getName();

        @Override
        public void adDisplayFailed(YMException e) {
            // The exception is neither logged nor rethrown here, so its details are dropped.
            YMLogger.w(logTag, "adDisplayFailed on null listener");
        }

        @Override
        public void adDisplayed() {
            YMLogger.w(logTag, "adDisplay on null listener");
        }

        @Override
        public void adLeavesApp() {
            YMLogger.w(logTag, "adLeavesApp on null listener");
        }
    }
}
