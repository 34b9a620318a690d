/*
 * Drives the alert editor and the alert list through Robolectric and checks both the screens and
 * what ends up in the push database and on the server replacement. The editor field holds the
 * activity that openEditor built last, and every helper that types, reads, confirms, picks or
 * checks refusals works on it, so openEditor must run first. Each click is followed by idling the
 * main looper, while waitUntil covers results that arrive from background work. setUp fixes the
 * currency and empties the push database before each test.
 */
package com.ixvimex.portfolio.alert;

import static com.ixvimex.portfolio.ServerRule.clearPushDatabase;
import static com.ixvimex.portfolio.ServerRule.onIo;
import static com.ixvimex.portfolio.ServerRule.pollPrices;
import static com.ixvimex.portfolio.ServerRule.queryPush;
import static com.ixvimex.portfolio.ServerRule.registerAlarm;
import static com.ixvimex.portfolio.ServerRule.rows;
import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.PortfolioPreference;
import com.ixvimex.portfolio.ServerRule;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.push.PushManager;
import com.ixvimex.portfolio.ui.search.SearchViewModel;
import com.portfolio.cryptopia_tracker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alert editor and list against the server replacement, in US dollars. Prices come as the app
 * gets them: the main screen's poll (the favourites' rows on each market, and yahoo rates) and
 * pairs starred in search (more gdax and kraken rows).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertActivitiesTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Replaced on every openEditor call; helpers always act on the newest editor.
     */
    private AlertConfigActivity editor;

    @Before
    public void setUp() {
        // Makes the current price currency and every hint end in "USD".
        PortfolioPreference.putString("currency_setting", "USD");
        // Without this, tokens and alarms from an earlier test would show up in queryPush results
        // and server checks.
        clearPushDatabase();
    }

    @Test
    public void editorShowsPairAndPricePickersChangeThemAndReloadTargetsTypingUpdatesTheHint() throws Exception {
        loadPrices();
        // An above alarm (way 2) for kraken only; it is what fills the above target once kraken is
        // picked below.
        registerAlarm("kraken", "BTC", "USD", "7100", 2);
        openEditor(config("gdax", "BTC", "USD"));
        // The current price is filled asynchronously, so the assertions wait for it.
        waitUntil(() -> !text(R.id.etTargetCurrent).isEmpty());

        assertEquals(View.VISIBLE, editor.findViewById(R.id.topBar).getVisibility());
        assertEquals("gdax", text(R.id.tvPairMarket));
        assertEquals("BTC:USD", text(R.id.tvPairSymbol));
        assertEquals("6452.1", text(R.id.etTargetCurrent));
        assertEquals("USD", text(R.id.tvTargetCurrentCurrency));
        assertEquals("", text(R.id.etTargetAbove));

        type(R.id.etTargetAbove, "7000");
        assertEquals("You will be notified when the price is \u22657000USD.", text(R.id.tvHint));
        type(R.id.etTargetBelow, "6000.5");
        assertEquals("You will be notified when the price is \u22657000USD or \u22646000.5USD.", text(R.id.tvHint));

        AlertDialog markets = openPicker(R.id.pairMarketLayout);
        assertEquals(Arrays.asList("binance", "bittrex", "cryptopia", "gdax", "kraken"), items(markets));
        // Markets are listed sorted, so gdax sits at index 3 and is pre-checked.
        assertEquals(3, markets.getListView().getCheckedItemPosition());
        // Index 4 is kraken: the current price switches to kraken's 6448.7, the stored 7100 above
        // target loads, and the below target is cleared because kraken has no below alarm.
        pick(markets, 4);
        assertEquals("kraken", text(R.id.tvPairMarket));
        assertEquals("BTC:USD", text(R.id.tvPairSymbol));
        assertEquals("6448.7", text(R.id.etTargetCurrent));
        waitUntil(() -> text(R.id.etTargetAbove).equals("7100"));
        assertEquals("", text(R.id.etTargetBelow));
        assertEquals("You will be notified when the price is \u22657100USD.", text(R.id.tvHint));

        AlertDialog pairs = openPicker(R.id.pairSymbolLayout);
        assertEquals(Arrays.asList("BCC:USD", "BTC:USD", "ETH:BTC", "ETH:USD", "LTC:USD", "USDT:USD", "XMR:BTC",
                "XMR:USD"), items(pairs));
        // Index 3 is ETH:USD, which has no stored alarm, so the targets empty and the hint falls
        // back to its prompt.
        pick(pairs, 3);
        assertEquals("ETH:USD", text(R.id.tvPairSymbol));
        assertEquals("468.02", text(R.id.etTargetCurrent));
        waitUntil(() -> text(R.id.etTargetAbove).isEmpty());
        assertEquals("Enter a target price above or below the current price.", text(R.id.tvHint));
    }

    @Test
    public void confirmRegistersTokenAndBothAlarmsStoresThemToastsAndCloses() {
        loadPrices();
        openEditor(config("gdax", "BTC", "USD"));
        waitUntil(() -> !text(R.id.etTargetCurrent).isEmpty());
        type(R.id.etTargetAbove, "7000");
        type(R.id.etTargetBelow, "6000.5");
        // Confirm with both targets set: one alarm of way 2 for 7000 and one of way 1 for 6000.5.
        confirm();
        waitUntil(() -> editor.isFinishing());

        assertEquals("Price alert set", ShadowToast.getTextOfLatestToast());
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is stored with upload 1 once the server accepted it.
        assertEquals(token + " 1", queryPush("select newToken || ' ' || upload from token").get(0));
        assertEquals(Arrays.asList("gdax BTC USD 7000 2 1", "gdax BTC USD 6000.5 1 1"),
                queryPush("select market || ' ' || base || ' ' || quote || ' ' || price || ' ' || alarmway || ' ' || valid"
                        + " from price_alarm order by id"));
        List<String> sent = new ArrayList<>();
        // Rebuilds each server alarm as "id market base quote price alarmway" so it can be
        // compared line for line with the local rows, including their ids.
        for (JsonObject alarm : serverRule.server.alarms(token)) {
            sent.add(alarm.get("id").getAsString() + " " + alarm.get("market").getAsString() + " "
                    + alarm.get("base").getAsString() + " " + alarm.get("quote").getAsString() + " "
                    + alarm.get("price").getAsString() + " " + alarm.get("alarmway").getAsString());
        }
        assertEquals(queryPush("select id || ' ' || market || ' ' || base || ' ' || quote || ' ' || price || ' ' || alarmway"
                + " from price_alarm order by id"), sent);
    }

    @Test
    public void listFromTheTopBarShowsPairsOrEmptyAddsOpensAndDeletes() throws Exception {
        loadPrices();
        openEditor(config("gdax", "BTC", "USD"));
        editor.findViewById(R.id.topBar).performClick();
        // Lets the top bar's click post its start request before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlertListActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started intents, so the list activity is built from the
        // recorded one.
        AlertListActivity list = Robolectric.buildActivity(AlertListActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvContent);
        shadowOf(Looper.getMainLooper()).idle();
        // With no alarms the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlEmpty).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        // A stored alarm of neither way (1 below, 2 above) shows no row.
        registerAlarm("bittrex", "BTC", "USD", "7000", 3);
        registerAlarm("gdax", "BTC", "USD", "7000", 2);
        registerAlarm("gdax", "BTC", "USD", "6000.5", 1);
        registerAlarm("kraken", "ETH", "USD", "500", 2);
        // Four stored alarms give two rows: both gdax BTC:USD alarms share one row, kraken ETH:USD
        // has its own, and the way 3 alarm shows none.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.rlEmpty).getVisibility());
        // Collected into a map because the row order is not what this test checks.
        Map<String, String> shown = new HashMap<>();
        for (View row : layout(rows)) {
            shown.put(((TextView) row.findViewById(R.id.tvTitle)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvSubTitle)).getText().toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("BTC:USD (gdax)", "\u22657000USD or \u22646000.5USD");
        expected.put("ETH:USD (kraken)", "\u2265500USD");
        assertEquals(expected, shown);

        shadowOf(list).clickMenuItem(R.id.actionAdd);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AlertConfigActivity.class.getName(), add.getComponent().getClassName());
        // The default is true, so this only passes when the extra is present and false.
        assertFalse(add.getBooleanExtra("extra_show_list_entry", true));
        assertFalse(add.hasExtra("extra_config"));

        // The gdax row's position is looked up rather than assumed.
        int btc = titles(rows).indexOf("BTC:USD (gdax)");
        layout(rows).get(btc).performClick();
        // An editor opened from a list row hides its top bar and loads the row's stored targets.
        openEditor(shadowOf(list).getNextStartedActivity());
        assertEquals(View.GONE, editor.findViewById(R.id.topBar).getVisibility());
        waitUntil(() -> text(R.id.etTargetAbove).equals("7000"));
        assertEquals("6000.5", text(R.id.etTargetBelow));

        // performLongClick returns true only if the long click was handled, here by showing the
        // popup menu.
        assertTrue(layout(rows).get(btc).performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        assertEquals("Delete", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitUntil(() -> "Price alert deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("ETH:USD (kraken)"), titles(rows));
        // Deleting the gdax row removes both of its alarms; the hidden bittrex alarm and the
        // kraken alarm remain.
        assertEquals(Arrays.asList("bittrex", "kraken"), queryPush("select market from price_alarm order by id"));
    }

    // Rules: each check of Confirm refuses with its own dialog and registers nothing
    @Test
    public void confirmRefusesMissingMarketPairOrPriceAndTargetsOnTheWrongSide() {
        // No extra_config, so no market is set and the first check refuses.
        openEditor(new Intent().putExtra("extra_show_list_entry", false));
        confirm();
        assertRefused("Please choose a market.");

        loadPrices();
        // A market with a null pair: the pair text stays empty and the pair check refuses.
        openEditor(config("bitfinex", null, null));
        waitUntil(() -> !text(R.id.etTargetCurrent).isEmpty());
        assertEquals("", text(R.id.tvPairSymbol));
        confirm();
        assertRefused("Please choose a trading pair.");

        openEditor(config("gdax", "BTC", "USD"));
        waitUntil(() -> !text(R.id.etTargetCurrent).isEmpty());
        confirm();
        assertRefused("Please enter a target price.");
        // A zero target counts as no target, and the field is emptied.
        type(R.id.etTargetAbove, "0");
        confirm();
        assertRefused("Please enter a target price.");
        assertEquals("", text(R.id.etTargetAbove));
        // Equal to the current price 6452.1 is refused; the upper target must be strictly higher.
        type(R.id.etTargetAbove, "6452.1");
        confirm();
        assertRefused("The upper target must be above the current price.");
        type(R.id.etTargetAbove, "7000");
        // The upper target now passes, and a lower target equal to the current price is refused.
        type(R.id.etTargetBelow, "6452.1");
        confirm();
        assertRefused("The lower target must be below the current price and above zero.");

        // After every refusal nothing was stored locally and nothing reached the server.
        assertEquals(new ArrayList<>(), queryPush("select id from price_alarm"));
        assertEquals(new ArrayList<>(), serverRule.server.alarms(FirebaseInstanceId.getInstance().getToken()));
    }

    // Rules: the token is registered once, so a server that lost it refuses the next alarm with
    // its error dialog; a server that cannot be reached gives the network dialog
    @Test
    public void tokenIsRegisteredOnceAServerRefusalAndANetworkErrorShowTheirDialogs() throws Exception {
        loadPrices();
        openEditor(config("gdax", "BTC", "USD"));
        waitUntil(() -> !text(R.id.etTargetCurrent).isEmpty());
        type(R.id.etTargetAbove, "7000");
        confirm();
        waitUntil(() -> editor.isFinishing());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(1, serverRule.server.alarms(token).size());

        // The server restarts without its registrations.
        serverRule.restart();
        // The new editor loads the stored 7000 target for the same pair.
        openEditor(config("gdax", "BTC", "USD"));
        waitUntil(() -> text(R.id.etTargetAbove).equals("7000"));
        // The app does not send the token again, so the restarted server, which lost it, refuses
        // the alarm.
        confirm();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertRefused("it failed to register the alarm.");
        assertEquals(0, serverRule.server.alarms(token).size());
        assertEquals(Arrays.asList(token + " 1"), queryPush("select newToken || ' ' || upload from token"));
        // The refused alarm stays stored locally, marked valid 0.
        assertEquals(Arrays.asList("7000 0"), queryPush("select price || ' ' || valid from price_alarm"));

        serverRule.server.stop();
        // The same editor is still open, because assertRefused checks it is not finishing, so
        // Confirm can be pressed again.
        confirm();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertRefused("Network error. Please check your connection and try again.");

        // A refreshed token whose upload fails is kept, marked not uploaded, beside the uploaded one.
        onIo(() -> PushManager.getInstance().sendRegistrationToServer("refreshed"));
        // The single token row now holds the first token as old, the refreshed one as new, and
        // upload 0.
        assertEquals(Arrays.asList(token + " refreshed 0"), queryPush("select oldToken || ' ' || newToken || ' ' || upload from token"));
    }

    /**
     * The main screen's poll, then gdax and kraken pairs starred in search, which fetches their
     * tickers into market_ticker.
     */
    private void loadPrices() {
        // pollPrices brings in the main screen's poll; the starred pairs below bring in the gdax
        // and kraken tickers used for the other current prices.
        pollPrices();
        SearchViewModel search = new SearchViewModel();
        for (String pair : new String[] {"gdax BTC", "gdax ETH", "kraken BTC", "kraken ETH", "kraken XMR"}) {
            MarketCoinTickerAsset asset = new MarketCoinTickerAsset();
            asset.market = pair.split(" ")[0];
            asset.base = pair.split(" ")[1];
            asset.quote = "USD";
            search.addToFavorite(asset);
        }
        // Five pairs were starred, so five distinct market and base rows mean every ticker fetch
        // has landed.
        waitUntil(() -> rows(PortfolioApplication.getInstance().getMarketCoinDatabase().query(
                "select distinct market, base from market_ticker where market in ('gdax', 'kraken') and base in ('BTC', 'ETH', 'XMR')",
                null)).size() == 5);
    }

    /** The alert config coin detail puts into extra_config. */
    private static Intent config(String market, String base, String quote) {
        AlertConfig config = new AlertConfig();
        config.setMarket(market);
        config.setBase(base);
        config.setQuote(quote);
        return new Intent().putExtra("extra_config", config);
    }

    private void openEditor(Intent intent) {
        // Points the intent at the editor whether it was built here or recorded from the list.
        intent.setClass(RuntimeEnvironment.getApplication(), AlertConfigActivity.class);
        editor = Robolectric.buildActivity(AlertConfigActivity.class, intent).setup().get();
        // Lets work the editor posted during setup run before the test reads its fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        shadowOf(editor).clickMenuItem(R.id.actionConfirm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the latest dialog's title and message and that the editor stayed open. It then
     * dismisses the dialog, so a later call cannot pass on this stale one, because isShowing would
     * be false.
     */
    private void assertRefused(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no refusal dialog", dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Failed", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(editor.isFinishing());
        dialog.dismiss();
    }

    /**
     * setText fires the field's text watchers, which is why the tests read the updated hint right
     * after typing.
     */
    private void type(int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a picker row opens a choice dialog, fetched as the latest dialog after the looper
     * idles.
     */
    private AlertDialog openPicker(int row) {
        editor.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.add(dialog.getListView().getItemAtPosition(i).toString());
        }
        return items;
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Passes the position as both position and id, as a list click would for this adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // A pick must close the picker.
        assertFalse(dialog.isShowing());
    }

    /**
     * Measures and lays out the list at a fixed 480 by 2000 pixels so its rows exist as child
     * views; only rows that fit in that height are returned.
     */
    private static List<View> layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Relays out the list on each call, so titles follow the adapter's current items.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : layout(list)) {
            titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }
}
