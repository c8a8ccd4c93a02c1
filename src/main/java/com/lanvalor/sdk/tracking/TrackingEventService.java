package com.lanvalor.sdk.tracking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.ApiUrls;
import com.lanvalor.sdk.util.NetworkClient;
import com.lanvalor.sdk.util.YMLogger;

/**
 * Asynchronous service used to report tracking events to the server.
 *
 * @see EventGenerator
 */
public class TrackingEventService extends IntentService {

    /**
     * Constructor designating the name of the service
     */
    public TrackingEventService() {
        super("TrackingEventService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking request stays
     * off the UI thread. Intents without the argument extra are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Execute the tracking request to the server
        String trackingEventArgs = intent.getStringExtra("com.lanvalor.sdk.extra.EVENT_URL_ARGUMENTS");
        if (trackingEventArgs != null) {
            String response = NetworkClient.request(ApiUrls.getTrackingUrl() + trackingEventArgs);
            // Only the exact "invalid_resp" string is logged as a failure; any other response
            // counts as success.
            if (response.equals("invalid_resp")) {
                YMLogger.w("TrackingEventService", "Unsuccessfully reported tracking event");
            } else {
                YMLogger.i("TrackingEventService", "Successfully reported tracking event");
            }
        }
    }

    /**
     * Starts the service to track the specified event, which in turn launches the request to the
     * tracking servers
     * @param event The event to be tracked
     * @param context The context to be used for scheduling the background request
     */
    public static void track(Context context, TrackingEvent event) {

        // Arguments are built on the caller's thread before the service starts. With a null
        // context the event is dropped after a warning.
        if(null != context) {
            Intent serviceStartIntent = new Intent(context, TrackingEventService.class);
            serviceStartIntent.putExtra("com.lanvalor.sdk.extra.EVENT_URL_ARGUMENTS", event.buildArguments());
            context.startService(serviceStartIntent);
        }
        else
            YMLogger.w("TrackingEventService", "Attempted to start service with null context");
    }
}
