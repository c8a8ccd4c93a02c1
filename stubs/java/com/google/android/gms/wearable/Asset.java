// Stand-in for play-services-wearable's Asset (play-services-wearable is not served by any
// registry): the called members only. Bytes carried by a data item; DataApi.getFdForAsset reads
// them back.
package com.google.android.gms.wearable;

import java.util.Arrays;

public final class Asset {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        return new Asset(assetData.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asset && Arrays.equals(data, ((Asset) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
