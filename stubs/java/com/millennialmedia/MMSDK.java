// Stand-in for the Millennial Media ad SDK's MMSDK (not served by any registry): the called member
// only. It keeps the application it is started with; it fetches no ads.
package com.millennialmedia;

import android.app.Application;

public final class MMSDK {
    private static Application application;

    private MMSDK() {}

    public static void initialize(Application app) throws MMException {
        application = app;
    }
}
