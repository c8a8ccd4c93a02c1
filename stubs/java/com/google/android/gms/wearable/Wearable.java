// Stand-in for play-services-wearable's Wearable (play-services-wearable is not served by any
// registry): the called members only. API is a real Api that the served GoogleApiClient accepts;
// its client connects at once to the one in-process data layer, which DataApi, MessageApi and
// NodeApi all are: the phone side and the watch side of this app, run in one process, share it.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    private static final InProcessDataLayer DATA_LAYER = new InProcessDataLayer();

    public static final Api<Api.ApiOptions.NoOptions> API = InProcessClient.api("Wearable.API");

    public static final DataApi DataApi = DATA_LAYER;
    public static final MessageApi MessageApi = DATA_LAYER;
    public static final NodeApi NodeApi = DATA_LAYER;

    private Wearable() {}
}
