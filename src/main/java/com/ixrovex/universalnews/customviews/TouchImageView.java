/*
 * Tracks its own zoom factor in mScale alongside a Matrix. The pinch and double-tap gestures both
 * go through zoomBy, which clamps the scale to between 1 and 4, switches to the MATRIX scale type
 * on the first zoom and returns to the resting scale type at 1x. Drags move the matrix only while
 * zoomed. onTouchEvent feeds every event to both detectors.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.tribune.NetworkImageView;

/**
 * A gallery photo that can be zoomed: pinch to zoom (1x to 4x), drag to move the zoomed photo,
 * double tap to zoom in 2x or back out. Unzoomed it shows the photo in its scale type.
 */
public class TouchImageView extends NetworkImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    /**
     * The scale type to restore at 1x; setScaleType keeps it updated with every type other than
     * MATRIX.
     */
    private ScaleType mRestingScaleType = ScaleType.CENTER_INSIDE;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, the factor 1/mScale brings the scale to exactly 1, which resets the
                // view; when unzoomed, the factor doubles the scale from 1 to 2.
                zoomBy(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(mMatrix);
                }
                // While unzoomed, scrolls are reported as not handled.
                return mScale > 1f;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // MATRIX is never stored here, so returning to 1x always restores a real resting type.
        if (scaleType != ScaleType.MATRIX) {
            mRestingScaleType = scaleType;
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // At 3x, a pinch factor of 2 gives 6, clamped to 4; at 1.2x, a factor of 0.5 gives 0.6,
        // clamped to 1, which resets the view.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        if (newScale == 1f) {
            mScale = 1f;
            mMatrix.reset();
            setScaleType(mRestingScaleType);
            return;
        }
        // The first zoom starts from the matrix the resting scale type produced, so the photo does
        // not jump; calling super keeps MATRIX out of mRestingScaleType.
        if (getScaleType() != ScaleType.MATRIX) {
            mMatrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        // Scales by the ratio of new to old scale around the focus point, so zooming from 2x to 4x
        // posts a scale of 2.
        mMatrix.postScale(newScale / mScale, newScale / mScale, focusX, focusY);
        mScale = newScale;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Zoomed, the photo keeps the drag from the gallery pager.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        // Always consumes the event so both detectors receive the whole gesture from its first
        // touch.
        return true;
    }
}
