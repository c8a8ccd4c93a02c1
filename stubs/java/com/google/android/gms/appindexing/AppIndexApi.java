// Stand-in for play-services-appindexing's AppIndexApi (play-services-appindexing is not served by
// any registry): the called members only. It stands for the indexing service: it keeps the
// actions that have been started and not yet ended, and sends nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    private final List<Action> started = new ArrayList<Action>();

    AppIndexApi() {}

    public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
        started.add(action);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
        started.remove(action);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
