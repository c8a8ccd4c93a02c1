/*
 * Draws a filled ribbon shape. A band covers the drawable's bounds, and its right end has a
 * V-shaped notch. Both right corners extend a fixed 15-dp length (converted by
 * DisplaySettings.dpToPx) past the right edge, and the notch meets that edge at mid-height. The
 * single Paint is reused on every draw, and setColor, setAlpha and setColorFilter change it.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.lanvalor.sdk.DisplaySettings;

public class RibbonDrawable extends Drawable {

    private Paint paint = new Paint();

    public RibbonDrawable() {
        // FILL_AND_STROKE with a 3-pixel stroke widens the shape by half the stroke width on every
        // side. Anti-aliasing smooths the slanted notch edges.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        int RIBBON_POINT_LENGTH = DisplaySettings.getInstance().dpToPx(15);
        // Coordinates are measured from 0,0, not from getBounds().left and top. For bounds 100 by
        // 40 and point length L, the path runs (0,0), (100+L,0), (100,20), (100+L,40), (0,40).
        Point point1 = new Point(0,0);
        Point point2 = new Point(getBounds().width() + RIBBON_POINT_LENGTH, 0);
        Point point3 = new Point(getBounds().width(), getBounds().height()/2);
        Point point4 = new Point(getBounds().width() + RIBBON_POINT_LENGTH, getBounds().height());
        Point point5 = new Point(0, getBounds().height());

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // The path has no moveTo, so it starts at the origin, which is point1.
        path.lineTo(point2.x, point2.y);
        path.lineTo(point3.x, point3.y);
        path.lineTo(point4.x, point4.y);
        path.lineTo(point5.x, point5.y);
        path.lineTo(point1.x, point1.y);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the paint color is.
        return PixelFormat.TRANSLUCENT;
    }
}
