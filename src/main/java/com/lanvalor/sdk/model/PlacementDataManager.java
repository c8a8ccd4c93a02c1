package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.PlacementBroadcastReceiver;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.PlacementDataService;
import com.lanvalor.sdk.TestPlacementRotator;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class singleton is the main manager for dispatching calls for requesting placement data
 * and registering callbacks to those calls.
 */
public class PlacementDataManager implements PlacementBroadcastReceiver.PlacementListener {
    /**
     * Only the first getInstance call creates the manager and registers its receiver. A failed
     * registration is never retried.
     */
    private static final String TAG = "PlacementDataManager";

    private static PlacementDataManager instance;

    private PlacementBroadcastReceiver receiver;

    /**
     * Keyed by the id passed to requestWrappedPlacements. An entry is removed once wrapper data
     * for it arrives with both header and footer present.
     */
    private HashMap<UniqueId, WrapperListener> wrapperListeners = new HashMap<>();

    /**
     * After a dispatch the list is emptied but the key stays. Later data for that id is then
     * dropped rather than cached.
     */
    private HashMap<String, List<PlacementListener>> listenersByPlacementId = new HashMap<>();
    /**
     * Holds data that arrived for an id with no listener key. It is handed out once by
     * requestPlacement, then removed.
     */
    private HashMap<String, PlacementData> cachedPlacementData = new HashMap<>();
    /**
     * Ids sent to the service and still awaiting data or an error. Stops duplicate requests for
     * the same id.
     */
    private Set<String> pendingPlacementIds = new HashSet<>();
    /**
     * Ids that have ever been requested. Nothing here ever removes from it.
     */
    private Set<String> requestedPlacementIds = new HashSet<>();

    /**
     * The synchronized singleton instance fetcher.
     * @return The singleton instance.
     */
    public synchronized static PlacementDataManager getInstance() {
        if (instance == null) {
            instance = new PlacementDataManager();
        }

        return instance;
    }

    public List<String> getRequestedPlacementIds() {
        // Returns a copy, so callers cannot change the internal set.
        return new ArrayList<>(requestedPlacementIds);
    }

    private PlacementDataManager() {
        init();
    }

    private void init() {
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new PlacementBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED");
        filter.addAction("com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED");
        filter.addAction("com.lanvalor.sdk.action.PLACEMENT_ERROR_RECEIVED");

        // If the app context is unavailable the receiver stays unregistered, so no placement,
        // wrapper or error broadcast reaches this manager.
        try {
            LocalBroadcastManager.getInstance(YMSdk.getAppContext())
                    .registerReceiver(receiver, filter);
        } catch (NullPointerException ex) {
            YMLogger.w(TAG, "YMSdk not initialized");
        }
    }

    private void requestPlacementIds(List<String> placementIds) {
        requestPlacements(placementIds, null);
    }

    /**
     * Function for requesting placement data for a collection of placement Ids and tying the
     * request to the given wrapper listener id.
     * @param placementIds The collection of placement ids to request YM Cloud data for.
     * @param wrapperListenerId Unique Id for differentiating different requests for wrapped placements
     */
    private void requestPlacements(List<String> placementIds, UniqueId wrapperListenerId) {
        if (placementIds == null) {
            YMLogger.w(TAG, "Attempting to request placement Ids with null collection");
            return;
        }

        // Remove null ids and, for plain requests, the placements whose requests are still pending
        //  - from the intent that will be sent to the placement data service
        placementIds.removeAll(Collections.singleton(null));
        if (wrapperListenerId == null) {
            placementIds.removeAll(pendingPlacementIds);
        }
        if (placementIds.isEmpty()) {
            YMLogger.i(TAG, "All requested placement Ids are null or pending response");
            return;
        }

        YMLogger.i(TAG, "2 - Requesting Placement Data for placement IDs - " + placementIds.toString());

        Context appContext = YMSdk.getAppContext();
        if (appContext instanceof NullContext) {
            YMLogger.w(TAG, "YMSdk not initialized");
            return;
        }

        // Add all of these placement IDs to the list of those that are currently pending
        pendingPlacementIds.addAll(placementIds);
        // Add all of these placement IDs to a list of those that have at least once been requested
        requestedPlacementIds.addAll(placementIds);

        Intent requestIntent = new Intent(appContext, PlacementDataService.class);
        // The extra needs an ArrayList, so the ids are copied into one.
        requestIntent.putStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS", new ArrayList<>(placementIds));
        if (wrapperListenerId != null) {
            requestIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID", wrapperListenerId);
        }

        appContext.startService(requestIntent);
    }

    /**
     * Function for requesting the wrapper data for a collection of wrapped placement Ids and tying
     * the request to the given unique id.
     * @param placementIds The collection of wrapped placement ids.
     * @param listener The listener for catching the wrapper data.
     * @param uniqueId Key for differentiating wrapper functions when multiple wrapped placements
     *                 are requested from the SDK at a time.
     */
    public void requestWrappedPlacements(List<String> placementIds, WrapperListener listener,
                                         UniqueId uniqueId) {
        // Registered before requesting, so the listener is present when the response arrives.
        registerWrapperListener(listener, uniqueId);
        requestPlacements(placementIds, uniqueId);
    }

