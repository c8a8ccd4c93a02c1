/*
 * Listens on the wearable data layer for the phone side. On creation it makes sure the shared
 * WearManager has a connected API client and text-to-speech ready. Later it forwards data changes
 * to that manager, while messages are only logged.
 */
package com.ixrovex.universalnews.wear;

import android.content.Context;
import android.util.Log;

import com.ensighten.Ensighten;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Receives messages from the wear app. Also listens to data layer
 * notifications.
 */
public class ListenerService extends WearableListenerService {

    private static final String TAG = ListenerService.class.getSimpleName();

    private Context mContext;

    @Override
    public void onCreate() {
        Ensighten.evaluateEvent(this, "onCreate", null);
        super.onCreate();
        // Saved so onDataChanged can look up the same WearManager.
        mContext = this;
        Log.i(TAG, "onCreate WearableListenerService");

        // Setup runs only when there is no client or the client is disconnected, and then in the
        // order create, start, text-to-speech. A connected client is reused and the three calls
        // are skipped.
        if (WearManager.getInstance(this).getGoogleApiClient() == null
                || !WearManager.getInstance(this).getGoogleApiClient().isConnected()) {
            WearManager.getInstance(this).handleOnCreateApiClient(null);
            WearManager.getInstance(this).handleOnStartApiClient();
            WearManager.getInstance(this).initTextToSpeech();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Ensighten.evaluateEvent(this, "onMessageReceived", new Object[]{messageEvent});
        Log.d(TAG, "ListenerService:onMessageReceived");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Ensighten.evaluateEvent(this, "onDataChanged", new Object[]{dataEvents});
        Log.d(TAG, "ListenerService:onDataChanged");
        WearManager.getInstance(mContext).onDataChanged(dataEvents);
    }



}
