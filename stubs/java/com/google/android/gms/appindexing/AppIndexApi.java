// Stand-in for play-services-appindexing's AppIndexApi (play-services-appindexing is not served by
// any registry): the called members only. It stands for the indexing service: it takes the
// actions started and ended, and sends nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class AppIndexApi {
    AppIndexApi() {}

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
