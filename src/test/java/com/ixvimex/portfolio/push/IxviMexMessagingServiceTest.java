/*
 * Registers gdax BTC/USD price alarms through ServerRule, rebuilds the push the server would send
 * from the alarms it stored for this device's token, and starts IxviMexMessagingService with it
 * under Robolectric. setUp sets the display currency to EUR and empties the push database before
 * every test, so alarms() sees only what a test registered. push snapshots the shadow
 * NotificationManager around deliver and returns the one new notification. deliver waits until the
 * service has stopped itself, so later assertions see its finished work. The tests check the
 * notification's look, where tapping it leads, and which messages show nothing.
 */
package com.ixvimex.portfolio.push;

import static com.ixvimex.portfolio.ServerRule.clearPushDatabase;
import static com.ixvimex.portfolio.ServerRule.pollPrices;
import static com.ixvimex.portfolio.ServerRule.queryPush;
import static com.ixvimex.portfolio.ServerRule.registerAlarm;
import static com.ixvimex.portfolio.ServerRule.rows;
import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.ixvimex.portfolio.CoinHistoryActivity;
import com.ixvimex.portfolio.MainActivity;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.PortfolioPreference;
import com.ixvimex.portfolio.ServerRule;
import com.ixvimex.portfolio.utils.Common;
import com.portfolio.cryptopia_tracker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Price-alarm push messages: alarms are registered with the server replacement as the editor does,
 * and the server's message for one (its fields taken from what the server stored) is handed to the
 * app's messaging service as the push service would. Prices are shown in euros.
 */
@RunWith(RobolectricTestRunner.class)
public class IxviMexMessagingServiceTest {
    /** USD/EUR of market_data.json. */
    private static final double EUR = 0.8571;

    /**
     * Supplies the server used by register and push, and by the colour test, which reads
     * serverRule.server.alarms directly.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first test, which loads prices, expects the euro amount after the USD price; the
        // colour test, which does not load them, expects the bare "5990USD".
        PortfolioPreference.putString("currency_setting", "EUR");
        // Emptied here so the stored alarm list asserted at the end of a test holds only that
        // test's registrations.
        clearPushDatabase();
    }

    @Test
    public void alarmMessageShowsThePriceAlarmNotificationAndRemovesTheAlarm() throws Exception {
        loadPrices();
        // Way 2 at 7000 fires on a rise and way 1 at 6000 on a fall; only the way-2 alarm is
        // pushed in this test.
        register(2, "7000");
        register(1, "6000");
        // The minute is read on both sides of the push, so the shown time matches one of them even
        // if the clock crosses a minute, e.g. 12:59 before and 13:00 after.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        Notification notification = push(2, "7012.5");
        String after = new SimpleDateFormat("HH:mm").format(new Date());

        assertEquals("BTC:USD (gdax)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Built from the trigger price: 7012.5 × 0.8571 = 6010.41375 euros, formatted by
        // Common.precisionPrice.
        String text = "7012.5USD(" + Common.precisionPrice(7012.5 * EUR) + "EUR)";
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.logo_small, notification.getSmallIcon().getResId());
        // FLAG_AUTO_CANCEL makes the notification go away when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // contentView is the custom RemoteViews layout; applying it inflates real views under a
        // throwaway FrameLayout, so the TextViews and their colours can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("BTC:USD (gdax)", text(content, R.id.tvTitle));
        assertEquals(text, text(content, R.id.tvSubTitle));
        assertTrue(Arrays.asList(before, after).contains(text(content, R.id.tvTime)));
        // Black title and candle_green price text for this rising alarm; the colour test shows
        // that a fall uses quotation_top_red.
        assertEquals(ContextCompat.getColor(app, android.R.color.black),
                ((TextView) content.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.candle_green),
                ((TextView) content.findViewById(R.id.tvSubTitle)).getCurrentTextColor());

        // Only the way-2 alarm fired, so it is the one removed; the way-1 alarm at 6000 stays
        // stored.
        assertEquals(Arrays.asList("1 6000"), alarms());
    }

    @Test
    public void tappingTheNotificationOpensThePairAndBackGoesToTheMainScreen() throws Exception {
        loadPrices();
        register(1, "6000");
        // Way 1 at 6000 fires with a trigger of 5990.
        Notification notification = push(1, "5990");

        // Sending the PendingIntent only records the started activity on the application's shadow,
        // so the activity is built by hand below from the same Intent.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CoinHistoryActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CoinHistoryActivity> detail = Robolectric.buildActivity(CoinHistoryActivity.class, started).setup();
        assertEquals("BTC : USD(gdax)", detail.get().getSupportActionBar().getTitle());

        // Back from the detail opened by the notification starts MainActivity and finishes the
        // detail.
        detail.get().onBackPressed();
        Intent main = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(detail.get().isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down.
        detail.pause().stop().destroy();
    }

    // Rules: the colour follows the direction (a fall in the fall colour, beside a rise), and a
    // message whose alarm has fired already or does not match the stored one shows nothing
    @Test
    public void fallInTheFallColourAndFiredOrMismatchedAlarmsShowNothing() throws Exception {
        register(2, "7000");
        register(1, "6000");
        // Index 0 is the first alarm registered, way 2 at 7000; it is kept so its message can be
        // replayed after it has fired.
        JsonObject above = serverRule.server.alarms(FirebaseInstanceId.getInstance().getToken()).get(0);
        Notification fall = push(1, "5990");
        Notification rise = push(2, "7010");
        View content = fall.contentView.apply(app, new FrameLayout(app));
        assertEquals(ContextCompat.getColor(app, R.color.quotation_top_red),
                ((TextView) content.findViewById(R.id.tvSubTitle)).getCurrentTextColor());
        assertEquals("5990USD", text(content, R.id.tvSubTitle));
        content = rise.contentView.apply(app, new FrameLayout(app));
        assertEquals(ContextCompat.getColor(app, R.color.candle_green),
                ((TextView) content.findViewById(R.id.tvSubTitle)).getCurrentTextColor());
        // One notification each: both the fall and the rise show.
        assertEquals(2, shadowOf(notifications).size());

        // Re-registers way 2, so the server holds a current alarm at index 2 beside the fired one
        // at index 0.
        register(2, "7000");
        // Replaying the fired alarm's message must show nothing, even though an alarm with the
        // same way and price is stored again.
        deliver(message(above, "7010"));
        JsonObject stored = serverRule.server.alarms(FirebaseInstanceId.getInstance().getToken()).get(2);
        // Same stored alarm but a different market, so the message no longer matches what the app
        // stored.
        stored.addProperty("market", "kraken");
        deliver(message(stored, "7010"));
        // Still only the two from before, and the re-registered alarm survives both the replay and
        // the mismatched message.
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(Arrays.asList("2 7000"), alarms());
    }

    /** The main screen's poll: euro rates and the default favourites' tickers, gdax BTC/USD among them. */
    private void loadPrices() {
        // The poll runs asynchronously, so the wait is on the gdax BTC row reaching market_ticker.
        pollPrices();
        waitUntil(() -> !rows(PortfolioApplication.getInstance().getMarketCoinDatabase()
                .query("select id from market_ticker where market = 'gdax' and base = 'BTC'", null)).isEmpty());
    }

