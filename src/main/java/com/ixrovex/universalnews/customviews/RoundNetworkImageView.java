/*
 * Clips drawing to a circle centred in the view, using the smaller side as the diameter. The path
 * is rebuilt in every onDraw, so it follows size changes. The canvas is saved before clipping and
 * restored after the image draws, so the clip ends with this view.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.tribune.NetworkImageView;

/**
 * A network image drawn inside a circle (a restaurant's photo in the guide).
 */
public class RoundNetworkImageView extends NetworkImageView {

    private final Path mClip = new Path();

    public RoundNetworkImageView(Context context) {
        super(context);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // For a 120x80 view the circle has radius 40, centred at (60, 40).
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
