/*
 * Gathers facts about the device and the host app into one shared DeviceInfo record and hands out
 * new DeviceInfo objects built from it. A single collector is created lazily under a lock, and
 * init must run before getDeviceInfo returns anything filled in. Collection reads the OS build,
 * the app's package info and first signature, a location, the default locale and the Google Play
 * advertising id, in that order. Each lookup that fails is logged and skipped, so collection
 * itself never throws from those lookups.
 */
package com.lanvalor.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanvalor.sdk.util.DeviceInfo;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Collects device information
 */
public class DeviceInfoCollector {

    private static DeviceInfoCollector instance;
    private static final Object lock = new Object();
    private DeviceInfo deviceInfo;


    private DeviceInfoCollector() {
        this.deviceInfo = new DeviceInfo();
    }

    /**
     * Creation and return both happen inside the lock, so concurrent first calls still share one
     * instance.
     */
    public static DeviceInfoCollector getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceInfoCollector();
                return instance;
            } else {
                return instance;
            }
        }
    }

    /**
     * Each call returns a new DeviceInfo built from the stored one, so callers never hold the
     * collector's own object.
     */
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(deviceInfo);
    }

    /**
     * Initializes the device info collector
     */
    public void init(Context context) {
        // Calling init again reuses the same record, so fields that are set only conditionally
        // (vendorId, signature, a non-empty advertising id) keep values from an earlier call when
        // the new lookup yields nothing.
        collectDeviceInfo(context);
    }

    /**
     * Collects all Device info
     */
    private void collectDeviceInfo(Context context) {
        deviceInfo.systemVersion = Build.VERSION.RELEASE;
        deviceInfo.systemApiLevel = Build.VERSION.SDK_INT;

        deviceInfo.model = getDeviceModel();
        deviceInfo.bundleId = context.getPackageName();


        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES is requested so that signatures is filled in; if the lookup fails,
            // packageInfo stays null and version, vendor id and signature are all left untouched.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            YMLogger.e("ymsdk", "failed to obtain app version number");
        }
        if (packageInfo != null) {

            if (packageInfo.versionName != null) {
                deviceInfo.bundleVersion = packageInfo.versionName;

            } else {
                // A null versionName is stored as an empty string, so bundleVersion is never null
                // after a successful lookup.
                deviceInfo.bundleVersion = "";
            }

            String sharedVendorId = packageInfo.sharedUserId;
            if (sharedVendorId != null) {
                deviceInfo.vendorId = sharedVendorId;
            }

            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                // Only the first signature is used, in its hex character form.
                Signature sig = packageInfo.signatures[0];
                String signatureString = sig.toCharsString();
                if (signatureString != null) {
                    deviceInfo.signature = signatureString;
                }
            }
        }

        Location location = findLocation(context);
        if (location != null) {
            deviceInfo.latitude = location.getLatitude();
            deviceInfo.longitude = location.getLongitude();
        } else {
            // Without a location, both coordinates get the fixed value -1337.7 instead of keeping
            // earlier ones.
            deviceInfo.latitude = -1337.7;
            deviceInfo.longitude = -1337.7;
        }


        Locale locale = Locale.getDefault();
        if (locale != null) {
            // For a default locale of English in the United States, locale becomes "en_US" and
            // language becomes "en".
            deviceInfo.locale = locale.toString();
            deviceInfo.language = locale.getLanguage();
        }


        boolean idfaAllowed = false;
        AdvertisingIdClient.Info adInfo  = null;
        try{
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            YMLogger.i("ymsdk", "Obtained IDFA info from Google play services.");
        }catch (IOException ex){
            YMLogger.e("ymsdk", "Failed to connect to Google play services client version too old.");
        } catch (GooglePlayServicesNotAvailableException e) {
            YMLogger.e("ymsdk", "Google play services module is not available.");
        } catch (GooglePlayServicesRepairableException e) {
            YMLogger.e("ymsdk", "Google play services module is not enabled.");
        } catch (Exception e){
            // Every failure path leaves adInfo null, which the check below turns into
            // advertisingIdEnabled = false.
            YMLogger.e("ymsdk", "Error retrieving AdInfoData", e);
        }

        if(adInfo == null){
            idfaAllowed = false;
        }else {
            // The ad id is kept only when the user has not limited ad tracking and the id is
            // non-empty; otherwise advertisingIdEnabled ends up false.
            if (!adInfo.isLimitAdTrackingEnabled()) {
                // When tracking is not limited, advertisingIdEnabled is true even if the returned
                // id is null or empty, in which case any earlier advertisingId is kept.
                idfaAllowed = true;
                String googleAdId = adInfo.getId();
                if (googleAdId != null && googleAdId.length() > 0) {
                    deviceInfo.advertisingId = adInfo.getId();
                }
            } else {
                deviceInfo.advertisingId = null;
            }
        }
         deviceInfo.advertisingIdEnabled = idfaAllowed;
    }

    /**
     * Find location if possible
     * @return location
     */
    private Location findLocation(Context context) {
        // When YMSdk reports location permission as enabled, the last known fix is read from the
        // device; otherwise the location held by YMSdk is returned as is.
        if (context == null) {
            return null;
        } else {
            if (YMSdk.isLocationPermissionEnabled()) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String locationProvider = null;
                // Only enabled providers are listed and the first one is taken; for ["gps",
                // "network"] it is "gps". Its last known location may itself be null.
                List<String> providers = lm.getProviders(true);
                if (providers.size() > 0) {
                    locationProvider = providers.get(0);
                }

                if (locationProvider != null) {
                    try {
                        boolean hasCoarseAccess = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                        boolean hasFineAccess = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                        // With neither permission granted, control falls through to the final
                        // return null.
                        if (hasCoarseAccess || hasFineAccess) {
                            return lm.getLastKnownLocation(locationProvider);
                        }

                    } catch (Exception e) {
                        YMLogger.w("ymsdk", "Location permission issue. Please check if you have ACCESS_COARSE_LOCATION in your manifest");
                        return null;
                    }
                }

            } else {
                return YMSdk.getLocation();
            }

            return null;
        }
    }

    /**
     * Gets the device model
     *
     * @return device model
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: manufacturer "Google" with model "Pixel 5" gives "Google
        // Pixel 5", "Samsung" with "Samsung X" stays "Samsung X", and "samsung" with "SM-G991B"
        // gives "samsung SM-G991B".
        if (model == null || !model.startsWith(manufacturer)) {
            if (manufacturer != null && model != null) {
                model = manufacturer + " " + model;
            } else {
                model = "unknown_model";
            }
        }
        return model;
    }
}
