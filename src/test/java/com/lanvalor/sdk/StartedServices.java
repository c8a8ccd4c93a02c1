package com.lanvalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Plays the system's part under Robolectric, where startService only records the intent: runs
 * each IntentService the app started, in the order it was started, and lets the main looper
 * deliver what it posted (local broadcasts, layout) in between, until no started service is left.
 * The tests and the start runner use it.
 */
public final class StartedServices {

    private StartedServices() {
    }

    public static void run(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // another package's service asked for by action (the app's start-up asks Play services)
            }
            Class<? extends IntentService> service =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
