/*
 * Drives SettingActivity's currency and alert rows under Robolectric, with ServerRule's server
 * giving the exchange rates. currencyList() opens the currency dialog and pick() chooses an entry.
 * The tests then read the stored currency_setting, the activity's result and the rate stored in
 * market_ticker under market yahoo. Fetch failures come from pointing portfolio.server at a port
 * nothing listens on, after the screen is open. The alert tests follow the promotion dialog to the
 * store intent it starts, with the store app present or, through Robolectric's activity checks,
 * absent.
 */
package com.ixvimex.portfolio;

import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.ui.main.market.MainMarketAdapter;
import com.portfolio.cryptopia_tracker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Built with the given intent, which may be the one the main screen started; the idle runs
     * what setup posted.
     */
    private SettingActivity open(Intent intent) {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the Currency row and returns the list of the currency dialog. */
    private static ListView currencyList(Activity activity) {
        // The dialog is taken as the latest one shown after the tap.
        activity.findViewById(R.id.tvCurrency).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void pick(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                // Clicks the row's own view at position i, passing i as the id too; the idle lets
                // the dialog's handler run.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A label missing from the dialog fails the test.
        throw new AssertionError(label + " not in the dialog");
    }

    private static String currency() {
        // Null when nothing is stored.
        return PortfolioPreference.getString("currency_setting", null);
    }

    /** The server setting pointed at a port nothing listens on. */
    private String closedServer() throws Exception {
        int port;
        // The socket takes a free port and is closed at once, so nothing listens on it afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Example: a server url ending ":51234" with port 51234 becomes the same url ending in the
        // closed port.
        return serverRule.server.url().replace(":" + serverRule.server.port(), ":" + port);
    }

    private static double storedRate(String quote) {
        try (Cursor c = PortfolioApplication.getInstance().getMarketCoinDatabase().query(
                "select latest from market_ticker where market = 'yahoo' and base = 'USD' and quote = ?",
                new Object[] {quote})) {
            // Returns -1 when there is no row, so the > 0 wait below keeps going until the rate is
            // stored.
            return c.moveToFirst() ? c.getDouble(0) : -1;
        }
    }

    // Main menu -> Settings -> Currency -> EUR; its rate is fetched and the main list follows
    @Test
    public void currencyFromMainMenuFetchesItsRateAndTheMainListShowsIt() {
        // The settings intent is taken from the main screen, so the result can be handed back to
        // it.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView mainList = main.findViewById(R.id.recyclerView);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        SettingActivity setting = open(started.intent);

        ListView list = currencyList(setting);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        // Default comes first, then the codes in alphabetical order, with USD last.
        assertEquals(Arrays.asList("Default", "AUD", "BRL", "CAD", "CNY", "EUR", "GBP", "HKD", "IDR", "INR",
                "JPY", "KRW", "MXN", "PHP", "PLN", "RUB", "SGD", "TWD", "USD"), labels);
        // With nothing stored, Default is checked.
        assertEquals(0, list.getCheckedItemPosition());

        pick(list, "EUR");
        // Waits for both the OK result and the stored rate, since the fetch sets both.
        waitUntil(() -> shadowOf(setting).getResultCode() == Activity.RESULT_OK && storedRate("EUR") > 0);
        // 0.8571 is the same rate the main list test converts with.
        assertEquals(0.8571, storedRate("EUR"), 1e-9);
        assertEquals("EUR", currency());
        Intent result = shadowOf(setting).getResultIntent();
        assertEquals("change_currency", result.getStringExtra("key_change"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MainMarketAdapter adapter = (MainMarketAdapter) mainList.getAdapter();
        // Until the result reaches the main screen, its price title stays in USD.
        assertTrue(adapter.getTitlePriceDisplay(main).contains("(USD)"));
        // Delivered under the intent the main screen started; the idle then lets it reload.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getTitlePriceDisplay(main).contains("(EUR)"));
    }

    @Test
    public void failedFetchShowsTheErrorDialogAndKeepsTheOldCurrency() throws Exception {
        // JPY is stored before the screen opens, so the dialog checks it.
        PortfolioPreference.putString("currency_setting", "JPY");
        SettingActivity setting = open(new Intent());
        ListView list = currencyList(setting);
        assertEquals("JPY", list.getAdapter().getItem(list.getCheckedItemPosition()).toString());

        // Set after the screen opened, so only the fetch for EUR meets the closed port.
        System.setProperty("portfolio.server", closedServer());
        pick(list, "EUR");
        // Waits for an AlertDialog that is showing, not the closed currency picker.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.setting_currency_dialog_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // A failed fetch keeps JPY and sets no OK result.
        assertEquals("JPY", currency());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
    }

    /** USD and "Default" need no rate (no server here); "Default" is stored as such; an unknown code reads as "Default". */
    @Test
    public void usdSkipsTheFetchDefaultIsAChoiceAndUnknownCodesReset() throws Exception {
        PortfolioPreference.putString("currency_setting", "XYZ");
        SettingActivity setting = open(new Intent());
        ListView list = currencyList(setting);
        // An unknown code reads as Default in the dialog, and opening it replaces the stored value
        // with Default.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("Default", currency());

        // With no server reachable, USD still succeeds, so it needs no fetch: the result and
        // preference are set at once, with no wait.
        System.setProperty("portfolio.server", closedServer());
        pick(list, "USD");
        assertEquals("USD", currency());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals("change_currency", shadowOf(setting).getResultIntent().getStringExtra("key_change"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The dialog reopens with USD checked.
        list = currencyList(setting);
        assertEquals("USD", list.getAdapter().getItem(list.getCheckedItemPosition()).toString());
        pick(list, "Default");
        // Default is stored as the word itself, and unlike USD it is waited for.
        waitUntil(() -> "Default".equals(currency()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With Default chosen, the currency code reads USD.
        assertEquals("USD", MarketCurrencyConfig.getCurrencyCode());
    }

    // The Alert row shows the promotion; its button opens the store app's listing
    @Test
    public void alertRowShowsThePromotionWhoseButtonOpensTheStoreListing() {
        SettingActivity setting = open(new Intent());
        setting.findViewById(R.id.tvAlert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.alert_promotion_dialog_message),
                ((TextView) dialog.findViewById(R.id.promotion_text)).getText().toString());

        // The positive button starts the store intent with an explicit component and dismisses the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixvimex.portfolio&referrer=utm_source%3Dcryptopia_tracker",
                store.getDataString());
        assertEquals(new ComponentName("com.android.vending", "com.google.android.finsky.activities.MainActivity"),
                store.getComponent());
        assertFalse(dialog.isShowing());
    }

    /** Without the store app, a tap on the promotion text opens the listing's web page. */
    @Test
    public void withoutTheStoreAppTheTextOpensTheWebListing() {
        SettingActivity setting = open(new Intent());
        // A made-up browser activity that handles https VIEW intents.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checks on, an intent that no registered activity resolves cannot start, so the
        // store app's intent fails and the web listing is used instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        setting.findViewById(R.id.tvAlert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((View) dialog.findViewById(R.id.promotion_text).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixvimex.portfolio&referrer=utm_source%3Dcryptopia_tracker",
                store.getDataString());
        // The web intent names no component; the registered browser resolves it.
        assertNull(store.getComponent());
        // Only the one intent was started.
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }
}
