// Stand-in for play-services-wearable's PutDataRequest (play-services-wearable is not served by
// any registry): the called members only. Its URI is "wear:" and the path; the data layer adds
// the node that puts it as the host.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri uri;
    final DataMap dataMap;
    private boolean urgent;

    PutDataRequest(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").path(path).build();
        this.dataMap = dataMap;
    }

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}
