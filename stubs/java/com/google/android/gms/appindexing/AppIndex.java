// Stand-in for play-services-appindexing's AppIndex (play-services-appindexing is not served by
// any registry): the called members only. API is a real Api that the served GoogleApiClient
// accepts and connects at once; AppIndexApi takes the actions the app reports.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.wearable.InProcessClient;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = InProcessClient.api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {}
}
