// Stand-in for play-services-wearable's DataItem (play-services-wearable is not served by any
// registry): the called members only. A data map stored in the data layer at "wear://node/path".
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
