// Stand-in for the comScore analytics SDK's comScore class (not served by any registry): the called
// members only. It keeps the context, customer id and publisher secret it is given and whether
// measuring has started and the app is in the foreground; nothing is sent anywhere.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {
    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static boolean started;
    private static int foregroundCount;

    private comScore() {}

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void start() {
        started = true;
    }

    public static void onEnterForeground() {
        foregroundCount++;
    }

    public static void onExitForeground() {
        foregroundCount--;
    }
}
