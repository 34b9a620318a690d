/*
 * Runs CoinHistoryActivity under Robolectric with euros as the display currency and checks its
 * title, prices, market rows, sort controls, favourites, alert menu item and candle chart. setUp
 * loads the search ticker data before any screen opens; open then builds one activity at a time
 * from base, quote and market extras, destroying the previous one, and tearDown destroys the last.
 * Helpers read the chart's first candle and line data sets and the laid-out rows of the markets
 * list, and most checks pass a condition to waitUntil before asserting. Three tests call private
 * methods by reflection, feeding them synthetic candles from days so the chart rules can be
 * checked with known numbers.
 */
package com.ixvimex.portfolio;

import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.ixvimex.livedata.network.Resource;
import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.alert.AlertConfig;
import com.ixvimex.portfolio.alert.AlertConfigActivity;
import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.data.MarketCandleData;
import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.repository.MarketHistoryPriceRepository;
import com.ixvimex.portfolio.repository.MarketSearchTickerRepository;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinSortManager;
import com.ixvimex.portfolio.utils.Common;
import com.ixvimex.portfolio.widget.SingleLineTextFrame;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The coin detail screen against the server replacement, in euros. Its markets list comes from
 * search_market_ticker (from=search), filled as the search screen fills it; the screen's own
 * polling fills market_ticker, which converts the prices.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinHistoryActivityTest {
    /** USD/EUR of market_data.json. */
    private static final double EUR = 0.8571;
    /**
     * One hour in milliseconds, the spacing of hourly candles and the step used for hourly
     * synthetic data.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Controller of the open activity, null once close has destroyed it; open always closes the
     * previous one first.
     */
    private ActivityController<CoinHistoryActivity> controller;
    private CoinHistoryActivity activity;

    @Before
    public void setUp() {
        // The display currency and list order are set before any screen opens: markets ascending,
        // favourites not put first, which the expected row orders rely on.
        PortfolioPreference.putString("currency_setting", "EUR");
        ExchangeCoinSortManager.getIns().setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.MARKET_ASC);
        ExchangeCoinSortManager.getIns().setCoinSortFavoriteFirst(false);
        LiveData<Resource<List<MarketCoinTickerAsset>>> search =
                new MarketSearchTickerRepository().searchTicker("btc", "EUR");
        // A LiveData without an active observer need not load, so an empty observer keeps the
        // search running until it reports SUCCESS.
        search.observeForever(r -> { });
        waitUntil(() -> search.getValue() != null && search.getValue().status == Status.SUCCESS);
    }

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void openingAPairShowsTickerAndItsMarketsInTheDisplayCurrencyAverageFirst() {
        open("BTC", "USD", "gdax");
        // Seven rows: the Average row followed by six exchange rows, one exchange appearing twice.
        waitUntil(() -> markets().size() == 7);

        assertEquals("BTC : USD(gdax)", activity.getSupportActionBar().getTitle());
        // The shown price is the USD price converted at the EUR rate and printed with two
        // decimals: 6452.1 times 0.8571 gives 5530.09.
        assertEquals(String.format(Locale.ENGLISH, "%.2f", 6452.1 * EUR), text(R.id.textViewPrice));
        assertEquals("+1.24%", text(R.id.textViewChangePercent));
        assertEquals("8921.4000 (BTC)", text(R.id.textView24VolValue));
        // With ascending market order the Average row stays first and the exchanges follow
        // alphabetically.
        assertEquals(Arrays.asList("Average", "binance", "bittrex", "bittrex", "cryptopia", "gdax", "kraken"), markets());
        View gdax = row("gdax");
        assertEquals(Common.precisionPrice(6452.1 * EUR),
                ((SingleLineTextFrame) gdax.findViewById(R.id.priceTextFrame)).getTextView().getText().toString());
        // Each row also shows the price in its own quote currency, unconverted.
        assertEquals("= 6452.1 USD", ((TextView) gdax.findViewById(R.id.tvPriceBTC)).getText().toString());
        // The row of the opened market carries the selected marker.
        assertEquals(View.VISIBLE, gdax.findViewById(R.id.viewSelected).getVisibility());
        // The latest dialog the screen showed must be closed by the time the rows are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Weekly with too few days shows "no history data"
    @Test
    public void backendChartsHourlyDailyWeeklyWithMovingAverageAndMarker() {
        open("BTC", "USDT", "binance");
        waitUntil(() -> candles().size() > 0);
        List<CandleEntry> hourly = candles();
        // About a week of hourly candles; the delta of 1 accepts 167 to 169.
        assertEquals(7 * 24, hourly.size(), 1);
        List<Entry> ma = movingAverage();
        // The first 24 candles have no 24 earlier closes, so the average line starts at x = 24 and
        // holds 24 fewer points.
        assertEquals(hourly.size() - 24, ma.size());
        double sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += price(hourly.get(i)).close;
        }
        assertEquals(24f, ma.get(0).getX(), 0f);
        // Its first point is the mean of the closes of candles 0 to 23, within a relative error of
        // one in a million.
        assertEquals(sum / 24, ma.get(0).getY(), sum / 24 * 1e-6);

        HistoryPrice last = price(hourly.get(hourly.size() - 1));
        // Highlighting the last candle of data set 0 fills the marker: time as hours and minutes,
        // high and low in the quote currency, volume in the base coin.
        chart().highlightValue(hourly.size() - 1, 0);
        assertEquals(new SimpleDateFormat("HH:mm").format(last.date), text(R.id.marker_time));
        assertEquals(Common.precisionPrice(last.high) + " USDT", text(R.id.marker_high));
        assertEquals(Common.precisionPrice(last.low) + " USDT", text(R.id.marker_low));
        assertEquals(Common.precisionPrice(last.volume) + " BTC", text(R.id.marker_vol));

        click(R.id.tvDaily);
        assertEquals("MA(7d)", text(R.id.tvDesc));
        // Fewer than 100 candles means the daily data has replaced the hourly; about 60 days are
        // expected, and the 7-day average lacks the first 7.
        waitUntil(() -> candles().size() < 100);
        assertEquals(60, candles().size(), 1);
        assertEquals(candles().size() - 7, movingAverage().size());

        click(R.id.tvWeekly);
        assertEquals("MA(1m)", text(R.id.tvDesc));
        waitUntil(() -> candles().size() < 55);
        HistoryPrice week = price(candles().get(0));
        // A weekly candle runs from its first day to its last, six days apart for a full week.
        assertEquals(6 * DAY, week.endDate.getTime() - week.date.getTime());
        // Weekly candles are drawn only where four earlier weeks exist for the average, so candles
        // and average points match one to one.
        assertEquals(candles().size(), movingAverage().size());
        chart().highlightValue(0, 0);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd");
        // The weekly marker shows the week's first and last day instead of a time.
        assertEquals(day.format(week.date) + " - " + day.format(week.endDate), text(R.id.marker_time));

        open("DOGE", "USDT", "binance");
        // This pair has no chart data, so the screen shows the no-chart message in place of
        // candles.
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);
        assertEquals("No chart data for this market", text(R.id.textViewWhenNoChart));

        open("DOGE", "BTC", "bittrex");
        waitUntil(() -> candles().size() > 0);
        click(R.id.tvWeekly);
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);
        // This pair has hourly candles but too few days to fold into weeks.
        assertEquals("Not enough history data", text(R.id.textViewWhenNoChart));
        // Tapped again, it still has too few days to draw.
        click(R.id.tvWeekly);
        // Idling 200 ms lets delayed work from the second tap run before the message is checked
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);
        assertEquals("Not enough history data", text(R.id.textViewWhenNoChart));
    }

    @Test
    public void gdaxAndKrakenChartsComeHourlyFromTheExchangeWithoutDailyOrWeekly() {
        for (String market : new String[] {"gdax", "kraken"}) {
            open("BTC", "USD", market);
            waitUntil(() -> candles().size() > 0);
            List<CandleEntry> candles = candles();
            // These exchanges send over 100 hourly candles, and after gap filling each one is
            // exactly one hour after the one before.
            assertTrue(candles.size() > 100);
            for (int i = 1; i < candles.size(); i++) {
                assertEquals(HOUR, price(candles.get(i)).date.getTime() - price(candles.get(i - 1)).date.getTime());
            }
            click(R.id.tvDaily);
            // Daily and weekly are refused with a toast naming the market, and the average
            // description stays at 24 hours.
            assertEquals("Daily chart is not available for " + market, ShadowToast.getTextOfLatestToast());
            click(R.id.tvWeekly);
            assertEquals("Weekly chart is not available for " + market, ShadowToast.getTextOfLatestToast());
            assertEquals("MA(24h)", text(R.id.tvDesc));
        }
    }

    @Test
    public void averagePairShowsCoinMarketInfoAndUnknownCoinTheInfoError() {
        open("BTC", "EUR", "average");
        waitUntil(() -> text(R.id.tvMarketInfoRank).equals("#1"));
        assertEquals("BTC(Average)", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coinMarketInfoLayout).getVisibility());
        // The average pair shows coin market info in place of the chart, which stays invisible.
        assertEquals(View.INVISIBLE, chart().getVisibility());
        waitUntil(() -> !markets().isEmpty());
        double price = adapter().getItem(0).latest;
        // Market cap is the circulating supply of 17,150,000 coins times the first row's latest
        // price, grouped by thousands after the currency code.
        assertEquals("EUR " + new DecimalFormat("###,###").format(17150000 * price), text(R.id.tvMarketInfoCap));
        assertEquals("BTC 17,150,000", text(R.id.tvMarketInfoCirculate));
        assertEquals("BTC 21,000,000", text(R.id.tvMarketInfoSupply));

        open("ZZZ", "EUR", "average");
        // For a coin with no market info the rank field carries the error text and the cap falls
        // back to a dash.
        waitUntil(() -> text(R.id.tvMarketInfoRank).equals("Market info not available"));
        assertEquals("-", text(R.id.tvMarketInfoCap));
    }

    @Test
    public void marketsListSwitchesPairSortsAndKeepsFavourites() {
        open("BTC", "USD", "gdax");
        waitUntil(() -> markets().size() == 7 && candles().size() > 0);

        // After the weekly interval is picked on one market, choosing another market goes back to
        // the 24-hour average.
        row("binance").performClick();
        click(R.id.tvWeekly);
        assertEquals("MA(1m)", text(R.id.tvDesc));
        row("bittrex").performClick();
        assertEquals("MA(24h)", text(R.id.tvDesc));

        row("kraken").performClick();
        // Choosing a row switches the screen to that market: title, converted price and its chart.
        assertEquals("BTC : USD(kraken)", activity.getSupportActionBar().getTitle());
        assertEquals(String.format(Locale.ENGLISH, "%.2f", 6448.7 * EUR), text(R.id.textViewPrice));
        waitUntil(() -> candles().size() > 300);

        click(R.id.tvPrice);
        assertEquals("Price(EUR)↑", text(R.id.tvPrice));
        assertEquals("Exchange", text(R.id.tvMarket));
        List<Double> prices = new ArrayList<>();
        // Row 0 is the Average row and stays first, so the ascending order is checked from row 1
        // on, by latest price times mediatorprice.
        for (int i = 1; i < adapter().getItemCount(); i++) {
            prices.add(adapter().getItem(i).latest * adapter().getItem(i).mediatorprice);
        }
        List<Double> sorted = new ArrayList<>(prices);
        sorted.sort(null);
        assertEquals(sorted, prices);
        // A second tap on the price header reverses its order; a tap on another header starts that
        // one ascending.
        click(R.id.tvPrice);
        assertEquals("Price(EUR)↓", text(R.id.tvPrice));
        click(R.id.tvChange);
        assertEquals("Change↑", text(R.id.tvChange));
        click(R.id.tvMarket);
        assertEquals("Exchange↑", text(R.id.tvMarket));

        click(R.id.ivMore);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup methods = popup.getContentView().findViewById(R.id.radioGroup);
        // The first sort option in the popup closes it and orders the exchanges by name
        // descending, Average still first, with the market header showing the down arrow.
        methods.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("Average", "kraken", "gdax", "cryptopia", "bittrex", "bittrex", "binance"), markets());
        assertEquals("Exchange↓", text(R.id.tvMarket));

        row("binance").findViewById(R.id.ivCollect).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The toast comes at once, but the row's selected star may arrive later, so the test waits
        // for it.
        waitUntil(() -> row("binance").findViewById(R.id.ivCollect).isSelected());
        click(R.id.ivMore);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CheckBox) popup.getContentView().findViewById(R.id.cbFavoriteFirst)).performClick();
        // Ticking favourites-first in the popup sets the flag on the shared sort manager and moves
        // the favourite above the other exchanges.
        assertTrue(ExchangeCoinSortManager.getIns().isCoinSortFavoriteFirst());
        assertTrue(markets().indexOf("binance") < markets().indexOf("kraken"));

        row("binance").findViewById(R.id.ivCollect).performClick();
        // Removing the favourite shows a different toast and clears the mark.
        assertEquals("Removed from favorites(no longer at the top of the list)", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !row("binance").findViewById(R.id.ivCollect).isSelected());
    }

    @Test
    public void alertItemOpensTheAlertConfigWithAPushTokenElseTheNoPushDialog() {
        open("BTC", "EUR", "average");
        // The average pair offers no visible alert menu item.
        assertFalse(alertItemVisible());

        open("BTC", "USD", "gdax");
        assertTrue(alertItemVisible());
        shadowOf(activity).clickMenuItem(R.id.actionAlert);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertConfigActivity.class.getName(), started.getComponent().getClassName());
        // The started screen gets the market, base and quote of the open pair in its extra_config
        // parcel.
        AlertConfig config = started.getParcelableExtra("extra_config");
        assertEquals(Arrays.asList("gdax", "BTC", "USD"), Arrays.asList(config.getMarket(), config.getBase(), config.getQuote()));

        // Once the stored push token is blanked, the same menu item shows the no-push dialog and
        // starts no screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_iid", 0).edit().putString("token", "").commit();
        shadowOf(activity).clickMenuItem(R.id.actionAlert);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("Price alerts need push messaging, which is not available on this device.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    // Rules: the moving averages over the previous 24 hourly or 7 daily closes, and each close
    // replaced by the next open after the averages are taken
    @Test
    public void movingAverageUsesThePreviousClosesAndClosesBecomeTheNextOpen() throws Exception {
        // This pair draws no chart of its own, so only the candles fed through draw end up on it.
        open("DOGE", "USDT", "binance");
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);
        draw(days(30, HOUR));
        // Thirty hourly candles give 30 - 24 = 6 average points; the first, at x = 24, is the mean
        // of closes 1 to 24, which is 12.5.
        assertEquals(30 - 24, movingAverage().size());
        assertEquals(24f, movingAverage().get(0).getX(), 0f);
        assertEquals((1 + 24) / 2.0, movingAverage().get(0).getY(), 1e-6);
        // After averaging, candle 0's close becomes the next candle's open, 1000 + 1, while the
        // last candle keeps its own close of 30.
        assertEquals(1000 + 1, price(candles().get(0)).close, 0);
        assertEquals(30, price(candles().get(29)).close, 0);

        click(R.id.tvDaily);
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);
        draw(days(10, DAY));
        // Ten days give 10 - 7 = 3 daily averages; the third, at x = 9, averages the closes of
        // days 2 to 8, which are 3 to 9, giving 6.
        assertEquals(3, movingAverage().size());
        assertEquals((3 + 9) / 2.0, movingAverage().get(2).getY(), 1e-6);
    }

    // Rules: weekly candles fold 7 days from the first (a partial last week too), with a 4-week
    // average, drawn from week 5 on; 4 weeks or fewer keep the days as they came
    @Test
    public void weeklyFoldsDaysIntoWeeksFromTheFifthWeekOn() throws Exception {
        open("DOGE", "USDT", "binance");
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);
        click(R.id.tvWeekly);
        waitUntil(() -> activity.findViewById(R.id.textViewWhenNoChart).getVisibility() == View.VISIBLE);

        // Thirty days fold into weeks from day 0: four full weeks and a fifth holding days 28 and
        // 29.
        MarketCandleData data = days(30, DAY);
        // A copy of the days as built, kept apart from the list handed to the chart.
        List<HistoryPrice> days = new ArrayList<>(data.history_price);
        draw(data);
        // Only the fifth week has four weeks before it, so it is the one candle drawn.
        assertEquals(1, candles().size());
        HistoryPrice week = price(candles().get(0));
        assertEquals(days.get(28).date, week.date);
        assertEquals(days.get(29).date, week.endDate);
        // The week opens with day 28's open and closes with day 29's close; its high and low are
        // 30.5 and 1027.5, and its volume is 28 + 29.
        assertEquals(1028, week.open, 0);
        assertEquals(30, week.close, 0);
        assertEquals(30 + 0.5, week.high, 0);
        assertEquals(1028 - 0.5, week.low, 0);
        assertEquals(28 + 29, week.volume, 0);
        // Its average covers the four earlier weeks' closes, those of days 6, 13, 20 and 27: (7 +
        // 14 + 21 + 28) / 4 = 17.5, at x = 0.
        assertEquals((7 + 14 + 21 + 28) / 4.0, movingAverage().get(0).getY(), 1e-6);
        assertEquals(0f, movingAverage().get(0).getX(), 0f);

        // With 28 days, four weeks or fewer, the days are drawn as they came and no average line
        // is added.
        draw(days(28, DAY));
        assertEquals(28, candles().size());
        assertTrue(chart().getCombinedData().getLineData().getDataSetCount() == 0);
    }

    // The hourly chart of an exchange is kept per pair and interval, and drawn again
    // without a new request
    @Test
    public void anIntervalShownBeforeIsDrawnFromTheCache() {
        open("BTC", "USDT", "binance");
        waitUntil(() -> candles().size() > 0);
        HistoryPrice first = price(candles().get(0));
        click(R.id.tvDaily);
        waitUntil(() -> candles().size() < 100);
        click(R.id.tvHourly);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Getting the very same HistoryPrice object back shows the hourly chart was drawn from the
        // cache, not from a new answer.
        assertSame(first, price(candles().get(0)));
    }

    // Gaps in exchange candles are filled hourly with flat candles at the last close
    @Test
    public void exchangeGapsAreFilledWithFlatCandlesAtTheLastClose() throws Exception {
        MarketHistoryPriceRepository repository = new MarketHistoryPriceRepository(new MarketCurrencyPair("BTC", "USD", "gdax"));
        // The private gap filler is called by reflection with the candle list and an interval of
        // 3600, one hour in seconds.
        Method fill = MarketHistoryPriceRepository.class.getDeclaredMethod("filloutHistoryPrice", List.class, int.class);
        fill.setAccessible(true);
        List<HistoryPrice> candles = days(5, HOUR).history_price;
        // Index 3 is removed first so index 2 still names the original third candle; candles 0, 1
        // and 4 remain.
        candles.remove(3);
        candles.remove(2);
        @SuppressWarnings("unchecked")
        List<HistoryPrice> filled = (List<HistoryPrice>) fill.invoke(repository, candles, 3600);
        assertEquals(5, filled.size());
        for (int i = 2; i <= 3; i++) {
            HistoryPrice gap = filled.get(i);
            assertEquals(filled.get(0).date.getTime() + i * HOUR, gap.date.getTime());
            // Both gap candles sit flat at candle 1's close of 2 with no volume, dated whole hours
            // after the first candle.
            assertEquals(Arrays.asList(2.0, 2.0, 2.0, 2.0, 0.0), Arrays.asList(gap.open, gap.high, gap.low, gap.close, gap.volume));
        }
        // The original last candle is kept as the same object, now at index 4.
        assertSame(candles.get(2), filled.get(4));
    }

    /** n candles step apart: open 1000 + i, close i + 1, high close + 0.5, low open - 0.5, volume i. */
    private static MarketCandleData days(int n, long step) {
        MarketCandleData data = new MarketCandleData();
        data.history_price = new ArrayList<>();
        // Start is the current time rounded down to a whole step, then n steps back, so the last
        // candle falls one step before that boundary.
        long start = System.currentTimeMillis() / step * step - n * step;
        for (int i = 0; i < n; i++) {
            HistoryPrice price = new HistoryPrice();
            price.date = new Date(start + i * step);
            price.open = 1000 + i;
            price.close = i + 1;
            price.high = price.close + 0.5;
            price.low = price.open - 0.5;
            price.volume = i;
            data.history_price.add(price);
        }
        return data;
    }

    /** Draws the candles as the candle observer does with an answer. */
    private void draw(MarketCandleData data) throws Exception {
        Method update = CoinHistoryActivity.class.getDeclaredMethod("updateChartData", MarketCandleData.class, boolean.class);
        update.setAccessible(true);
        update.invoke(activity, data, true);
    }

    private void open(String base, String quote, String market) {
        // Any previous activity is destroyed first, so only one screen observes data at a time.
        close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinHistoryActivity.class)
                .putExtra("base", base).putExtra("quote", quote).putExtra("market", market).putExtra("from", "search");
        // setup runs the activity through create, start and resume and makes it visible, so it is
        // ready for clicks.
        controller = Robolectric.buildActivity(CoinHistoryActivity.class, intent).setup();
        activity = controller.get();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Clicks and lets the main looper run (ButterKnife takes one click per looper turn). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        View view = activity.findViewById(id);
        // Marker fields are not in the activity's view tree, so a missing id is looked up in the
        // chart's marker view.
        if (view == null) {
            view = ((View) chart().getMarker()).findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }

    private CombinedChart chart() {
        return activity.findViewById(R.id.chart);
    }

    private List<CandleEntry> candles() {
        List<CandleEntry> entries = new ArrayList<>();
        // Empty when the chart has no data yet or no candle set, which lets waitUntil poll before
        // anything is drawn.
        if (chart().getCombinedData() != null && chart().getCombinedData().getCandleData().getDataSetCount() > 0) {
            CandleDataSet set = chart().getCombinedData().getCandleData().getDataSetByIndex(0);
            for (int i = 0; i < set.getEntryCount(); i++) {
                entries.add(set.getEntryForIndex(i));
            }
        }
        return entries;
    }

    private List<Entry> movingAverage() {
        List<Entry> entries = new ArrayList<>();
        LineData line = chart().getCombinedData().getLineData();
        // Empty when the line data is missing or has no data set, as for weekly with four weeks or
        // fewer.
        for (int i = 0; line != null && line.getDataSetCount() > 0 && i < line.getDataSetByIndex(0).getEntryCount(); i++) {
            entries.add(line.getDataSetByIndex(0).getEntryForIndex(i));
        }
        return entries;
    }

    private static HistoryPrice price(CandleEntry entry) {
        return (HistoryPrice) entry.getData();
    }

    private RecyclerViewCoinMarketTickerAdapter adapter() {
        return (RecyclerViewCoinMarketTickerAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The rows as laid out, with their market labels. */
    private List<View> rows() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is measured and laid out at 1080 by 5000 pixels so it attaches a view for each
        // row; only attached rows are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> markets() {
        List<String> markets = new ArrayList<>();
        for (View row : rows()) {
            markets.add(((SingleLineTextFrame) row.findViewById(R.id.marketTextFrame)).getTextView().getText().toString());
        }
        return markets;
    }

    private View row(String market) {
        // A market missing from the list gives index -1 and get throws; for a market listed twice
        // the first row is returned.
        return rows().get(markets().indexOf(market));
    }

    private boolean alertItemVisible() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The main looper runs first so any pending menu update reaches the toolbar before the
        // item is read.
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar.getMenu().findItem(R.id.actionAlert).isVisible();
    }
}