    /**
     * Function for requesting placement data and registering the callback for it.
     * @param placementId - Placement Id to request data for
     * @param listener - Callback to fire when data is ready for the placement
     */
    public void requestPlacement(String placementId, PlacementListener listener) {
        if (placementId == null || placementId.isEmpty()) {
            YMLogger.w(TAG, "Attempted to request placement data for a null/empty ID");
            return;
        }

        // Registered before the cache check so the synchronous onPlacementData call below finds
        // this listener.
        registerListener(placementId, listener);

        if (cachedPlacementData.containsKey(placementId)) {
            // Delivered from cache right away. Removing it afterwards means each cached result is
            // used only once.
            onPlacementData(cachedPlacementData.get(placementId));
            cachedPlacementData.remove(placementId);
        } else if (!pendingPlacementIds.contains(placementId)) {
            final List<String> placementIds = new ArrayList<>();
            // On a test device the listener is registered under both ids, but only the rotated id
            // is requested.
            if (TestPlacementRotator.isTestDevice()) {
                YMLogger.d(TAG, "Replacing PlacementId with Debug Placement Id");
                String newPlacementId = TestPlacementRotator.nextTestPlacementId(placementId);
                registerListener(newPlacementId, listener);
                placementIds.add(newPlacementId);
            } else {
                placementIds.add(placementId);
            }

            requestPlacementIds(placementIds);
        }
    }

    private void registerWrapperListener(WrapperListener listener, UniqueId uniqueId) {
        wrapperListeners.put(uniqueId, listener);
    }

    private void registerListener(String placementId, PlacementListener listener) {
        List<PlacementListener> listenersForPlacement;

        // A null listener is ignored, but the request still goes out.
        if (listener != null) {
            if (listenersByPlacementId.containsKey(placementId)) {
                // There is a collection associated with the placement id
                listenersForPlacement = listenersByPlacementId.get(placementId);

                // Create the collection if the placement Id is present but has a null collection
                // behind it
                if (listenersForPlacement == null) {
                    // Stored back into the map below.
                    listenersForPlacement = new ArrayList<>();
                }
            } else {
                // There isn't a collection tied to this placement Id, so we'll create a new one
                listenersForPlacement = new ArrayList<>();
            }

            listenersForPlacement.add(listener);
            listenersByPlacementId.put(placementId, listenersForPlacement);
        }
    }

    @Override
    public synchronized void onWrapperData(PlacementData headerData, PlacementData footerData,
                                           UniqueId uniqueId) {
        // If either part is missing, the wrapper listener is neither notified nor removed.
        if (headerData == null || footerData == null) {
            return;
        }

        WrapperListener wrapperListener = wrapperListeners.get(uniqueId);
        if (wrapperListener != null) {
            wrapperListener.onWrappedPlacementsReady(headerData, footerData);
        }

        // Removed after delivery, so each uniqueId is notified at most once.
        wrapperListeners.remove(uniqueId);
    }

    @Override
    public synchronized void onPlacementData(PlacementData placementData) {
        if (placementData == null) {
            return;
        }

        String placementId = placementData.getPlacementId();

        if (placementId == null) {
            return;
        }

        // Remove this placement from the list of pending ids because it's been dispatched
        pendingPlacementIds.remove(placementId);

        // Validate the given placement Id has an entry in the mapping
        if (!listenersByPlacementId.containsKey(placementId)) {
            // Overwrites any earlier cached data for the same id.
            cachedPlacementData.put(placementId, placementData);
            return;
        }

        // If there is an entry, get the callbacks collection from the Map. A fresh list takes its
        // place first, as in onPlacementError: a listener that fails on this data and requests the
        // same id again (the app's retry) is kept for that request, not added to the list being walked.
        List<PlacementListener> listeners = listenersByPlacementId.put(placementId, new ArrayList<PlacementListener>());
        if (listeners != null) {
            YMLogger.i(TAG, "5 - Dispatching Placement Data back to YMPlacementView");
            // Notify and clear the placement id's collection of placement data callbacks
            for (Iterator<PlacementListener> iterator = listeners.iterator(); iterator.hasNext();) {
                PlacementListener listener = iterator.next();

                if (listener != null) {
                    listener.onPlacementDataReady(placementData);
                }

                // Each listener is notified once. The emptied list stays mapped to the id.
                iterator.remove();
            }
        }
    }

    @Override
    public void onPlacementError(String placementId, String errorMessage) {
        if (placementId == null) {
            return;
        }

        // Remove this placement from the list of pending ids because it's been dispatched
        pendingPlacementIds.remove(placementId);
        
        // Validate the given placement Id has an entry in the mapping
        if (!listenersByPlacementId.containsKey(placementId)) {
            return;
        }

        // If there is an entry, get the callbacks collection from the Map. A fresh list takes its
        // place first, so a listener that requests the same id again (the app's retry) is kept for
        // that request rather than added to the list being walked.
        List<PlacementListener> listeners = listenersByPlacementId.put(placementId, new ArrayList<PlacementListener>());
        if (listeners != null) {
            // Notify and clear the placement id's collection of placement data callbacks
            for (Iterator<PlacementListener> iterator = listeners.iterator(); iterator.hasNext();) {
                PlacementListener listener = iterator.next();
                
                if (listener != null) {
                    listener.onPlacementError(placementId, errorMessage);
                }
                
                iterator.remove();
            }
        }
    }

    /**
     * Callback interface for receiving the header and footer placement data of a wrapper.
     */
    public interface WrapperListener {
        public void onWrappedPlacementsReady(PlacementData headerCreativeData, PlacementData footerCreativeData);
    }

    /**
     * Callback interface for receiving Placement Data
     */
    public interface PlacementListener {
        public void onPlacementDataReady(PlacementData placementData);
        public void onPlacementError(String placementId, String errorMessage);
    }
}
