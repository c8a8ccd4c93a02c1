/*
 * A RelativeLayout root for a template that lets children draw outside its bounds and padding. On
 * every measure pass it converts the size its parent offered from pixels to dp and reports it to
 * an optional SizeListener.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.DisplaySettings;

public class TemplateView extends RelativeLayout {
    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    SizeListener listener;

    public TemplateView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring first keeps normal layout behaviour; the listener then gets sizes taken from
        // the incoming specs, which are the parent's constraints rather than the final measured
        // dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no listener there is no callback, and a listener set later only hears from the next
        // measure pass.
        if (listener != null) {
            int widthInPx = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightInPx = View.MeasureSpec.getSize(heightMeasureSpec);

            int widthInDP = DisplaySettings.getInstance().pxToDp(widthInPx);
            int heightInDP = DisplaySettings.getInstance().pxToDp(heightInPx);

            listener.onSizeChanged(widthInDP, heightInDP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
