/*
 * Bold 14sp Button with no padding that draws its own rounded, bordered background. It reports its
 * measured width in dp to a SizeListener, which ButtonPresenter uses to choose the label.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.Dimensions;

public class ButtonView extends Button {
    public interface SizeListener {
        void onWidthChanged(int widthInDP);
    }

    private SizeListener listener;

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }


    public ButtonView(Context context) {
        super(context);
        init();
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPadding(0, 0, 0, 0);
        setTypeface(null, Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public void styleButton(int backgroundColor, int borderColor, int textColor, int cornerRadii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // The corner radius arrives in dp and is converted to pixels; the border is always a 1dp
        // stroke in the given color.
        background.setCornerRadius(DisplaySettings.getInstance().dpToPx(cornerRadii));
        background.setStroke(DisplaySettings.getInstance().dpToPx(1), borderColor);
        Dimensions.applyBackground(this, background);
        setTextColor(textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (listener != null) {
            // The variable holds the spec's size in pixels. That size is converted to dp and sent
            // on every measure pass, even when it is unchanged, so the listener has to ignore
            // repeated values.
            int widthMode = MeasureSpec.getSize(widthMeasureSpec);
            int width = DisplaySettings.getInstance().pxToDp(widthMode);
            listener.onWidthChanged(width);
        }
    }
}
