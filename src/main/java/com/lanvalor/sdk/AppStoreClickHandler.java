/*
 * Handles an ad tap that points to an app store listing. A purely numeric store ID is only logged
 * and ignored. Any other ID is opened in the Play Store app, or on the Play Store website if that
 * launch throws, and a click-tracking request then follows on a new thread.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvalor.sdk.util.NetworkClient;
import com.lanvalor.sdk.util.YMLogger;

public class AppStoreClickHandler implements ClickAction {

    private String trackerUrl;
    private String appStoreId;

    public AppStoreClickHandler(String trackerUrl, String appStoreId) {
        this.trackerUrl = trackerUrl;
        this.appStoreId = appStoreId;
    }

    @Override
    public void perform(Context context) {

        boolean iosAppFound = false;

        // A purely numeric store ID belongs to an iOS app
        try {
            // Any ID that parses as an int takes the iOS path, e.g. "12345"; "com.example.app"
            // throws NumberFormatException and takes the Android path.
            Integer.parseInt(appStoreId);
            iosAppFound = true;
        } catch (NumberFormatException nfe) {

        }

        if (iosAppFound) {
            YMLogger.i(YMSdk.TAG, "iOS App detected - ignoring tap.");

        } else {

            try {
                Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + appStoreId));
                // NEW_TASK lets startActivity work when the context passed in is not an Activity.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            } catch (Exception e) {
                Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + appStoreId));
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }

            // Tracking runs off the calling thread and only after a launch attempt, so iOS taps
            // send no tracking request.
            Thread postClickTrackingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkClient.sendTrackingRequest(trackerUrl, true);
                }
            });
            postClickTrackingThread.start();
        }
    }
}
