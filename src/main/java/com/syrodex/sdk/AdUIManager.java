/*
 * Contract for taking parsed ad responses, exposing the RFMAdView, tracking its on-screen
 * rectangle, displaying the ad and resetting views.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

public interface AdUIManager {
    public void processAdResponse(List<AdResponse> adResponseList);

    public RFMAdView getAdView();

    public void activityAdPositionChanged(Rect adRect);

    public boolean displayAd();

    public void setContext(Context context);

    public void resetAdViews();
}
