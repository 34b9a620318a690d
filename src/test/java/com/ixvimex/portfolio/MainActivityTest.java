/*
 * Drives MainActivity under Robolectric against the server that ServerRule starts for each test.
 * It checks the market list that the ticker poll fills, pull-to-refresh, the sort controls, the
 * header promotion and the screens the menus open. A test calls start() to build and resume the
 * activity, and usually waitForFirstPoll() before reading rows. Row text is read by laying the
 * RecyclerView out tall enough that every position is bound, then joining tvSymbol and tvMarket of
 * each coin row. Database counts go through count() with SQL on the Room database, and writes go
 * through ServerRule.onIo on a worker thread.
 */
package com.ixvimex.portfolio;

import static com.ixvimex.portfolio.ServerRule.onIo;
import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.database.MarketCoinDatabase;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.database.ticker.MarketFavoriteCoinTickerDao;
import com.ixvimex.portfolio.ui.main.favorite.FavoriteCoinEditActivity;
import com.ixvimex.portfolio.ui.main.market.MainMarketFragment;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinSortManager;
import com.ixvimex.portfolio.ui.search.MainSearchActivity;
import com.ixvimex.portfolio.utils.Common;
import com.ixvimex.portfolio.viewmodel.HomePageTickerViewModel;
import com.portfolio.cryptopia_tracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * The main screen, started as the launcher starts it, against the server replacement: the market
 * list from the ticker poll, refresh, sorting, the header promotion and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The rows of the first poll (USD): the "average" favourites, then the others in favourite order. */
    private static final List<String> FIRST_ROWS = Arrays.asList("BTC Average", "ETH Average",
            "BTC : USD gdax", "ETH : USD kraken", "BTC : USDT cryptopia", "ETH : USDT cryptopia",
            "ETH : BTC cryptopia", "LTC : BTC cryptopia", "XMR : BTC cryptopia", "DOGE : BTC cryptopia");

    /**
     * The rule starts a fresh server for each test and points the portfolio.server property at it,
     * so each activity started here fetches from that server.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Controller of the activity started last. tearDown ends its lifecycle, and start() replaces
     * it, so a test that starts the screen twice must destroy the first one itself.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Resets the sort method held by the manager got through getIns(), so a sort chosen in one
        // test does not shape the order another test expects; the custom FIRST_ROWS order needs
        // NONE.
        ExchangeCoinSortManager.getIns().setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.NONE);
    }

    @After
    public void tearDown() {
        // Null when a test fails before start(); otherwise the last started screen is paused,
        // stopped and destroyed so it does not linger into the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Removes the scheduler handlers that listPollsEvery15SecondsWhileShown installs;
        // RxJavaPlugins is static, so without this later tests would run on the test clock and the
        // trampoline.
        RxJavaPlugins.reset();
    }

    @Test
    public void appStartSeedsDefaultFavouritesAndShowsToolbarTabsAndMarketList() {
        start();
        // The flag is stored once the favourites are.
        waitUntil(() -> PortfolioPreference.getBoolean("loaded_default"));
        // The four default favourites are each stored once: an average row and a market row for
        // ETH/USD and for BTC/USD.
        assertEquals(1, favourites("average", "ETH", "USD"));
        assertEquals(1, favourites("kraken", "ETH", "USD"));
        assertEquals(1, favourites("average", "BTC", "USD"));
        assertEquals(1, favourites("gdax", "BTC", "USD"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(R.drawable.actionbar_logo_icon, shadowOf(toolbar.getLogo()).getCreatedFromResId());
        LinearLayout tabs = activity.findViewById(R.id.tabLayout);
        // Exactly two tabs, with Market selected on first start.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Market", tabText(tabs, 0).getText().toString());
        assertEquals("Wallet", tabText(tabs, 1).getText().toString());
        assertTrue(tabText(tabs, 0).isSelected());
        assertFalse(tabText(tabs, 1).isSelected());
        // The market screen is the fragment tagged TAG_MARKET, and its view sits directly inside
        // contentFrame.
        Fragment market = activity.getSupportFragmentManager().findFragmentByTag("TAG_MARKET");
        assertTrue(market instanceof MainMarketFragment);
        assertTrue(market.isVisible());
        assertEquals(activity.findViewById(R.id.contentFrame), market.getView().getParent());
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());

        // Recreated, as on rotation: the market tab is chosen again, over the one market fragment.
        controller.recreate();
        // recreate() makes a new activity instance, so the field must be read again before its
        // views are checked.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabText(activity.findViewById(R.id.tabLayout), 0).isSelected());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        int markets = 0;
        // Counts visible market fragments; a count above one would mean recreation added a
        // fragment on top of the restored one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            markets += f instanceof MainMarketFragment && f.isVisible() ? 1 : 0;
        }
        assertEquals(1, markets);
    }

    @Test
    public void marketListShowsPolledAverageCoinsThenFavouritesWithCryptopiaPairs() {
        start();
        waitForFirstPoll();

        // With the sort method NONE from setUp, the rows keep the FIRST_ROWS order.
        assertEquals(FIRST_ROWS, rows());
        // Once rows are shown, both the cover and the loading view are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.coverLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        View gdax = row("BTC : USD gdax");
        assertEquals("6452.1", text(gdax, R.id.tvPrice));
        // tvCurrency repeats the price in the pair's own quote, while tvPrice is in the display
        // currency; both are USD here, so both read 6452.1.
        assertEquals("= 6452.1 USD", text(gdax, R.id.tvCurrency));
        assertEquals("+1.24%", text(gdax, R.id.tvPercentage));
        // For a BTC quote, the currency line uses the ฿ sign.
        assertEquals("= ฿0.07271", text(row("ETH : BTC cryptopia"), R.id.tvCurrency));
        View average = row("BTC Average");
        // The average row has no single quote market, so its currency line is hidden.
        assertEquals(View.GONE, average.findViewById(R.id.tvCurrency).getVisibility());
        // The average folds the coin's stored markets, weighted by volume, USDT/USD converting USDT.
        double usdt = (1.0012 * 1523987 + 1.0008 * 845213) / (1523987 + 845213);
        // Worked: USDT/USD ≈ (1.0012·1523987 + 1.0008·845213) / 2369200 ≈ 1.00106. The three USDT
        // prices are scaled by that, then weighted by volume with the three USD prices over a
        // total volume of 48140.3.
        double btc = (6452.1 * 8921.4 + 6448.7 * 3124.9 + 6455.0 * 612.3
                + (6447.5 * 4123.8 + 6449.99 * 31234.5 + 6461.2 * 123.4) * usdt)
                / (8921.4 + 3124.9 + 612.3 + 4123.8 + 31234.5 + 123.4);
        // The shown text is parsed back, so the check allows the formatted price to be rounded
        // within 1e-3.
        assertEquals(btc, Double.parseDouble(text(average, R.id.tvPrice)), 1e-3);
        // Six cryptopia pairs were added as favourites on the first run, matching the six
        // cryptopia rows of FIRST_ROWS.
        assertEquals(6, favourites("cryptopia", null, null));
    }

    @Test
    public void pullToRefreshFetchesAgainAndToastsWhenDone() throws Exception {
        start();
        waitForFirstPoll();
        // Added after the first poll, so only the refresh can fetch this pair's ticker and show
        // its row.
        addFavourite("bittrex", "BCC", "BTC");

        pull();
        // The toast marks the end of a successful refresh; the spinner is checked only after it.
        waitUntil(() -> "Prices updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // The new row can appear after the toast, hence a second wait.
        waitUntil(() -> rows().contains("BCC : BTC bittrex"));
        assertEquals("= ฿0.1179", text(row("BCC : BTC bittrex"), R.id.tvCurrency));
    }

    @Test
    public void titleCoinTapTogglesAscendingDescendingIsKeptAndFloatsWhenScrolled() {
        start();
        waitForFirstPoll();

        // From NONE, a first tap on Coin sorts ascending, which is stored as sort_method 2.
        click(titleRow().findViewById(R.id.tvCoin));
        List<String> ascending = rows();
        assertEquals(Arrays.asList("BTC Average", "BTC : USD gdax", "BTC : USDT cryptopia", "DOGE : BTC cryptopia",
                "ETH Average", "ETH : BTC cryptopia", "ETH : USD kraken", "ETH : USDT cryptopia",
                "LTC : BTC cryptopia", "XMR : BTC cryptopia"), ascending);
        assertEquals("Coin↑", text(titleRow(), R.id.tvCoin));
        assertEquals(2, PortfolioPreference.getInt("sort_method"));

        // A second tap reverses the order exactly and stores 1, while the price title keeps no
        // arrow.
        click(titleRow().findViewById(R.id.tvCoin));
        List<String> descending = new ArrayList<>(ascending);
        Collections.reverse(descending);
        assertEquals(descending, rows());
        assertEquals("Coin↓", text(titleRow(), R.id.tvCoin));
        assertEquals("Price(USD)", text(titleRow(), R.id.tvPrice));
        assertEquals(1, PortfolioPreference.getInt("sort_method"));

        // titleLayout is the floating copy of the title row, hidden while the row at position 1 is
        // on screen.
        View floating = activity.findViewById(R.id.titleLayout);
        assertEquals(View.GONE, floating.getVisibility());
        // A 200 px tall list leaves rows below the fold, so scrolling by 1000 moves the title row
        // off screen and the floating copy shows with the same arrow.
        layout(200);
        list.scrollBy(0, 1000);
        assertEquals(View.VISIBLE, floating.getVisibility());
        assertEquals("Coin↓", text(floating, R.id.tvCoin));
        // Scrolling back further than was scrolled stops at the top, which brings the title row
        // back and hides the copy.
        list.scrollBy(0, -5000);
        assertEquals(View.GONE, floating.getVisibility());
    }

    @Test
    public void sortMenuChecksCurrentMethodSortsAndOpensFavouriteEditor() {
        start();
        waitForFirstPoll();

        // ivMore on the title row opens the sort popup, which is reached as the application's
        // latest popup window.
        click(titleRow().findViewById(R.id.ivMore));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RadioGroup methods = popup.getContentView().findViewById(R.id.radioGroup);
        // Seven radio buttons, with Custom order first and checked while the method is NONE.
        assertEquals(7, methods.getChildCount());
        assertEquals("Custom order", ((RadioButton) methods.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) methods.getChildAt(0)).isChecked());

        // The button at index 3 is price descending: it stores 3, closes the popup and puts the
        // arrow on the price title.
        click(methods.getChildAt(3));
        assertFalse(popup.isShowing());
        assertEquals(3, PortfolioPreference.getInt("sort_method"));
        assertEquals("Price(USD)↓", text(titleRow(), R.id.tvPrice));
        List<String> rows = rows();
        // Worked: BTC : USDT cryptopia shows 6461.2 × ≈1.00106 ≈ 6468.05. That is above the BTC
        // average and gdax's 6452.1, and DOGE is cheapest.
        assertEquals(Arrays.asList("BTC : USDT cryptopia", "BTC Average", "BTC : USD gdax"), rows.subList(0, 3));
        assertEquals("DOGE : BTC cryptopia", rows.get(rows.size() - 1));

        click(titleRow().findViewById(R.id.ivMore));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup methodsAgain = popup.getContentView().findViewById(R.id.radioGroup);
        // Reopened, the popup checks the stored method.
        assertTrue(((RadioButton) methodsAgain.getChildAt(3)).isChecked());
        // The edit link closes the popup and starts the favourite editor for a result.
        click(popup.getContentView().findViewById(R.id.tvEditFavorite));
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(291, editor.requestCode);
        assertEquals(FavoriteCoinEditActivity.class.getName(), editor.intent.getComponent().getClassName());

        // The editor changed the order: the list switches to the custom order.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, null);
        // RESULT_OK from the editor resets sort_method to 0, drops the arrow and restores the
        // favourite order.
        assertEquals(0, PortfolioPreference.getInt("sort_method"));
        assertEquals("Price(USD)", text(titleRow(), R.id.tvPrice));
        assertEquals(FIRST_ROWS, rows());
    }

    @Test
    public void importKeyPromptOpensPromotionWhoseButtonOpensTheStoreListing() {
        start();
        waitForFirstPoll();
        // Position 0 is the header; its import-key prompt shows after the first poll.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, header.findViewById(R.id.tvImportKey).getVisibility());

        // Tapping the header opens the promotion dialog; its positive button starts the store
        // listing.
        click(header);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.ixvimex.portfolio&referrer=utm_source%3Dcryptopia_tracker"),
                store.getData());
        // The intent is pinned to the store app's package, not left to resolution.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        List<String> events = new ArrayList<>();
        // The show and click events are read back from the log tag Answers, in that order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            events.add(item.msg);
        }
        assertEquals(Arrays.asList("promotion_ixvimex_show", "promotion_ixvimex_click"), events);
    }

    @Test
    public void addMoreRowSearchSettingsAndAboutOpenTheirScreens() {
        start();
        waitForFirstPoll();

        // The last adapter position is the add-more row.
        View tail = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        click(tail.findViewById(R.id.layoutAdd));
        assertEquals(MainSearchActivity.class.getName(), nextStarted());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        click(search.findViewById(R.id.search_button));
        assertEquals(MainSearchActivity.class.getName(), nextStarted());
        // The search action starts the search screen and leaves the search view iconified, so no
        // inline query field stays open.
        assertTrue(search.isIconified());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        // Settings is started for a result, which currencyChangeFromSettingsShowsPricesConverted
        // relies on; About is started plainly.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        assertEquals(AboutActivity.class.getName(), nextStarted());
    }

    /** Server down: with nothing stored the error layout shows; with rows stored they stay. */
    @Test
    public void serverDownShowsErrorLayoutOnlyWhenNoRowsAreStored() throws Throwable {
        // The server is stopped before the screen starts, so the first poll fails with nothing
        // stored.
        serverRule.server.stop();
        start();
        waitUntil(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coverLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertTrue(rows().isEmpty());
        // Ended here because start() below replaces the controller field.
        controller.pause().stop().destroy();

        // A new server on a new port; the rule updates portfolio.server, so the next activity
        // reaches it.
        serverRule.restart();
        start();
        waitForFirstPoll();
        // Stopped after the rows are stored, so the refresh fails but the stored rows remain.
        serverRule.server.stop();
        pull();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Waits for the spinner to stop, since no toast marks a failed refresh.
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(FIRST_ROWS, rows());
        assertEquals(View.GONE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coverLayout).getVisibility());
        // No toast at all: the "Prices updated" toast follows a successful refresh only.
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // A server answering a message where the list belongs ends the poll with the error layout.
        database().getOpenHelper().getWritableDatabase().execSQL("delete from market_ticker");
        // Port 0 lets the system pick a free port, which is read back for the property below.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            // A JSON object with a message where the ticker list is expected; the status is 200,
            // so only the body is wrong.
            byte[] body = "{\"message\":\"Maintenance\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Overrides the rule's property; ServerRule.after clears it once the test ends.
        System.setProperty("portfolio.server", "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            start();
            waitUntil(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        } finally {
            // Stopped in finally, so the port is freed even when the wait fails.
            page.stop(0);
        }
    }

    /** The floating title sorts by price and change, each tap reversing the order. */
    @Test
    public void floatingTitleSortsByPriceAndChangeBothWays() {
        start();
        waitForFirstPoll();
        View floating = activity.findViewById(R.id.titleLayout);

        // A price tap on the floating title sorts price ascending (stored as 4), so DOGE, the
        // cheapest, comes first.
        click(floating.findViewById(R.id.tvPrice));
        assertEquals("Price(USD)↑", text(floating, R.id.tvPrice));
        assertEquals(4, PortfolioPreference.getInt("sort_method"));
        assertEquals("DOGE : BTC cryptopia", rows().get(0));
        click(floating.findViewById(R.id.tvPrice));
        assertEquals("Price(USD)↓", text(floating, R.id.tvPrice));
        // The floating copy and the title row show the same arrow.
        assertEquals("Price(USD)↓", text(titleRow(), R.id.tvPrice));
        assertEquals("DOGE : BTC cryptopia", rows().get(FIRST_ROWS.size() - 1));

        // Tapping Change moves sorting to change ascending (stored as 6) and clears the price
        // arrow.
        click(floating.findViewById(R.id.tvChange));
        assertEquals("Change↑", text(floating, R.id.tvChange));
        assertEquals("Price(USD)", text(floating, R.id.tvPrice));
        assertEquals(6, PortfolioPreference.getInt("sort_method"));
        // ends() checks only the first and last rows: ETH : BTC cryptopia has the lowest change
        // and DOGE the highest.
        assertEquals(Arrays.asList("ETH : BTC cryptopia", "DOGE : BTC cryptopia"), ends(rows()));
        click(floating.findViewById(R.id.tvChange));
        assertEquals("Change↓", text(floating, R.id.tvChange));
        // Tapped again, the order reverses to change descending, stored as 5.
        assertEquals(5, PortfolioPreference.getInt("sort_method"));
        assertEquals(Arrays.asList("DOGE : BTC cryptopia", "ETH : BTC cryptopia"), ends(rows()));
    }

    /** A currency change in the settings shows the list again converted to that currency. */
    @Test
    public void currencyChangeFromSettingsShowsPricesConverted() {
        start();
        waitForFirstPoll();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();

        // Stores EUR as the settings screen would, then hands back its result with key_change, so
        // the main screen reloads.
        PortfolioPreference.putString("currency_setting", "EUR");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_change", "change_currency"));
        double eur = 0.8571;
        // Worked: 6452.1 × 0.8571 ≈ 5530.09 before precisionPrice formats it; the wait covers the
        // reload.
        waitUntil(() -> text(row("BTC : USD gdax"), R.id.tvPrice).equals(Common.precisionPrice(6452.1 * eur)));
        // The quote-currency line stays in the pair's own USD.
        assertEquals("= 6452.1 USD", text(row("BTC : USD gdax"), R.id.tvCurrency));
        // USDT in euros: the volume-weighted USDT/USD of kraken and bittrex.
        double usdt = (1.0012 * 1523987 + 1.0008 * 845213) / (1523987 + 845213) * eur;
        // USDT pairs are converted through the USDT/USD rate, then to euros: 6461.2 × ≈1.00106 ×
        // 0.8571.
        assertEquals(Common.precisionPrice(6461.2 * usdt), text(row("BTC : USDT cryptopia"), R.id.tvPrice));
        assertEquals("Price(EUR)", text(titleRow(), R.id.tvPrice));
        assertEquals(FIRST_ROWS, rows());
    }

    /** The default favourites and the cryptopia pairs are added on the first run only. */
    @Test
    public void firstRunFavouritesAreAddedOnlyOnce() throws Exception {
        start();
        waitForFirstPoll();
        // prloaded_ticker_pair marks the cryptopia pairs as added.
        assertTrue(PortfolioPreference.getBoolean("prloaded_ticker_pair"));
        // Deletes one cryptopia pair and one default favourite through the DAO on a worker thread.
        onIo(() -> {
            MarketFavoriteCoinTickerDao dao = database().getFavoriteCoinTickerDao();
            dao.deleteFavoriteTicker(dao.queryFavoriteTicker("cryptopia", "DOGE", "BTC"));
            dao.deleteFavoriteTicker(dao.queryFavoriteTicker("gdax", "BTC", "USD"));
        });

        // A refresh does not add the deleted pair back, so the pair seeding did not run again.
        pull();
        waitUntil(() -> "Prices updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rows().contains("DOGE : BTC cryptopia"));
        assertFalse(rows().contains("BTC : USD gdax"));
        assertEquals(0, favourites("cryptopia", "DOGE", "BTC"));

        // Started again: the stored flag keeps the default favourites from being seeded again.
        ((PortfolioApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Nothing is expected to change, so there is no condition to wait for; a fixed pause gives
        // any background seeding time to run.
        Thread.sleep(500);
        assertEquals(0, favourites("gdax", "BTC", "USD"));
        // The untouched default favourite is still stored once, not duplicated.
        assertEquals(1, favourites("kraken", "ETH", "USD"));
    }

    /** The list polls again every 15 s while the screen is shown, and not once it is stopped. */
    @Test
    public void listPollsEvery15SecondsWhileShown() throws Exception {
        // The test clock takes the computation scheduler, so interval timers fire only when
        // advanced, and io work runs at once on the thread that schedules it.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        start();
        // Advancing by zero runs what is due now, which is the first poll.
        advance(clock, 0);
        waitForFirstPoll();

        addFavourite("bittrex", "BCC", "BTC");
        // 14 s after the first poll the next one has not run, so the new favourite's ticker is not
        // stored.
        advance(clock, 14);
        assertEquals(0, tickers("bittrex", "BCC", "BTC"));
        // At 15 s the second poll stores the ticker and shows the row.
        advance(clock, 1);
        waitUntil(() -> rows().contains("BCC : BTC bittrex"));

        // Stopped: no poll stores the pair's ticker again.
        controller.pause().stop();
        database().getOpenHelper().getWritableDatabase().execSQL(
                "delete from market_ticker where base = ? and quote = ?", new Object[] {"BCC", "BTC"});
        advance(clock, 15);
        assertEquals(0, tickers("bittrex", "BCC", "BTC"));
        controller.start().resume();
        // On resume a poll runs with no time passing.
        advance(clock, 0);
        waitUntil(() -> tickers("bittrex", "BCC", "BTC") == 1);
    }

    private void start() {
        // setup() runs create, start and resume and makes the activity visible; the idle then runs
        // what those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Read again for each new activity, since a new start gives a new list.
        list = activity.findViewById(R.id.recyclerView);
    }

    /** Waits until the first poll has answered and its rows are shown. */
    private void waitForFirstPoll() {
        // The LiveData of the view model scoped to this activity, the same one the screen
        // observes.
        LiveData<Resource<List<MarketCoinTickerAsset>>> shown =
                ViewModelProviders.of(activity).get(HomePageTickerViewModel.class).getMarketTickerListFavoriteData();
        // The row count is checked as well, so the wait ends only once all ten rows are bound.
        waitUntil(() -> shown.getValue() != null && shown.getValue().status == Status.SUCCESS
                && rows().size() == FIRST_ROWS.size());
    }

    /** Lays the list out with the given height, so the rows in it are bound to views. */
    private void layout(int height) {
        // Width is 480 exactly; positions outside the given height are not bound to view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** The coin rows shown, each as "symbol market". */
    private List<String> rows() {
        // 4000 px tall so every position has a view holder; findViewHolderForAdapterPosition gives
        // null for unbound ones.
        layout(4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only items of view type 3 are taken as coin rows; the header, title and add-more
            // rows are skipped.
            if (list.getAdapter().getItemViewType(i) == 3) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                rows.add(text(row, R.id.tvSymbol) + " " + text(row, R.id.tvMarket));
            }
        }
        return rows;
    }

    private View row(String symbolMarket) {
        // The index among coin rows plus 2 gives the adapter position, because the coin rows
        // follow the header at 0 and the title row at 1.
        int index = rows().indexOf(symbolMarket);
        return list.findViewHolderForAdapterPosition(index + 2).itemView;
    }

    private View titleRow() {
        layout(4000);
        // Position 1 is the title row with the Coin, Price and Change labels and the sort menu.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    private static void click(View view) {
        // performClick returns false when no listener took the tap, which fails the test here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> ends(List<String> rows) {
        // Returns the first and last rows; needs at least one row.
        return Arrays.asList(rows.get(0), rows.get(rows.size() - 1));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static TextView tabText(ViewGroup tabs, int index) {
        return tabs.getChildAt(index).findViewById(R.id.tvTab);
    }

    private String nextStarted() {
        // Takes the next started intent off the activity's queue, so each call sees the following
        // one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Drags the list down far enough to start a refresh, as a finger would. */
    private void pull() throws ReflectiveOperationException {
        // Lays the list out first, so the drag meets a list whose rows are placed at its top.
        layout(4000);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the drag goes down 500 px from y=100 in 20 px steps.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // The release starts refreshing, but onRefresh has not run yet.
        assertTrue(swipe.isRefreshing());
        // The spinner calls the listener when its settling animation ends on screen, which only a
        // drawn window does; it is called here as the spinner would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Moves the poll clock on, on another thread as the app's polls never run on the main one. */
    private static void advance(TestScheduler clock, long seconds) throws InterruptedException {
        // onIo joins the thread, so each timer due within the span, and the io work it sets off on
        // the trampoline, has run when this returns.
        onIo(() -> clock.advanceTimeBy(seconds, TimeUnit.SECONDS));
    }

    private static MarketCoinDatabase database() {
        return PortfolioApplication.getInstance().getMarketCoinDatabase();
    }

    private static void addFavourite(String market, String base, String quote) throws InterruptedException {
        MarketCoinFavoriteTicker favourite = new MarketCoinFavoriteTicker();
        favourite.market = market;
        favourite.base = base;
        favourite.quote = quote;
        // Inserted on a worker thread, as the other DAO writes in these tests are.
        onIo(() -> database().getFavoriteCoinTickerDao().insertFavoriteTicker(favourite));
    }

    private static int favourites(String market, String base, String quote) {
        return count("favorite_market_ticker", market, base, quote);
    }

    private static int tickers(String market, String base, String quote) {
        return count("market_ticker", market, base, quote);
    }

    /** Rows of the table for the market and, if given, the pair. */
    private static int count(String table, String market, String base, String quote) {
        // The table name is concatenated because placeholders bind values only, and the pair is
        // matched only when base is given. Example: favourites("cryptopia", null, null) becomes
        // "select count(*) from favorite_market_ticker where market = ?" with one argument.
        String sql = "select count(*) from " + table + " where market = ?"
                + (base == null ? "" : " and base = ? and quote = ?");
        Object[] args = base == null ? new Object[] {market} : new Object[] {market, base, quote};
        try (Cursor c = database().query(sql, args)) {
            // count(*) returns exactly one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
