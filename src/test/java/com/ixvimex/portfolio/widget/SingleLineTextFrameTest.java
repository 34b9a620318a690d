/*
 * Checks that SingleLineTextFrame, given minTextSize and textSizeStep attributes, lowers the text
 * size of its TextView child when the text set on the frame wraps at the frame's width.
 */
package com.ixvimex.portfolio.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Measured with real text layout, so long text wraps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleLineTextFrameTest {

    // A wrapping text shrinks by the step set on the frame, and no further than its minimum
    @Test
    public void wrappingTextShrinksByTheStepSetOnTheFrameDownToItsMinimum() {
        Context context = RuntimeEnvironment.getApplication();
        // Minimum 30px and step 40px, both given in pixels.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minTextSize, "30px").addAttribute(R.attr.textSizeStep, "40px").build();
        SingleLineTextFrame frame = new SingleLineTextFrame(context, attrs);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        frame.addView(text);
        StringBuilder line = new StringBuilder();
        // Eight copies of "0.00000044 BTC " trim to a 119-character line, much wider than 100px at
        // any size used here.
        for (int i = 0; i < 8; i++) {
            line.append("0.00000044 BTC ");
        }
        frame.setText(line.toString().trim());
        // Exactly 100px wide with unlimited height, so only the width constrains the text.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        frame.layout(0, 0, 100, frame.getMeasuredHeight());
        // From 60px, one 40px step would reach 20px, which is under the 30px minimum, so the
        // expected size is 30px.
        assertEquals(30f, text.getTextSize(), 0f);
    }
}
