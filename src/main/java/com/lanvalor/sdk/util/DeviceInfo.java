package com.lanvalor.sdk.util;

/**
 * What a placement request tells the ad server about the device and the app. DeviceInfoCollector
 * fills it and RequestData sends it. A string nobody could find stays "unknown" and a missing
 * location stays -1337.7, the values RequestData leaves out.
 */
public class DeviceInfo {
    public String systemVersion = "unknown";
    public int systemApiLevel;
    public String model = "unknown";
    public String bundleId = "unknown";
    public String bundleVersion = "unknown";
    public String bundleShortVersion = "unknown";
    public String vendorId = "unknown";
    public String signature = "unknown";
    public String advertisingId = "unknown";
    public boolean advertisingIdEnabled;
    public double latitude = -1337.7;
    public double longitude = -1337.7;
    public String locale = "unknown";
    public String language = "unknown";

    public DeviceInfo() {
    }

    public DeviceInfo(DeviceInfo other) {
        systemVersion = other.systemVersion;
        systemApiLevel = other.systemApiLevel;
        model = other.model;
        bundleId = other.bundleId;
        bundleVersion = other.bundleVersion;
        bundleShortVersion = other.bundleShortVersion;
        vendorId = other.vendorId;
        signature = other.signature;
        advertisingId = other.advertisingId;
        advertisingIdEnabled = other.advertisingIdEnabled;
        latitude = other.latitude;
        longitude = other.longitude;
        locale = other.locale;
        language = other.language;
    }
}
