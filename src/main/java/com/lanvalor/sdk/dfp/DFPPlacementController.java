/*
 * Bridges a Google Mobile Ads custom-event banner request to this SDK's placement pipeline.
 * requestBannerAd stores the mediation listener and splits the server parameter into an app id and
 * a slot id. It initializes YMSdk with the app id if needed, copies any request location into
 * YMSdk, and starts a placement request keyed by this controller's unique id. When a placement
 * loads, onAdLoaded hands the view back to the stored listener, so the listener is stored before
 * the request starts.
 */
package com.lanvalor.sdk.dfp;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.controller.AdController;
import com.lanvalor.sdk.controller.PlacementRequestHandler;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

public class DFPPlacementController extends AdController implements CustomEventBanner {

    private String slotId;

    private CustomEventBannerListener bannerListener;

    public DFPPlacementController() {
        // Each controller takes a fresh id from UniqueId, and requestBannerAd passes that id to
        // PlacementRequestHandler.start along with the slot.
        super(UniqueId.nextId());
    }

    @Override
    public void onAdLoaded(View adView) {
        if (bannerListener == null) {
            YMLogger.w("DFPPlacementController", "Ad loaded with no custom listener available");
        } else {
            bannerListener.onAdLoaded(adView);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestBannerAd(Context context,
                                CustomEventBannerListener customEventBannerListener,
                                String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Bundle bundle) {
        bannerListener = customEventBannerListener;
        parseServerParameters(serverParameter, context);
        // slotId is still null when parsing found no two-part value, so the request is reported as
        // invalid instead of being started.
        if (slotId == null) {
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        setLocationFromRequest(mediationAdRequest);
        PlacementRequestHandler.start(uniqueId, slotId);
    }

    private void setLocationFromRequest(MediationAdRequest mediationAdRequest) {
        Location mediationLocation = mediationAdRequest.getLocation();
        if (mediationLocation != null) {
            YMSdk.setLocation(mediationLocation);
        }
    }

    private void parseServerParameters(final String serverParameter, Context context) {
        // The value must contain exactly one underscore: app_slot yields app id app and slot slot,
        // while app or a_b_c only logs a warning and sets no slot.
        String[] parameters = serverParameter.split("_");
        if (parameters.length != 2) {
            YMLogger.w("DFPPlacementController", "Invalid server parameter provided");
        } else {
            String appId = parameters[0];
            // The app id is used only when YMSdk is not yet initialized; a later parameter with a
            // different app id does not change it.
            if (!YMSdk.isInitialized()) {
                YMSdk.initialize(context, appId);
            }
            slotId = parameters[1];
        }
    }
}
