/*
 * Checks that choosing About from the main screen's options menu starts AboutActivity, then builds
 * that screen from the captured intent and compares its version and contact lines with fixed
 * strings.
 */
package com.ixvimex.portfolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.portfolio.cryptopia_tracker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    // Main menu -> About shows version, e-mail, Telegram and Twitter
    @Test
    public void aboutFromMainMenuShowsVersionAndContacts() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Robolectric records the intent instead of starting the screen, so the test reads it back
        // and checks which class it targets.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // The About screen is built from that same intent, so any extras the main screen put in
        // reach it.
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.0", text(about, R.id.textViewVersion));
        assertEquals("Email: support@example.com", text(about, R.id.textViewEmail));
        assertEquals("Telegram: https://t.me/example", text(about, R.id.textViewTelegram));
        assertEquals("Twitter: https://twitter.com/example", text(about, R.id.textViewTwitter));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
