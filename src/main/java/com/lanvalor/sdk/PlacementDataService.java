/*
 * Requests placement data from the ads server for a list of placement IDs and sends each result to
 * local listeners. onHandleIntent builds a RequestData from SDK, device and display state, sends a
 * PlacementRequest, and turns the response text into a PlacementResponse. Wrapper placements are
 * grouped into one broadcast carrying a header and a footer. Each standard placement gets either a
 * data broadcast plus a template request, or an error broadcast. The placement IDs and listener ID
 * of the current intent are kept in fields that later steps of the same call read.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.PlacementParser;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service to asynchronously request Placement Data from the server
 */

public class PlacementDataService extends IntentService {
    
    /**
     * Overwritten by each handled intent; the IntentService handles intents one at a time on its
     * worker thread, so each call reads the values set at its own start.
     */
    private List<String> placementIds;
    /**
     * Passed back with the wrapper broadcast so the requester can recognize its own result; null
     * when the intent carried none.
     */
    private UniqueId listenerId;
    
    public PlacementDataService() {
        super("PlacementDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests are sent only when adsRate is exactly 1.0; for any other rate the intent is
        // dropped with no broadcast.
        if(ServerConfigParser.adsRate == 1.0){
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
            placementIds = intent.getStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS");
            if(placementIds == null){
                YMLogger.e("PlacementDataService", "Received PlacementData Request with no Placement ID included");
            }else{
                //Get a unique ID associated with this specific request, if available
                listenerId = intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID");
                // Create request for server request and submit
                final RequestData requestData = buildRequestData(placementIds);
                final PlacementRequest request = new PlacementRequest(requestData);
                request.sendRequest(ApiUrls.getAdsUrl());

                // Get response from the server
                final String res = request.getResponse();
        
                // "invalid_resp" is the response text that marks a failed request; each requested
                // ID then gets its own error broadcast with code "INV_CNCT", so each listener for
                // those IDs hears of the failure.
                if (res.equals("invalid_resp")) {
                    YMLogger.e("PlacementDataService", "Placement Response was invalid");
                    for(String placementId : placementIds){
                        PlacementBroadcastReceiver.sendPlacementError(getApplicationContext(),
                                placementId,
                                "INV_CNCT");
                    }
                } else {
                    final PlacementResponse response = new PlacementResponse(res);
                    handlePlacementResponse(response);
                }
            }
        }
    }
    
    /**
     * Gathers what the server request needs at call time; the timestamp is taken when the request
     * data is built.
     */
    private RequestData buildRequestData(List<String> placementIds) {
        final RequestData requestData = new RequestData();
        requestData.setAppId(YMSdk.getAppId());
        requestData.setSdkVersion("3.2.2");
        requestData.setPlacementIds(placementIds);
        requestData.setSystemInfo(DeviceInfoCollector.getInstance().getDeviceInfo());

        requestData.setScreenDensity(DisplaySettings.getInstance().getDensity());
        requestData.setScreenHeight(DisplaySettings.getInstance().getHeight());
        requestData.setScreenWidth(DisplaySettings.getInstance().getWidth());
        requestData.setTimeStamp(System.currentTimeMillis());

        return requestData;
    }
    
    /**
     * Wrapper placements are handled first, so any wrapper broadcast goes out ahead of the
     * standard placement broadcasts.
     */
    private void handlePlacementResponse(PlacementResponse response){
        if(response.hasExtraPlacements()){
            handleWrapperPlacements(response.getExtraPlacements());
        }
        for(PlacementData pd : response.getStandardPlacements()){
            handleStandardPlacement(pd);
        }
    }
    
    private void handleWrapperPlacements(ArrayList<PlacementData> extraPlacements){
        PlacementData wrapperHeaderData = null;
        PlacementData wrapperFooterData = null;
        
        // Any wrapper placement with an error stops the method at once, so no wrapper broadcast is
        // sent even if a header and footer were already found.
        for(PlacementData pd : extraPlacements){
            if(pd.hasError()){
                YMLogger.w("PlacementDataService", "Wrapper PlacementData has Error");
                return;
            }
            final JSONObject wrapperPlacementJson = pd.getJson();
            if(wrapperPlacementJson != null){
                try {
                    final JSONObject adConfigs = wrapperPlacementJson.getJSONObject("configs");
                    final String tPos = adConfigs.getString("t_pos");
    
                    // A t_pos of "-1" marks the header and "0" the footer; a later placement with
                    // the same value replaces an earlier one, and any other value is logged and
                    // ignored.
                    if("-1".equals(tPos)){
                        wrapperHeaderData = pd;
                    }else if("0".equals(tPos)){
                        wrapperFooterData = pd;
                    }else{
                        YMLogger.w("PlacementDataService", "Invalid t-pos specified for Wrapper Placement: " 
                                + tPos);
                    }
                } catch (JSONException e) {
                    // A placement lacking configs or t_pos is skipped, and the loop moves on to
                    // the next one.
                    YMLogger.e("PlacementDataService", "Wrapper JSON Response is malformed", e);
                    continue;
                }
            }
            else{
                YMLogger.w("PlacementDataService", "Wrapper Placement JSON is null");
            }
        }
        
        //Only send broadcast if both wrapper placements were populated
        if(wrapperHeaderData != null && wrapperFooterData != null){
            final Intent wrapperDataReceivedIntent = new Intent("com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED");
            wrapperDataReceivedIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_HEADER_DATA", wrapperHeaderData);
            wrapperDataReceivedIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_FOOTER_DATA", wrapperFooterData);
            //Include unique ID associated with this request, if one is available
            if(listenerId != null){
                wrapperDataReceivedIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID", listenerId);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(wrapperDataReceivedIntent);
        }
    }
    
    /**
     * Handles a standard placement that was returned from the Server.
     * 
     *@param placement a placement returned from the server, that could contain either successful placement 
     *data, or an error code
     */
    private void handleStandardPlacement(PlacementData placement){
        // An error is reported with the placement ID and error code, either of which may be the
        // PlacementData default string when the JSON lacks it.
        if (placement.hasError()) {
            PlacementBroadcastReceiver.sendPlacementError(getApplicationContext(),
                                                            placement.getPlacementId(),
                                                            placement.getErrorCode());
            YMLogger.e("PlacementDataService", "Standard Placement Returned with Error");
        } 
        else {
            YMLogger.i("PlacementDataService", "4 - Valid Placement Data received for placement ID - " + placement.getPlacementId());
            // Send the placement data Broadcast
            PlacementBroadcastReceiver.sendPlacementData(getApplicationContext(), placement);
            // Send a request to the relay servers to load the template and assets for this placement
            try {
                // The data broadcast has already gone out before this step, so a failure to parse
                // the placement or request its template is only logged and does not undo that
                // broadcast.
                final PlacementParser parser = new PlacementParser(placement.getPlacementViewId(),placement.getPlacementViewTime());
                TemplateManager.getInstance().requestTemplate(parser.parsePlacement(placement.getJson()));
            } catch (Exception e) {
                YMLogger.e("PlacementDataService", "Error attempting relay template request", e);
            }
        }
        
    }

}
