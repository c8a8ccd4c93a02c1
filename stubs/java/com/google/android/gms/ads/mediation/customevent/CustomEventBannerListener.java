// Stand-in for play-services-ads' CustomEventBannerListener (play-services-ads is not served by
// any registry): the called members only. A custom event hands its loaded banner view to it.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);
}
