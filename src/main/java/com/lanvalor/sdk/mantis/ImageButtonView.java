/*
 * ImageButton that stretches its image to fill the button in both directions. When given a null
 * bitmap it keeps its current image and logs a warning instead.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanvalor.sdk.util.YMLogger;

public class ImageButtonView extends ImageButton {

    public ImageButtonView(Context context) {
        super(context);
        init();
    }

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_XY);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            YMLogger.w("ImageButtonView", "");
        }
    }
}
