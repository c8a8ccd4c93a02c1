/*
 * Supplies a device id, starting a background fetch of the advertising ID when constructed and
 * returning ANDROID_ID until that fetch has stored a value.
 */
package com.tornerix.android.adm.utils;

import android.content.Context;
import android.provider.Settings;

/**
 *
 * Provides the device identifier, preferring the advertising ID over ANDROID_ID.
 */
public class DeviceIdentifier {

    Context context;
    /**
     * volatile so the fetch thread's write is seen by getDeviceId callers on other threads.
     */
    volatile String advertisingId;

    public DeviceIdentifier(Context context) {
        this.context = context;

        Thread thread = new Thread(new AdvertisingIdFetcher(this));

        thread.start();
    }

    public String getDeviceId() {

        String deviceId = null;

        // Checked on every call, so results can change from ANDROID_ID to the advertising ID once
        // the fetch ends.
        if (advertisingId != null) {
            deviceId = advertisingId;
        } else {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }
}
