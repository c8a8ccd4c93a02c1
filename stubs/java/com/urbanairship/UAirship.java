// Stand-in for the Urban Airship SDK's UAirship (the SDK is not served by any registry): the
// called members only. takeOff makes the airship of the application at once and hands it to the
// callback; shared() is that airship.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship sharedAirship;

    private final PushManager pushManager;

    private UAirship(Application application) {
        pushManager = new PushManager(application);
    }

    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        UAirship airship = new UAirship(application);
        synchronized (UAirship.class) {
            sharedAirship = airship;
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }
}
