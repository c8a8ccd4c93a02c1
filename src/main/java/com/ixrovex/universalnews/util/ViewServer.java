package com.ixrovex.universalnews.util;

import android.app.Activity;
import android.content.Context;

/**
 * The view-hierarchy debug server that MainActivity registers its window with. The app is not a
 * debuggable build, so the server it hands out is the quiet one: it takes the window and serves
 * nothing.
 */
public class ViewServer {

    private static ViewServer sServer;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
    }
}
