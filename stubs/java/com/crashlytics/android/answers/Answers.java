// Stand-in for the Crashlytics Answers kit (not served by any registry): the called members only. It
// keeps the events it is given, in order; nothing is sent anywhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit {
    private static Answers unstarted;
    private final List<AnswersEvent<?>> events = new ArrayList<>();

    /** The kit given to Fabric.with, or (before that) one that keeps the events until then. */
    public static synchronized Answers getInstance() {
        Answers started = Fabric.getKit(Answers.class);
        if (started != null) {
            return started;
        }
        if (unstarted == null) {
            unstarted = new Answers();
        }
        return unstarted;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }

    public void logContentView(ContentViewEvent event) {
        events.add(event);
    }

    public void logLogin(LoginEvent event) {
        events.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        events.add(event);
    }
}
