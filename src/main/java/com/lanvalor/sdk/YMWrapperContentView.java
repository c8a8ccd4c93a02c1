/*
 * Image button that shows a wrapper ad bitmap with no background or padding, and fades in step
 * with its container's height.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class YMWrapperContentView extends ImageButton {
    private Bitmap originalBitmap;

    public YMWrapperContentView(Context context) {
        super(context);
    }

    public YMWrapperContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YMWrapperContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        this.setImageBitmap(this.originalBitmap);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setPadding(0,0,0,0);
    }

    public void updateAlphaForHeight(int currentHeight, int maxHeight) {
        if(this.originalBitmap == null || currentHeight <= 0) {
            return;
        }

        // Alpha is the visible fraction of the full height, e.g. 90 of 180 gives 0.5. Alpha is
        // left unchanged before a bitmap is set or when the height is zero or less.
        float proportionVisible = (float) currentHeight / (float) maxHeight;
        this.setAlpha(proportionVisible);
    }
}
