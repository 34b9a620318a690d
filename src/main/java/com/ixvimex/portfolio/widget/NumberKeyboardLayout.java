/*
 * Lays out eleven key views in a phone-style grid of three columns and four rows. The constructor
 * asks the subclass for each key through onCreateKeyboard, for positions 0 to 10 in order, and
 * adds them as children. onMeasure gives each child exactly one cell and onLayout places them;
 * both throw when the child count is not eleven.
 */
package com.ixvimex.portfolio.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NumberKeyboardLayout extends FrameLayout {

    /**
     * Called from this class's constructor, before any subclass constructor body or field
     * initializer runs, so implementations must not rely on subclass state set there.
     */
    protected abstract View onCreateKeyboard(int position);

    public NumberKeyboardLayout(@NonNull Context context) {
        this(context, null);
    }

    public NumberKeyboardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 将0-10共11个数字按键的View加入到布局中
        for (int i = 0; i < 11; i ++) {
            View keyboard = onCreateKeyboard(i);
            LayoutParams lpKeyboard = generateDefaultLayoutParams();
            addView(keyboard, lpKeyboard);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        if (childCount != 11) throw new IllegalStateException("The child count must be: 11");

        int childrenWidth = getWidth();
        int childrenHeight = getHeight();
        int childW = childrenWidth / 3;
        // Integer division drops the remainder, so with a width of 1000 each cell is 333 px wide
        // and the last pixel at the right edge stays unused.
        int childH = childrenHeight / 4;

        for (int j = 0; j < 4; j ++) {
            int childT = j * childH;
            for (int i = 0; i < 3; i ++) {
                int childL = i * childW;
                View child;
                // Cells 0 to 8 hold children 1 to 9, cell 9 at the bottom left stays empty, cell
                // 10 holds child 0 and cell 11 holds child 10. This gives rows 1 2 3, 4 5 6, 7 8
                // 9, then a bottom row of blank, 0, child 10.
                int index = j * 3 + i;
                if (index < 9) {
                    child = getChildAt(index + 1);
                } else if (index == 9) {
                    continue;
                } else if (index == 10) {
                    child = getChildAt(0);
                } else {
                    child = getChildAt(10);
                }
                child.layout(childL, childT, childL + childW, childT + childH);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        if (childCount != 11) throw new IllegalStateException("The child count must be: 11");

        int containerW = MeasureSpec.getSize(widthMeasureSpec);
        int containerH = MeasureSpec.getSize(heightMeasureSpec);
        int childW = containerW / 3;
        int childH = containerH / 4;

        int childWSpec = MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY);
        int childHSpec = MeasureSpec.makeMeasureSpec(childH, MeasureSpec.EXACTLY);

        for (int i = 0; i < childCount; i ++) {
            measureChildren(childWSpec, childHSpec);
        }

        setMeasuredDimension(containerW, containerH);
    }
}