    /** Registers a gdax BTC/USD alarm. */
    private static void register(int way, String price) throws Exception {
        // way is the direction, as the tests' trigger prices show: 1 fires on a fall below price,
        // 2 on a rise above it.
        registerAlarm("gdax", "BTC", "USD", price, way);
    }

    /** The server's message for its stored alarm of that way, delivered; the notification it shows. */
    private Notification push(int way, String triggerPrice) {
        JsonObject alarm = null;
        // The loop keeps the last match, so after a re-registration the newest alarm of that way
        // is used.
        for (JsonObject stored : serverRule.server.alarms(FirebaseInstanceId.getInstance().getToken())) {
            if (stored.get("alarmway").getAsInt() == way) {
                alarm = stored;
            }
        }
        // Taken before delivering, so that removing these from the later list leaves only what
        // this message added.
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        deliver(message(alarm, triggerPrice));
        List<Notification> now = shadowOf(notifications).getAllNotifications();
        now.removeAll(shown);
        // Exactly one new notification; none or more than one fails here.
        assertEquals(1, now.size());
        return now.get(0);
    }

    private static Intent message(JsonObject alarm, String triggerPrice) {
        // Mirrors an FCM data message: the messaging action, a sender, a message id made distinct
        // per call with System.nanoTime, and the stored alarm's fields under the extra names the
        // push carries, e.g. the stored price becomes set_price.
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:" + System.nanoTime())
                .putExtra("service_name", "PriceAlarmService")
                .putExtra("alarmid", alarm.get("id").getAsString())
                .putExtra("base", alarm.get("base").getAsString())
                .putExtra("quote", alarm.get("quote").getAsString())
                .putExtra("market", alarm.get("market").getAsString())
                .putExtra("alarmway", alarm.get("alarmway").getAsString())
                .putExtra("set_price", alarm.get("price").getAsString())
                .putExtra("trigger_price", triggerPrice);
    }

    /** Starts the service the manifest names for the push action with the message, and waits for it. */
    private void deliver(Intent message) {
        // Resolving a copy restricted to this package checks that the manifest routes the push
        // action to IxviMexMessagingService, not merely that the class can be built.
        ResolveInfo service = app.getPackageManager().resolveService(new Intent(message).setPackage(app.getPackageName()), 0);
        assertEquals(IxviMexMessagingService.class.getName(), service.serviceInfo.name);
        // create, then startCommand with flags 0 and startId 1, hands the Intent to the service
        // the way the system would.
        IxviMexMessagingService messaging = Robolectric.buildService(IxviMexMessagingService.class, message)
                .create().startCommand(0, 1).get();
        // Handling may finish off the test thread; the wait ends once the service has stopped
        // itself.
        waitUntil(() -> shadowOf(messaging).isStoppedBySelf());
    }

    /** The stored alarms as "way price". */
    private static List<String> alarms() {
        // SQLite's || joins way and price, e.g. "1 6000", ordered by id.
        return queryPush("select alarmway || ' ' || price from price_alarm order by id");
    }

    private static String text(View content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }
}
