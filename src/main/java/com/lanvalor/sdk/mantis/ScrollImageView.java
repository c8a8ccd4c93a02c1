/*
 * Provides a ScrollTrackingImageView built from a Context alone, adding no behavior.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;

public class ScrollImageView extends ScrollTrackingImageView {
    public ScrollImageView(Context context) {
        super(context);
    }
}
