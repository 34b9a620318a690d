/*
 * A PIN entry keypad built on the eleven-cell grid. Each key is inflated from a layout with a
 * circular background, a digit, an optional letter line and an optional image; position 10 shows a
 * backspace icon instead of text. A touch on a key's background swaps in a pressed circle and
 * white text, and a release inside the key reports its position to the registered
 * OnKeyClickListener. After the grid measures its cells, onMeasure gives every key background one
 * shared circle diameter.
 */
package com.ixvimex.portfolio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvimex.portfolio.ui.shape.ShapeCircle;
import com.portfolio.cryptopia_tracker.R;

public final class PinCodeKeyboard extends NumberKeyboardLayout {

    public interface OnKeyClickListener {
        /**
         * Receives the key position: 0 to 9 for the digit shown on that key, or 10 for backspace.
         */
        void onKeyClicked(int index);
    }

    /**
     * Read at touch time rather than captured when the keys are built, so a listener set after
     * construction still receives clicks; while it is null, clicks are dropped.
     */
    private OnKeyClickListener mOnKeyClickListener;

    public PinCodeKeyboard(Context context) {
        super(context);
    }

    public PinCodeKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinCodeKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        mOnKeyClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the grid measure first, so each child and its text and image views already carry
        // measured sizes for the loop below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取所有子项View的背景(圆形)的最大直径和最小宽高
        int bgNeedDiameter = Integer.MIN_VALUE;
        int childMinW = Integer.MAX_VALUE;
        int childMinH = Integer.MAX_VALUE;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View child = getChildAt(i);
            childMinW = Math.min(childMinW, child.getMeasuredWidth());
            childMinH = Math.min(childMinH, child.getMeasuredHeight());

