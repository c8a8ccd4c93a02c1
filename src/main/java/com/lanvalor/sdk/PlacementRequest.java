/*
 * Sends one placement data request. The RequestData is validated and serialised, then passed to
 * NetworkClient with the SDK version and the placement ids, and the result is kept for
 * getResponse.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.NetworkClient;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementRequest {


    private String response;
    private RequestData requestData;

    public String getResponse() {
        return response;
    }

    public PlacementRequest(RequestData requestData) {
        this.requestData = requestData;
        this.response = "invalid_resp";
    }

    public void sendRequest(String baseUrl) {
        // Reset on every call, so any early return leaves getResponse reporting "invalid_resp"
        // instead of an earlier result.
        response = "invalid_resp";

        if (requestData.isValid()) {
            YMLogger.i("PlacementRequest", "3 - Making Network Call for Placement Data");
            JSONObject jsonObject;
            try {
                jsonObject = requestData.toJson();
            } catch (JSONException e) {
                YMLogger.e("PlacementRequest", "Unable to build Placement Request Parameters");
                return;
            }

            // isValid accepts an empty list, so emptiness is checked here and nothing is sent.
            if(requestData.getPlacementIds().isEmpty()) {
                YMLogger.e("PlacementRequest", "Attempted to send PlacementRequest with no PlacementIds");
            } else {
                String comma_seperated_placementIds = "";
                // Every id gets a trailing comma: ids "a" and "b" produce "a,b,".
                for (String id : requestData.getPlacementIds()) {
                    comma_seperated_placementIds += id + ",";
                }

                HashMap<String, String> params = new HashMap<String, String>();
                // req carries the full JSON body, sdk the version and p the joined ids.
                params.put("req", jsonObject.toString());
                params.put("sdk", requestData.getSdkVersion());
                params.put("p", comma_seperated_placementIds);

                response = NetworkClient.request(baseUrl, params);
            }
        } else {
            YMLogger.e("PlacementRequest", "RequestData was invalid");
        }
    }

}
