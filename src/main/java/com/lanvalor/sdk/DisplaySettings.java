/*
 * Caches screen height, width, density and orientation from the application context's resources in
 * volatile fields, so getters on any thread see the latest write. The lazily created singleton
 * reads the metrics once when it is built and then subscribes to ConfigurationReceiver, whose
 * onDisplayChanged callback reads them again.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.YMLogger;

/**
 * Stores device specific display information that can be used to measure
 * certain events. The singleton registers itself as a listener for
 * configuration changes so it can keep the data updated.
 */
public class DisplaySettings implements DisplayChangeListener {
    private volatile int height;
    private volatile int width;
    private volatile int orientation;
    private volatile float density;
    public static DisplaySettings instance;

    public static synchronized DisplaySettings getInstance() {
        if (instance == null) {
            instance = new DisplaySettings();
        }
        return instance;
    }

    private void register() {
        updateMetrics();
        ConfigurationReceiver.register(this);
    }

    private DisplaySettings() {
        register();
    }


    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, returned as 28.
     */
    public int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Truncates instead of rounding: 28 px at density 2.75 gives 10.18, returned as 10.
     */
    public int pxToDp(int px) {
        return (int) (px / density);
    }

    @Override
    public void onDisplayChanged() {
        updateMetrics();
    }

    private void updateMetrics() {
        Context ctx = YMSdk.getAppContext();
        // Without a usable context the previous values are kept, and those are all 0 before the
        // first successful read.
        if (ctx == null || ctx instanceof NullContext) {
            YMLogger.w("DisplaySettings", "SDK initialized with null context");
        } else {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            height = metrics.heightPixels;
            width = metrics.widthPixels;
            density = metrics.density;
            orientation = ctx.getResources().getConfiguration().orientation;
        }
    }
}
