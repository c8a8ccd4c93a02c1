/*
 * Gathers device details for ad requests and records the outcome of each creative download in the
 * ad store. The static helpers read network type, an MD5 hex digest, the default display, a device
 * ID and the last known coarse location, falling back to a default for the exceptions they catch.
 * The instance callbacks write a downloaded or failed ad to the AdDataStore and set adReady once a
 * record is stored; notifyAdReady has to follow onAdDownloaded, since it posts message 1 to the
 * manager's handler only when that flag is set.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class AdDownloadHandler {
    private AdManager manager;
    private AdDataStore cache;
    private boolean adReady;

    AdDownloadHandler(AdDataStore cache) {
        adReady = false;
        this.cache = cache;
        this.manager = AdManager.getInstance();
    }

    AdDownloadHandler() {}

    public static int getNetworkType(Context c) {
        // 1 is returned when there is no active network, for any other connection type, or on a
        // SecurityException.
        int netType = 1;

        try {
            ConnectivityManager cMgr = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cMgr.getActiveNetworkInfo();

            if (ni != null) {
                switch (ni.getType()) {
                    case 1:
                        netType = 3; // WiFi
                        break;
                    case 0:
                        netType = 2; // Mobile
                        break;
                    default:
                        netType = 1;
                        break;
                }
            }
        } catch (SecurityException e) {
            ThriftAdSource.logError("SecurityException caught getting network state. " + e.toString());
        }

        return netType;
    }

    public static String md5Hash(String input) {
        String result = null;

        try {
            MessageDigest algo = MessageDigest.getInstance("MD5");
            byte[] hash = algo.digest(input.getBytes());
            // Signum 1 makes the digest positive and toString(16) drops leading zeros, so the loop
            // pads back to 32 hex digits; a digest starting with byte 0x0a yields 31 digits and
            // gets one '0' prepended. Returns null if MD5 is unavailable.
            BigInteger temp = new BigInteger(1, hash);
            result = temp.toString(16);

            while (result.length() < 32) {
                result = "0" + result;
            }
        } catch (NoSuchAlgorithmException e) {
            ThriftAdSource.logError("Error while hashing string..." + e.toString());
        }

        return result;
    }

    public static Display getDisplay(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static String getDeviceId(Context c) {
        AdManager manager = AdManager.getInstance();
        String hwid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to AdManager's application ID when the setting has no ANDROID_ID.
        return (hwid != null) ? hwid : manager.getApplicationId();
    }

    public static double[] getLocation(Context context) {
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setAltitudeRequired(false);
        locationCriteria.setBearingRequired(false);
        locationCriteria.setCostAllowed(false);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        locationCriteria.setSpeedRequired(false);

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Picks the best enabled provider for coarse, low-power, no-cost fixes; with none enabled
        // it uses the network provider anyway.
        String provider = lm.getBestProvider(locationCriteria, true);

        if (provider == null)
            provider = LocationManager.NETWORK_PROVIDER;

        Location loc = null;

        try {
            loc = lm.getLastKnownLocation(provider);
        } catch (Exception e) {
            ThriftAdSource.logError("Exception getting device location: " + e.toString());
        }

        // Only the last cached fix is read, never a new one; the result is {latitude, longitude},
        // or {0.0, 0.0} when there is no fix or reading it threw.
        double latLon[] = new double[2];

        if (loc != null) {
            latLon[0] = loc.getLatitude();
            latLon[1] = loc.getLongitude();
        } else {
            latLon[0] = 0.0;
            latLon[1] = 0.0;
        }

        return latLon;
    }

    public void notifyAdReady() {
        if (adReady)
            Message.obtain(manager.msgHandler, 1, "").sendToTarget();
    }

    public void onAdDownloaded(AdCreative ad) {
        boolean success = ad.unpack(manager.getCurrentActivity());
        ThriftAdSource.logVerbose("New CachedAd Downloaded: " + ad.adID);

        // A failed unpack still stores the ad, but with creativeDownloaded 0, so the list queries
        // skip it.
        if (!success) {
            ThriftAdSource.logVerbose("Unpacking creative failed: " + ad.adID);
            ad.creativeDownloaded = 0;
        }

        long row = cache.insertAd(ad);

        // -1 means no row was added because the ad already exists, so the record is overwritten
        // with saveAd; adReady is set only when one of the two writes succeeds.
        if (row != -1) {
            adReady = true;
        } else {
            ThriftAdSource.logVerbose("Ad exists... updating instead...");

            if (cache.saveAd(ad))
                adReady = true;
        }
    }

    public void onNoAdsAvailable() {
        ThriftAdSource.logVerbose("No ads available for this application...");
        Message.obtain(manager.msgHandler, 2).sendToTarget();
    }

    public void onAdDownloadFailed(AdCreative ad) {
        ThriftAdSource.logVerbose("Creative bundle failed to download for: " + ad.adID);

        // The record is kept whether or not its bundle arrived: an existing row is updated,
        // otherwise a new one is inserted.
        if (cache.containsAd(ad))
            cache.saveAd(ad);
        else
            cache.insertAd(ad);
    }
}
