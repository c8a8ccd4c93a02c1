/*
 * Black LinearLayout used as a dimming overlay that can swallow touches. The alpha value is only
 * stored and returned here; this class does not apply it to the view.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BrightnessMask extends LinearLayout {
    private float brightnessAlpha;
    private boolean interceptTouchEvents;

    public BrightnessMask(Context context) {
        super(context);
        init();
    }

    public BrightnessMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        brightnessAlpha = 0.5f;
        interceptTouchEvents = false;
    }

    public void setBrightnessAlpha(float alpha) {
        brightnessAlpha = alpha;
    }

    public float getBrightnessAlpha() {
        return brightnessAlpha;
    }

    public void setInterceptTouchEvents(boolean interceptTouchEvents) {
        this.interceptTouchEvents = interceptTouchEvents;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While interception is on, every touch that reaches the mask is reported as handled, so
        // it does not pass back to the views behind it; otherwise LinearLayout decides.
        return interceptTouchEvents || super.onTouchEvent(event);
    }
}
