// Stand-in for play-services-ads' MediationAdRequest (play-services-ads is not served by any
// registry): the called members only. What the mediation layer hands a custom event.
package com.google.android.gms.ads.mediation;

import android.location.Location;

public interface MediationAdRequest {
    Location getLocation();
}
