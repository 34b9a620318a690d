/*
 * Keeps one child TextView on a single line by shrinking its font. addView records the child's
 * starting text size. After each layout, if the text wraps, onLayout lowers the size one step at a
 * time until an estimated width fits the frame or the minimum is reached. setText restores the
 * recorded size, so new text starts full size and is shrunk again on the next layout.
 */
package com.ixvimex.portfolio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;
import com.ixvimex.portfolio.utils.ScreenUtil;

public final class SingleLineTextFrame extends FrameLayout {
    /**
     * Text size in pixels of the child when it was added; setText restores it.
     */
    private float mFontSize;
    private float mFontSizeMin;
    private float mFontSizeStep;

    public SingleLineTextFrame(Context context) {
        this(context, null);
    }

    public SingleLineTextFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineTextFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleLineTextFrame);
        int minSize = a.getDimensionPixelSize(R.styleable.SingleLineTextFrame_minTextSize, 0);
        int step = a.getDimensionPixelSize(R.styleable.SingleLineTextFrame_textSizeStep, 0);
        a.recycle();

        // Attributes that are missing or not positive fall back to ScreenUtil.sp2px(10) for the
        // minimum and ScreenUtil.sp2px(0.5f) for the step.
        mFontSizeMin = minSize > 0 ? minSize : ScreenUtil.sp2px(10);
        mFontSizeStep = step > 0 ? step : ScreenUtil.sp2px(0.5f);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Refusing a second child or a non-TextView is what makes the TextView casts in onLayout
        // and getTextView hold.
        if (getChildCount() > 0 || !(child instanceof TextView)) {
            throw new IllegalStateException("SingleLineTextFrame can host only one direct TextView");
        }
        TextView textView = (TextView) child;
        mFontSize = textView.getTextSize();
        super.addView(child, index, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (getChildCount() > 0) {
            // The frame's full measured width, padding included, is the target the text must fit.
            final int width = getMeasuredWidth();
            if (width > 0) {
                TextView view = (TextView) getChildAt(0);
                // Shrinking only starts when the text has wrapped; text that fits on one line
                // keeps its size.
                if (view.getLineCount() > 1) {
                    String text = view.getText().toString();

                    if (!TextUtils.isEmpty(text)) {

                        //按比例缩小字体,每次减小0.5
                        float fontSize = view.getTextSize();
                        // At or below the minimum nothing changes, even if the text still wraps.
                        if (Float.compare(fontSize, mFontSizeMin) > 0) {
                            Paint paint = new Paint();
                            paint.setTypeface(view.getTypeface());
                            final int length = text.length();

                            while (true) {
                                fontSize -= mFontSizeStep;
                                paint.setTextSize(fontSize);
                                float textWidth = paint.measureText(text, 0, length);
                                // Adds one average character as margin: 10 characters measuring
                                // 200px count as 220px.
                                textWidth = (textWidth / length) * (length + 1);
                                //是否超过子布局宽度,没有的话就退出循环
                                if (Float.compare(textWidth, width) < 0 || Float.compare(fontSize, mFontSizeMin) <= 0) {
                                    break;
                                }
                            }
                            //当小于最小值的时候强制使用最小值
                            if (Float.compare(fontSize, mFontSizeMin) < 0) {
                                fontSize = mFontSizeMin;
                            }
                            // A new size changes the text layout and prompts a new layout pass, so
                            // the wrap check runs again then.
                            if (Float.compare(fontSize, view.getTextSize()) != 0) {
                                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                            }
                        }
                    }
                }
            }
        }
    }

    public TextView getTextView() {
        // Returns null until a child has been added.
        return getChildCount() <= 0 ? null : (TextView) getChildAt(0);
    }

    public void setText(int resId) {
        final TextView textView = getTextView();
        if (textView != null) {
            textView.setText(resId);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        }
    }

    public void setText(CharSequence text) {
        final TextView textView = getTextView();
        if (textView != null) {
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        }
    }
}
