// Stand-in for play-services-wearable's WearableListenerService (play-services-wearable is not
// served by any registry): the called members only. A service of this app declared with the
// intent action "com.google.android.gms.wearable.BIND_LISTENER" hears every change of the
// in-process data layer, which creates it when the first change comes; as with the real service,
// the callbacks run on a thread of the service's own.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    private Handler callbackHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("WearableListenerService");
        thread.start();
        callbackHandler = new Handler(thread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {}

    public void onMessageReceived(MessageEvent messageEvent) {}

    /** The data layer starts the service in this process, as the system would. */
    void createInProcess(Context application) {
        attachBaseContext(application);
        onCreate();
    }

    void dispatchDataChanged(final DataEventBuffer dataEvents) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                onDataChanged(dataEvents);
            }
        });
    }
}
