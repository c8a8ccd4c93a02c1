package com.lanvalor.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The style helpers the container and image button presenters use; the same as Dimensions.
 */
public class ViewStyleUtils {

    public static int getDefaultElevation() {
        return Dimensions.getDefaultElevation();
    }

    public static void setBackground(View view, Drawable background) {
        Dimensions.applyBackground(view, background);
    }
}
