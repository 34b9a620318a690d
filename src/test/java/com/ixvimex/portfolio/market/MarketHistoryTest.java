package com.ixvimex.portfolio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvimex.portfolio.ServerRule;
import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

/**
 * MarketFetcher's answers through the exchange history adapters the coin chart uses (hourly,
 * 200 candles), against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketHistoryTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void gdaxAnswerBecomesHourlyPricesOldestFirstEndingAtTheLatestPrice() throws Exception {
        // The window is sent in UTC whatever the device's zone: 200 hours back.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        List<HistoryPrice> prices;
        try {
            prices = new GdaxMarket().getMarketHistory("BTC", "USD", 3600, 200);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertChart(prices, 6452.1);
        assertTrue(prices.get(0).date.getTime() <= System.currentTimeMillis() - 199 * 3600 * 1000L);
    }

    @Test
    public void krakenAnswerWithAliasAndStringNumbersBecomesPricesAndItsErrorEntryThrows() throws Exception {
        // BTC is asked as XBT; the server only knows the pair under that name.
        assertChart(new KrakenMarket().getMarketHistory("BTC", "USD", 3600, 200), 6448.7);
        try {
            new KrakenMarket().getMarketHistory("DOGE", "USD", 3600, 200);
            fail();
        } catch (ResponseErrorException e) {
            assertEquals("EQuery:Unknown asset pair", e.getMessage());
        }
    }

    @Test
    public void gdaxNon2xxThrowsResponseErrorWithCodeAndUnreachableServerThrowsIOException() throws Exception {
        try {
            new GdaxMarket().getMarketHistory("XMR", "USD", 3600, 200);
            fail();
        } catch (ResponseErrorException e) {
            assertEquals("The server answered 404: Not Found", e.getMessage());
        }
        serverRule.server.stop();
        try {
            new GdaxMarket().getMarketHistory("BTC", "USD", 3600, 200);
            fail();
        } catch (IOException expected) {
            // The connection is refused.
        }
    }

    private static void assertChart(List<HistoryPrice> prices, double latest) {
        assertTrue(prices.size() > 100);
        HistoryPrice last = prices.get(prices.size() - 1);
        assertEquals(latest, last.close, 1e-6);
        // Seconds became milliseconds: the last candle opened within the last two hours.
        long age = System.currentTimeMillis() - last.date.getTime();
        assertTrue(age > 0 && age <= 2 * 3600 * 1000L);
        for (int i = 1; i < prices.size(); i++) {
            assertEquals(3600 * 1000L, prices.get(i).date.getTime() - prices.get(i - 1).date.getTime());
            assertTrue(prices.get(i).low <= prices.get(i).high);
        }
    }
}
