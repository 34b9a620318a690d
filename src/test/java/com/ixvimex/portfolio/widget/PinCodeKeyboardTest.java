/*
 * Tests PinCodeKeyboard as a 300x400 keypad, measured and laid out by layOut before each test, by
 * dispatching touch events and recording in reported the indexes its key click listener receives.
 * touch() sends one event at a point, and tap() sends a down and an up at the centre of a 100x100
 * cell. label() reads a key's primary text, or an empty string when that view is not visible.
 */
package com.ixvimex.portfolio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinCodeKeyboardTest {
    private PinCodeKeyboard keyboard;
    /**
     * Filled by the listener in the order the keys report.
     */
    private final List<Integer> reported = new ArrayList<>();

    /** A 300x400 keypad: cells of 100x100, rows 1 2 3 / 4 5 6 / 7 8 9 / _ 0 backspace. */
    @Before
    public void layOut() {
        keyboard = new PinCodeKeyboard(RuntimeEnvironment.getApplication());
        keyboard.setOnKeyClickListener(reported::add);
        for (int pass = 0; pass < 2; pass++) {
            keyboard.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            keyboard.layout(0, 0, 300, 400);
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keyboard.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once the keyboard has handled it.
        event.recycle();
    }

    private void tap(int column, int row) {
        // Cell centres: column 1, row 1 gives (150, 150), the 5 key.
        touch(MotionEvent.ACTION_DOWN, column * 100 + 50, row * 100 + 50);
        touch(MotionEvent.ACTION_UP, column * 100 + 50, row * 100 + 50);
    }

    private String label(int index, int id) {
        View view = keyboard.getChildAt(index).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    // Each key, tapped where it sits, reports its index (10 = backspace) to the listener
    @Test
    public void tappedKeysReportTheirIndexToTheListener() {
        // Cell 9, column 0 of the last row, is the empty cell and is skipped. Cell 10 is the 0 key
        // and cell 11 is backspace, so the list ends 9, 0, 10.
        for (int cell = 0; cell < 12; cell++) {
            if (cell != 9) {
                tap(cell % 3, cell / 3);
            }
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 10), reported);
        for (int index = 0; index < 10; index++) {
            // The child index equals the digit shown, so the 0 key is child 0 even though it sits
            // in the last row.
            assertEquals(String.valueOf(index), label(index, R.id.tvPrimary));
        }
        // Backspace, child 10, hides its text and shows the ivPrimary icon instead.
        assertEquals("", label(10, R.id.tvPrimary));
        assertEquals(View.VISIBLE, keyboard.getChildAt(10).findViewById(R.id.ivPrimary).getVisibility());
    }

    /** A press lifted outside its key, or on the empty cell, reports nothing. */
    @Test
    public void pressLiftedOutsideItsKeyReportsNothing() {
        // Pressed on 5 at (150, 150), then moved to backspace at (250, 350) and lifted there:
        // nothing is reported.
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 250, 350);
        touch(MotionEvent.ACTION_UP, 250, 350);
        tap(0, 3);
        assertTrue(reported.isEmpty());
        // A normal tap on 5 afterwards still reports, which shows the listener still works after
        // the two silent presses.
        tap(1, 1);
        assertEquals(Arrays.asList(5), reported);
    }
}
