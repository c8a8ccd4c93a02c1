/*
 * Scroll-tracking image view that BlurredBackgroundWindow requires for showing its crops.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;

public class WindowView extends ScrollTrackingImageView {

    public WindowView(Context context) {
        super(context);
    }
}
