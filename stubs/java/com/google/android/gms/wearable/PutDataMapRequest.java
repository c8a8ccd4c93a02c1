// Stand-in for play-services-wearable's PutDataMapRequest (play-services-wearable is not served
// by any registry): the called members only. A data map to be put at a path.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** A request holding a copy of the map as it is now. */
    public PutDataRequest asPutDataRequest() {
        PutDataRequest request = new PutDataRequest(path, dataMap.copy());
        return urgent ? request.setUrgent() : request;
    }
}
