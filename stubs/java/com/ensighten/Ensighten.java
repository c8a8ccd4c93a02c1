// Stand-in for the Ensighten analytics instrumentation SDK (not served by any registry): the
// called members only. Instrumented code hands it events and views; nothing is sent anywhere.
package com.ensighten;

import android.app.Activity;
import android.view.View;

public final class Ensighten {
    private Ensighten() {}

    public static void bootstrap(Activity activity, String clientId, String appId, boolean useDefaults) {}

    public static void evaluateEvent(Object target, String method, Object[] args) {}

    public static void evaluateEvent(Object target, String className, String method, Object[] args) {}

    public static void processView(Object target, String method) {}

    public static void getViewReturnValue(View view, int position) {}
}
