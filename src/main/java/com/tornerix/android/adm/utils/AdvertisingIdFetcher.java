/*
 * Background task that asks Google Play services for the advertising ID and stores it in its
 * DeviceIdentifier owner.
 */
package com.tornerix.android.adm.utils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdvertisingIdFetcher implements Runnable {

    final DeviceIdentifier owner;

    AdvertisingIdFetcher(DeviceIdentifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // This call blocks and throws IllegalStateException on the main thread, so it runs on
            // its own thread; on any caught failure advertisingId keeps its earlier value and
            // getDeviceId keeps using ANDROID_ID.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(owner.context);
            owner.advertisingId = info.getId();

            LogUtils.i(String.format("Krux Android Adcertising ID: %s", owner.advertisingId));

        }
        catch (IllegalStateException e) {
            LogUtils.e(e.getMessage());
        }
        catch (GooglePlayServicesRepairableException e) {
            LogUtils.e(e.getMessage());
        }
        catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
        catch (GooglePlayServicesNotAvailableException e) {
            LogUtils.e(e.getMessage());
        }
    }

}
