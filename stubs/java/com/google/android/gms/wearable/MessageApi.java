// Stand-in for play-services-wearable's MessageApi (play-services-wearable is not served by any
// registry): the called members only. Wearable.MessageApi is the in-process data layer; no
// message is sent in it, so it keeps no listeners.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface MessageApi {
    PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener);

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
