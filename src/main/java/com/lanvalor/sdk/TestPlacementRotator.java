/*
 * Hands out test placement ids in a fixed rotation of fourteen, with a separate position kept for
 * each real placement id, and records which device ids count as test devices. isTestDevice
 * compares the device's ANDROID_ID, read through the app context held by YMSdk, against the
 * registered ids.
 */
package com.lanvalor.sdk;

import android.provider.Settings;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Returns rotating test placement Ids for test ads
 */
public class TestPlacementRotator {

    // Keeps track of which test placementId has been loaded
    private static volatile HashMap<String, Integer> placementCounts = new HashMap<String, Integer>();
    // Keeps track of devices that have been listed as test devices
    private static volatile HashSet<String> testDeviceIds = new HashSet<String>();


    /**
     * Get test placement ID
     */
    public static String nextTestPlacementId(String placementId) {
        String testPlacementId = "";
        // The stored count is always between 0 and 14, so this value is always between 0 and 13.
        int count = getPlacementCount(placementId) % 14;
        switch (count) {
            case 0:
                testPlacementId = "TEST_PLACEMENT_ID_0";
                break;
            case 1:
                testPlacementId = "TEST_PLACEMENT_ID_1";
                break;
            case 2:
                testPlacementId = "TEST_PLACEMENT_ID_2";
                break;
            case 3:
                testPlacementId = "TEST_PLACEMENT_ID_3";
                break;
            case 4:
                testPlacementId = "TEST_PLACEMENT_ID_4";
                break;
            case 5:
                testPlacementId = "TEST_PLACEMENT_ID_5";
                break;
            case 6:
                testPlacementId = "TEST_PLACEMENT_ID_6";
                break;
            case 7:
                testPlacementId = "TEST_PLACEMENT_ID_7";
                break;
            case 8:
                testPlacementId = "TEST_PLACEMENT_ID_8";
                break;
            case 9:
                testPlacementId = "TEST_PLACEMENT_ID_9";
                break;
            case 10:
                testPlacementId = "TEST_PLACEMENT_ID_10";
                break;
            case 11:
                testPlacementId = "TEST_PLACEMENT_ID_11";
                break;
            case 12:
                testPlacementId = "TEST_PLACEMENT_ID_12";
                break;
            case 13:
                testPlacementId = "TEST_PLACEMENT_ID_13";
                break;
            default:
                YMLogger.w("YMDebug", "Unable to get next debug placement Id, This should never occur");
                break;
        }
        // The rotation for one placement id runs: call 1 sees 0 and returns TEST_PLACEMENT_ID_0
        // and stores 1; call 14 sees 13 and stores 14; call 15 sees 14 % 14 = 0 and starts again
        // at TEST_PLACEMENT_ID_0.
        placementCounts.put(placementId, count + 1);
        return testPlacementId;
    }

    /**
     * get placement count
     */
    private static int getPlacementCount(String placementId) {
        if (!placementCounts.containsKey(placementId)) {
            // A placement id not yet seen starts at position 0.
            placementCounts.put(placementId, 0);
        }

        return placementCounts.get(placementId);
    }


    /**
     * add test device
     */
    public static void addTestDevice(String deviceId) {
        // Adding the same id twice has no effect, since the set keeps one copy.
        testDeviceIds.add(deviceId);
    }


    /**
     * is test device
     */
    public static boolean isTestDevice() {
        final String androidId = Settings.Secure.getString(YMSdk.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A registered id matches only if it equals the ANDROID_ID string exactly.
        return testDeviceIds.contains(androidId);
    }

}
