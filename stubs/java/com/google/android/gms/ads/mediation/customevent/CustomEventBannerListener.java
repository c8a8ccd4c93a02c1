// Stand-in for play-services-ads' CustomEventBannerListener (play-services-ads is not served by
// any registry): the called members only. A custom event hands its loaded banner view to it, or
// the error code of a load that failed.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);
}
