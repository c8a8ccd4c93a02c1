package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The template engine's image view, the "image" view type. The scroll-tracking image views extend
 * it, and the carousel and mainstage card layouts use it by name.
 */
public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
