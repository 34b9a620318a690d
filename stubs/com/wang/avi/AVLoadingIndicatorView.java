// Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView): a busy indicator view
// for layouts, drawn as a plain open ring; show/smoothToShow make it visible, hide makes it gone.
// The library's indicator attributes are not declared.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Visible at once, whereas the library waits a short delay before showing and keeps the view
     * up a minimum time before hiding.
     */
    public void show() {
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void smoothToShow() {
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(300);
    }

    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 8f;
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + stroke / 2f;
        float top = getPaddingTop() + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        // A still three-quarter ring starting at the top; nothing rotates, unlike the library's
        // animated indicators.
        canvas.drawArc(mOval, -90f, 270f, false, mPaint);
    }
}
