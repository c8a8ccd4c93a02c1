package com.lanvalor.sdk.util;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

/**
 * Sizes and backgrounds shared by the SDK's views: the elevation its cards and buttons cast, dp
 * to pixels, and setting a background drawable.
 */
public class Dimensions {

    /** The elevation of buttons and ad backgrounds, 2dp in pixels. */
    public static int getDefaultElevation() {
        return dpToPx(2);
    }

    public static int getElevation() {
        return getDefaultElevation();
    }

    public static int dpToPx(int dp) {
        return DisplaySettings.getInstance().dpToPx(dp);
    }

    public static void applyBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static void setBackground(View view, Drawable background) {
        applyBackground(view, background);
    }
}
