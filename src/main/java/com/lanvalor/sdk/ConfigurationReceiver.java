package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>BroadcastReceiver</code> for configuration changes such as device orientation
 * or display size. When such an event occurs the registered listeners are notified.
 */
public class ConfigurationReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance notifies the same listeners, including those registered
     * before any receiver exists.
     */
    private static List<DisplayChangeListener> listeners = new ArrayList<DisplayChangeListener>();

    /**
     * Register a call back listener that will be notified in
     * case the display configuration changes.
     *
     * @param listener The DisplayChangeListener that should be notified
     */
    public static synchronized void register(DisplayChangeListener listener) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        YMLogger.i("SystemReceiver", "Configuration Changed Intent Received");
        // Only configuration changes notify listeners. An intent with a null action throws
        // NullPointerException here.
        if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        List<DisplayChangeListener> snapshot;
        synchronized (ConfigurationReceiver.class) {
            snapshot = new ArrayList<DisplayChangeListener>(listeners);
        }
        for (DisplayChangeListener l : snapshot) {
            l.onDisplayChanged();
        }
    }
}
