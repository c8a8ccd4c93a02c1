package com.lanvalor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Hashed device identifiers sent with every placement request ("dh" and "fh"): a SHA-1 of the
 * ANDROID_ID and of the build fingerprint. "none" when a value is missing, which RequestData
 * leaves out.
 */
public class DeviceIdentifiers {
    public static String deviceHash = "none";
    public static String fingerprintHash = "none";

    public static void init(Context context) {
        deviceHash = sha1(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        fingerprintHash = sha1(Build.FINGERPRINT);
    }

    private static String sha1(String value) {
        if (value == null || value.isEmpty()) {
            return "none";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            YMLogger.e("DeviceIdentifiers", "Unable to hash device identifier", e);
            return "none";
        }
    }
}
