/*
 * Checks that building TelegramTailLayout from a context alone inflates the contact views into it,
 * points mMessageTv and mTopDivide at the inflated tvMessage and topDivide views, and shows the
 * telegram_contact_message string.
 */
package com.ixvimex.portfolio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.portfolio.cryptopia_tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelegramTailLayoutTest {

    // The footer inflates layout_telegram_contact into itself and binds its views
    @Test
    public void inflatesTheTelegramContactAndBindsItsViews() {
        Context context = RuntimeEnvironment.getApplication();
        TelegramTailLayout layout = new TelegramTailLayout(context);
        // assertSame checks identity, so each field must be the very view found in the layout's
        // hierarchy.
        assertSame(layout.findViewById(R.id.tvMessage), layout.mMessageTv);
        assertSame(layout.findViewById(R.id.topDivide), layout.mTopDivide);
        assertEquals(context.getString(R.string.telegram_contact_message), layout.mMessageTv.getText().toString());
    }
}
