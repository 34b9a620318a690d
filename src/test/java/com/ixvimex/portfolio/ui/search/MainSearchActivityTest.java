/*
 * Robolectric tests of the coin search screens, MainSearchActivity and CoinSerachActivity, run
 * against the ServerRule server and the app's market coin database. Before each test the display
 * currency is set to EUR and prices are polled. Each test then calls open() first, which fills the
 * activity, searchView, list and emptyText fields that every other helper reads. type() enters a
 * query, waits until the loading view is gone, then lays the list out so rows(), text() and star()
 * can reach bound rows. Results are read from the row views and checked against database tables
 * with count().
 */
package com.ixvimex.portfolio.ui.search;

import static com.ixvimex.portfolio.ServerRule.onIo;
import static com.ixvimex.portfolio.ServerRule.pollPrices;
import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvimex.portfolio.CoinHistoryActivity;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.PortfolioPreference;
import com.ixvimex.portfolio.ServerRule;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.database.ticker.MarketSearchCoinTicker;
import com.portfolio.cryptopia_tracker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {
    /**
     * The last test stops this rule's server partway through, so that later requests fail.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private Activity activity;
    private SearchView searchView;
    private RecyclerView list;
    private TextView emptyText;

    /** The main screen has loaded the prices (market_ticker) in euros before the search opens. */
    @Before
    public void loadPrices() {
        PortfolioPreference.putString("currency_setting", "EUR");
        pollPrices();
    }

    private void open(Class<? extends SearchActivity> screen) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs tasks queued during startup before any view is looked up.
        activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search view is not in the activity's layout: it is the action view of the
        // action_search item in the toolbar menu.
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        list = activity.findViewById(R.id.lv_tickers_list);
        emptyText = activity.findViewById(R.id.empty_view);
    }

    /** Types text and waits for the search to finish (list or empty text shown). */
    private void type(String text) {
        // Passing false changes the query text without submitting it, so only the text-change path
        // runs.
        searchView.setQuery(text, false);
        // The first test shows the loading view turns visible as soon as text is set, so waiting
        // for it to leave VISIBLE waits for the search to end, whether rows or the empty text
        // follow.
        waitUntil(() -> activity.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        layout();
    }

    /** Lays out every row, so each is bound to its view. */
    private void layout() {
        // findViewHolderForAdapterPosition only finds rows that were laid out, so the list is
        // given an exact 480x4000 size before rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private View row(int position) {
        // Throws NullPointerException for a position with no bound row, which is why callers lay
        // out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Each search row as "market pair". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // For example, market kraken and pair text XMR (Monero) : USD give "kraken XMR
            // (Monero) : USD".
            rows.add(text(i, R.id.textViewMarket) + " " + text(i, R.id.textViewCurrencyPair));
        }
        return rows;
    }

    private int star(int position) {
        // Lays out again on every call because star() is polled inside waitUntil after a click, so
        // a row rebound since then shows its new icon.
        layout();
        // Robolectric's drawable shadow reports the resource id the drawable was created from,
        // which is compared with R.mipmap.collect_selected or collect_unselected.
        return shadowOf(((ImageView) row(position).findViewById(R.id.imageViewCollected)).getDrawable())
                .getCreatedFromResId();
    }

    private static int count(String table, String market, String base, String quote) {
        // Counts rows of the named table with this market, base and quote. The three values are
        // bound as query arguments, and try-with-resources closes the cursor.
        try (Cursor c = PortfolioApplication.getInstance().getMarketCoinDatabase().query("select count(*) from "
                + table + " where market = ? and base = ? and quote = ?", new Object[] {market, base, quote})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void searchShowsMatchesInDisplayCurrencyEmptyTextClearsAndCloses() {
        open(MainSearchActivity.class);
        // A single letter must show the loading view at once, before any waiting.
        searchView.setQuery("x", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        type("xm");

        assertEquals(View.VISIBLE, list.getVisibility());
        // Six XMR rows, ordered by market and then by quote.
        assertEquals(Arrays.asList("binance XMR (Monero) : BTC", "bittrex XMR (Monero) : BTC",
                "bittrex XMR (Monero) : USD", "cryptopia XMR (Monero) : BTC", "kraken XMR (Monero) : BTC",
                "kraken XMR (Monero) : USD"), rows());
        MarketCoinTickerAsset krakenUsd = ((MainSearchAdapter) list.getAdapter()).getItem(5);
        assertEquals("EUR", krakenUsd.currency);
        // Row 5 is kraken XMR/USD. It carries currency EUR, and latest times mediatorprice must
        // equal 119.86 × 0.8571, about 102.73, within 1e-6.
        assertEquals(119.86 * 0.8571, krakenUsd.latest * krakenUsd.mediatorprice, 1e-6);

        // xz matches nothing, so the list gives way to the search_coin_market_empty text.
        type("xz");
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(activity.getString(R.string.search_coin_market_empty), emptyText.getText().toString());

        type("xm");
        assertEquals(6, list.getAdapter().getItemCount());
        // Clearing the query empties the adapter and hides the empty text as INVISIBLE, not GONE.
        type("");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, emptyText.getVisibility());

        // search_close_btn is appcompat's SearchView close button; tapping it with an empty query
        // must finish the screen.
        activity.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starAddsThenRemovesTheFavouriteAndStoresItsTicker() {
        open(MainSearchActivity.class);
        type("xm");
        assertEquals(R.mipmap.collect_unselected, star(0));

        // The toast is checked at once, while the database writes and the selected icon are
        // awaited. After adding, favorite_market_ticker and market_ticker each hold one binance
        // XMR/BTC row.
        row(0).findViewById(R.id.imageViewCollected).performClick();
        assertEquals(activity.getString(R.string.collect_toast_add), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> count("favorite_market_ticker", "binance", "XMR", "BTC") == 1
                && count("market_ticker", "binance", "XMR", "BTC") == 1 && star(0) == R.mipmap.collect_selected);

        // A second tap removes the favourite row; the market_ticker row is not checked after that.
        row(0).findViewById(R.id.imageViewCollected).performClick();
        assertEquals(activity.getString(R.string.collect_toast_remove), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> count("favorite_market_ticker", "binance", "XMR", "BTC") == 0
                && star(0) == R.mipmap.collect_unselected);
    }

    @Test
    public void tapOpensCoinHistoryOfThePairFromSearch() {
        open(MainSearchActivity.class);
        type("xm");
        // Row 5 is kraken XMR/USD, as in the first test, so the started CoinHistoryActivity intent
        // must carry XMR, USD, kraken and from=search.
        row(5).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoinHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XMR", intent.getStringExtra("base"));
        assertEquals("USD", intent.getStringExtra("quote"));
        assertEquals("kraken", intent.getStringExtra("market"));
        assertEquals("search", intent.getStringExtra("from"));
    }

    @Test
    public void coinPickerListsEachCoinOnceAndReturnsThePickedOne() {
        open(CoinSerachActivity.class);
        // bitcoin matches two coins, and each is listed once as symbol plus name.
        type("bitcoin");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("BTC (Bitcoin)", text(0, R.id.tvCoin));
        assertEquals("BCC (Bitcoin Cash)", text(1, R.id.tvCoin));

        // Picking row 1 returns RESULT_OK with BCC and its display name, and finishes the screen.
        row(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("BCC", shadowOf(activity).getResultIntent().getStringExtra("extra_symbol"));
        assertEquals("BCC (Bitcoin Cash)", shadowOf(activity).getResultIntent().getStringExtra("extra_name"));
        assertTrue(activity.isFinishing());
    }

    /** Exact base, then exact full name, then exact market (any case), then market, base, quote A-Z. */
    @Test
    public void resultsAreOrderedByExactBaseNameMarketThenAlphabetically() throws Exception {
        // The six rows are inserted through the search DAO inside ServerRule.onIo and join the
        // loaded data, in which bittrex and cryptopia already list DOGE/BTC.
        onIo(() -> PortfolioApplication.getInstance().getMarketCoinDatabase()
                .getSearchCoinTickerDao().insertMarketTicker(Arrays.asList(
                        searchTicker("doge", "AAA", "BTC", "Aaa"), searchTicker("xyz", "DOGEX", "BTC", "Doge"),
                        searchTicker("zzz", "DOGE", "BTC", "Dogecoin"), searchTicker("aaa", "DOGEY", "BTC", "Dogey"),
                        searchTicker("aaa", "DOGEA", "USD", "Dogea"), searchTicker("aaa", "DOGEA", "BTC", "Dogea"))));
        open(MainSearchActivity.class);
        type("Doge");

        // Trace for Doge: rows whose base is exactly DOGE come first, sorted by market (bittrex,
        // cryptopia, zzz). Next comes full name Doge (xyz DOGEX), then market doge (doge AAA). The
        // other DOGE-prefixed bases follow by market, base and quote, so aaa DOGEA BTC comes
        // before aaa DOGEA USD and aaa DOGEY BTC.
        assertEquals(Arrays.asList("bittrex DOGE (Dogecoin) : BTC", "cryptopia DOGE (Dogecoin) : BTC",
                "zzz DOGE (Dogecoin) : BTC", "xyz DOGEX (Doge) : BTC", "doge AAA (Aaa) : BTC",
                "aaa DOGEA (Dogea) : BTC", "aaa DOGEA (Dogea) : USD", "aaa DOGEY (Dogey) : BTC"), rows());
    }

    private static MarketSearchCoinTicker searchTicker(String market, String base, String quote, String name) {
        MarketSearchCoinTicker ticker = new MarketSearchCoinTicker();
        ticker.market = market;
        ticker.base = base;
        ticker.quote = quote;
        ticker.full_name = name;
        // The chained assignment sets both latest and volume to 1; timestamp is the current time
        // in seconds.
        ticker.latest = ticker.volume = 1;
        ticker.timestamp = System.currentTimeMillis() / 1000;
        return ticker;
    }

    /** The cache: no request while the first letter stays and its rows are fresh, one when it changes. */
    @Test
    public void sameFirstLetterIsServedFromCacheAndANewOneAsksTheServer() {
        open(MainSearchActivity.class);
        // Typing x loads that letter's rows from the server. The server is then stopped, so any
        // further request fails.
        type("x");
        serverRule.server.stop();

        // xmr starts with the same letter, so its six rows still appear without the server.
        type("xmr");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(6, list.getAdapter().getItemCount());

        // l is a new first letter, so it needs the server and fails: the list turns INVISIBLE and
        // the empty text shows failed_to_connect_server.
        type("l");
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(activity.getString(R.string.failed_to_connect_server), emptyText.getText().toString());
    }
}
