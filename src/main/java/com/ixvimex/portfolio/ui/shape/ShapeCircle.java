/*
 * Draws a circle centered in the shape's bounds in one color, either filled or as an outline whose
 * stroke width is one dp converted to pixels when the shape is built.
 */
package com.ixvimex.portfolio.ui.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

import com.ixvimex.portfolio.utils.ScreenUtil;

public final class ShapeCircle extends Shape {
    private int mColor = 0;
    private boolean mFill = true;
    private float mStrokeWidth = ScreenUtil.dp2px(1);

    public ShapeCircle(int color) {
        super();
        mColor = color;
    }

    public ShapeCircle setFill(boolean fill) {
        mFill = fill;
        return this;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float width = getWidth();
        float height = getHeight();
        // The shorter side sets the radius so the circle fits; bounds of 100x60 give radius 30
        // centered at (50, 30).
        float radius = Math.min(width, height) / 2;
        float cx = width / 2;
        float cy = height / 2;
        if (mFill) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(mStrokeWidth);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            // A stroke straddles its path, so pulling the radius in by half the width keeps the
            // outline inside the bounds; a 3 px stroke turns radius 30 into 28.5.
            radius -= mStrokeWidth / 2;
        }
        paint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