            // 获取Child底下Text和Image的最大长宽(即外切矩形的长宽)
            TextView tvPrimary = child.findViewById(R.id.tvPrimary);
            TextView tvSecondary = child.findViewById(R.id.tvSecondary);
            int visibilityWidth = 0;
            int visibilityHeight = 0;
            if (tvPrimary.getVisibility() == View.VISIBLE) {
                visibilityWidth = Math.max(visibilityWidth, tvPrimary.getMeasuredWidth());
                visibilityHeight += tvPrimary.getMeasuredHeight();
            }
            if (tvSecondary.getVisibility() == View.VISIBLE) {
                visibilityWidth = Math.max(visibilityWidth, tvSecondary.getMeasuredWidth());
                visibilityHeight += tvSecondary.getMeasuredHeight();
            }
            int maxSizeText = Math.max(visibilityWidth, visibilityHeight);
            ImageView ivPrimary = child.findViewById(R.id.ivPrimary);
            int maxSizeImage = 0;
            if (ivPrimary.getVisibility() == VISIBLE) {
                maxSizeImage += Math.max(ivPrimary.getMeasuredWidth(), ivPrimary.getMeasuredHeight());
            }
            // The content size of a key is the larger of the text stack's widest width and its
            // summed height, or the image's larger side; the largest value over all keys wins.
            bgNeedDiameter = Math.max(bgNeedDiameter, Math.max(maxSizeText, maxSizeImage));
        }

        // 计算背景(圆形)所需要的最大直径
        int minViewDiameter = Math.min(childMinW, childMinH);
        // A circle around a square of side d needs a diameter of d times the square root of two.
        // With d = 40 this gives 56, and raising it by 10 percent gives 61 once the compound
        // assignment truncates back to int.
        int bgNeedSpace = (int)Math.sqrt(bgNeedDiameter * bgNeedDiameter * 2);
        bgNeedSpace *= 1.1f;
        // The diameter is capped by the smallest cell side over all keys, so in cells of 100 by 80
        // the circle never exceeds 80.
        int bgRealSpace = Math.min(minViewDiameter, bgNeedSpace);

        // 根据需要所有子项的背景真实的(圆形)直径, 重新调整所有子项背景的实际大小
        for (int i = 0; i < childCount; i ++) {
            View child = getChildAt(i);

            View bgView = child.findViewById(R.id.bgView);
            ViewGroup.LayoutParams lpBg = bgView.getLayoutParams();
            // Every key gets the same size, so the circles match across the keypad.
            lpBg.width = bgRealSpace;
            lpBg.height = bgRealSpace;
            bgView.setLayoutParams(lpBg);
        }

    }

    @Override
    protected View onCreateKeyboard(final int index) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The key is inflated without a parent; the grid adds it with default layout params in its
        // constructor.
        View itemView = inflater.inflate(R.layout.layout_pincode, null);

        final View bgView = itemView.findViewById(R.id.bgView);
        final TextView tvPrimary = itemView.findViewById(R.id.tvPrimary);
        final TextView tvSecondary = itemView.findViewById(R.id.tvSecondary);
        final ImageView ivPrimary = itemView.findViewById(R.id.ivPrimary);

        final ShapeDrawable drawNormal = new ShapeDrawable(new ShapeCircle(
                ContextCompat.getColor(context, R.color.colorSecondary)).setFill(false));

        final ShapeDrawable drawPress = new ShapeDrawable(new ShapeCircle(
                ContextCompat.getColor(context, R.color.wallet_pincode_num_bg)));

        // Keys start in the normal look, and the touch handler switches between these two
        // drawables and the two text colors.
        bgView.setBackgroundDrawable(drawNormal);
        final int colorNormal = ContextCompat.getColor(context, R.color.wallet_pincode_num);
        tvPrimary.setTextColor(colorNormal);
        tvSecondary.setTextColor(colorNormal);

        bgView.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;

                if (v == null) {
                    return true;
                }

                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the background's bounds in its parent's coordinates; later
                        // events add the view's left and top to the touch point so both are
                        // compared in the same space.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        bgView.setBackgroundDrawable(drawPress);
                        tvPrimary.setTextColor(Color.WHITE);
                        tvSecondary.setTextColor(Color.WHITE);
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the key drops the pressed look and returns false; moving back
                        // inside keeps consuming the events but does not restore the pressed look.
                        if (rect == null || ! rect.contains(
                                (int) (v.getLeft() + event.getX()),
                                (int) (v.getTop() + event.getY()))) {
                            bgView.setBackgroundDrawable(drawNormal);
                            tvPrimary.setTextColor(colorNormal);
                            tvSecondary.setTextColor(colorNormal);
                        } else {
                            consumed = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // The gesture was taken away, so the key reverts without a click.
                        bgView.setBackgroundDrawable(drawNormal);
                        tvPrimary.setTextColor(colorNormal);
                        tvSecondary.setTextColor(colorNormal);
                        break;
                    case MotionEvent.ACTION_UP:
                        bgView.setBackgroundDrawable(drawNormal);
                        tvPrimary.setTextColor(colorNormal);
                        tvSecondary.setTextColor(colorNormal);
                        // A click needs both a down on this key and a release inside its recorded
                        // bounds; a release outside only resets the look.
                        if (rect != null && rect.contains(
                                (int) (v.getLeft() + event.getX()),
                                (int) (v.getTop() + event.getY()))) {
                            consumed = true;
                            if (mOnKeyClickListener != null) {
                                mOnKeyClickListener.onKeyClicked(index);
                            }
                        }
                        break;
                }
                return consumed;
            }
        });

        // Backspace shows only the image and hides both text lines.
        if (index == 10) {  // '退格'
            ivPrimary.setVisibility(VISIBLE);
            ivPrimary.setImageResource(R.mipmap.ic_backspace);

            tvPrimary.setVisibility(GONE);
            tvSecondary.setVisibility(GONE);
        } else {
            ivPrimary.setVisibility(GONE);
            tvPrimary.setVisibility(View.VISIBLE);
            tvPrimary.setText(Integer.toString(index));

            // Keys 0 and 1 have no letters, so their secondary line is gone and only the digit is
            // shown.
            if (index == 0 || index == 1) {
                tvSecondary.setVisibility(GONE);
            } else {
                tvSecondary.setVisibility(VISIBLE);
                StringBuilder strBuilder = new StringBuilder();
                // Letters run from 'A' in groups of three: index 2 gives "ABC" and 3 gives "DEF".
                // Indexes 7 and 9 take four letters: "PQRS", "TUV", "WXYZ".
                char begChar = (char) ('A' + (index - 2) * 3 + (index > 7 ? 1 : 0));
                int count = (index == 7 || index == 9) ? 4 : 3;
                for (int i = 0; i < count; i ++) {
                    strBuilder.append(Character.toString((char)(begChar + i)));
                }
                tvSecondary.setText(strBuilder.toString());
            }
        }

        return itemView;
    }
}
