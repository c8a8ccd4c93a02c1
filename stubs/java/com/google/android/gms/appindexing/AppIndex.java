// Stand-in for play-services-appindexing's AppIndex (play-services-appindexing is not served by
// any registry): the called members only. API is a real Api that the served GoogleApiClient
// accepts and connects at once; AppIndexApi keeps the actions the app reports.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.wearable.InProcessClient;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
            new Api.AbstractClientBuilder<InProcessClient, Api.ApiOptions.NoOptions>() {
                @Override
                public InProcessClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                   ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
                    return new InProcessClient(looper, callbacks);
                }
            }, new Api.ClientKey<InProcessClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {}
}
