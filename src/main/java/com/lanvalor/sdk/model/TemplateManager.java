/*
 * Keeps one process-wide manager that sends template requests to TemplateDataService and hands the
 * returned template string to the listener registered for that placement id. A caller invokes
 * requestTemplate, which records at most one listener per placement id and starts the service with
 * the placement's fields as intent extras. The reply arrives through TemplateReceiver, which calls
 * onTemplateData here. That callback fires the listener once and drops it, so the id can be
 * requested again.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.TemplateDataService;
import com.lanvalor.sdk.TemplateReceiver;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

/**
 * This class singleton is the main manager for dispatching calls for requesting template data
 * and registering callbacks to those calls.
 */
public class TemplateManager implements TemplateReceiver.TemplateListener {

    private static final String TAG = "TemplateManager";

    private static TemplateManager instance;

    private TemplateReceiver receiver;

    /**
     * At most one listener per placement id. An entry also marks that a request for that id is
     * outstanding.
     */
    private HashMap<String, TemplateListener> listenersByPlacementId = new HashMap<>();

    /**
     * The synchronized singleton instance fetcher.
     *
     * @return The singleton instance.
     */
    public synchronized static TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    private TemplateManager() {
        init();
    }

    private void init() {
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new TemplateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvalor.sdk.action.TEMPLATE_DATA_RECEIVED");

        // With no initialized SDK context, the receiver is neither registered nor given this
        // manager as listener, so onTemplateData is not reached through it.
        Context appContext = YMSdk.getAppContext();
        if (appContext instanceof NullContext) {
            YMLogger.w(TAG, "YMSdk not initialized");
            return;
        }

        LocalBroadcastManager.getInstance(YMSdk.getAppContext()).registerReceiver(receiver, filter);
        receiver.setListener(this);
    }

    /**
     * Attempt to request a Template
     * @param placement The loaded Placement Data for the given placement
     * @param listener The TemplateListener that will be notified in the case the template can be
     * requested for and returned.
     */
    public void requestTemplate(Placement placement, TemplateListener listener) {
        // A second call for an id that still has a listener is dropped without sending. A null
        // listener leaves no entry, so calls without one send a request each time. The placement
        // must not be null.
        if (listenersByPlacementId.containsKey(placement.getPlacementId())) {
            return;
        }

        if (listener != null) {
            listenersByPlacementId.put(placement.getPlacementId(), listener);
        }

        sendTemplateRequest(placement);
    }

    public void requestTemplate(Placement placement) {
        requestTemplate(placement, null);
    }

    private void sendTemplateRequest(Placement placement) {
        YMLogger.i(TAG, "7 - Sending Template Data Request");
        Context context = YMSdk.getAppContext();
        Intent requestTemplateIntent = new Intent(context, TemplateDataService.class);
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placement.getPlacementId());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID",
                placement.getCreativeFormatId());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", placement.getAdvertisementCount());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.LAYOUT_URL", placement.getLayoutDataUrl());
        requestTemplateIntent.putExtra("com.lanvalor.sdk.extra.AB_TEST_ID", placement.getAbTestId());
        context.startService(requestTemplateIntent);
    }

    @Override
    public void onTemplateData(String placementId, String templateData) {
        // Data for an id with no listener, such as one requested without a listener, is ignored.
        if (listenersByPlacementId.containsKey(placementId)) {
            YMLogger.i(TAG, "9 - Sending Valid Template Data to PlacementViewCreator for placement ID - " + placementId);
            listenersByPlacementId.get(placementId).onTemplateReady(templateData);
            listenersByPlacementId.remove(placementId);
        }
    }

    /**
     * Callback interface for receiving Template Layout Data
     */
    public interface TemplateListener {
        void onTemplateReady(String data);
    }
}
