package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.UniqueId;

/***
 * Sends placement data and placement errors as local broadcasts and passes the received
 * placement data, wrapper data and errors on to a listener.
 */

public class PlacementBroadcastReceiver extends BroadcastReceiver{


    private PlacementListener listener;

    /**
     * The listener may be null, in which case every broadcast is ignored.
     */
    public PlacementBroadcastReceiver(PlacementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions not listed here are ignored. A null action throws NullPointerException in the
        // string switch.
        switch(intent.getAction()) {
            case "com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED" :
                if(listener != null) {
                    // An extra absent from the intent arrives as null and is passed to the
                    // listener unchanged.
                    PlacementData placement = intent.getParcelableExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA");
                    listener.onPlacementData(placement);

                }
                break;
            case "com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED":
                if(listener != null) {

                    // Header, footer and id are delivered together. Any one that is absent is
                    // passed as null.
                    PlacementData header = intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_HEADER_DATA");
                    PlacementData footer = intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_FOOTER_DATA");
                    UniqueId id          = intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID");

                    listener.onWrapperData(header, footer, id);

                }
                break;
            case "com.lanvalor.sdk.action.PLACEMENT_ERROR_RECEIVED" :
                if(listener != null) {

                    String placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
                    String code         = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ERROR_CODE");
                    listener.onPlacementError(placementId, code);
                }
                break;
        }

    }

    /***
     * Sends placement data to our broadcast receiver
     * @param context -> context to use
     * @param placement -> placement data to use
     */
    public static void sendPlacementData(Context context, PlacementData placement) {
        // A null context drops the message silently. LocalBroadcastManager delivers it only within
        // this app's process.
        if(context != null) {
            // The action and extra keys must match those read in onReceive, or the listener never
            // sees the data.
            Intent intent = new Intent("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED");
            intent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA", placement);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /***
     * sends placement error to our broadcast receiver
     * @param context -> context to use
     * @param placementId -> id of placement that had error
     * @param code -> code of error
     */


    public static void sendPlacementError(Context context, String placementId, String code) {
        if(context != null) {
            Intent intent = new Intent("com.lanvalor.sdk.action.PLACEMENT_ERROR_RECEIVED");
            intent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placementId);
            intent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ERROR_CODE", code);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /***
     * interface to allow ourselves to get the information back from the receiver
     */
    public interface PlacementListener {
        void onPlacementData(PlacementData placement);
        void onWrapperData(PlacementData header, PlacementData footer, UniqueId id);
        void onPlacementError(String placementId, String code);
    }
}
