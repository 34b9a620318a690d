/*
 * Drives MarketSearchTickerRepository.searchTicker(text, "USD") and records every Resource its
 * LiveData emits until one leaves LOADING. setUp seeds two market_ticker prices that the search's
 * USD conversion joins through, then builds the repository. One test checks that a first search
 * fetches and stores rows in search_market_ticker, and that a longer keyword with the same first
 * letter is answered from those rows while they are fresh. The other stops the server to get ERROR
 * together with cached rows, then restarts it on the same port and searches again.
 */
package com.ixvimex.portfolio.repository;

import static com.ixvimex.portfolio.ServerRule.onIo;
import static com.ixvimex.portfolio.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.ServerRule;
import com.ixvimex.portfolio.database.MarketCoinDatabase;
import com.ixvimex.portfolio.database.ticker.MarketCoinTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import server.PortfolioServer;

/**
 * NetworkBoundResource's fetch, no-fetch and error paths as MarketSearchTickerRepository uses
 * them: the server is asked for the first letter, search_market_ticker is the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketSearchTickerRepositoryTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    private MarketCoinDatabase mDb;
    private MarketSearchTickerRepository mRepository;

    @Before
    public void setUp() throws Exception {
        mDb = PortfolioApplication.getInstance().getMarketCoinDatabase();
        // Prices for the USD conversion the search query joins: BTC -> USDT -> USD.
        onIo(() -> mDb.getCoinTickerDao().insertMarketTicker(Arrays.asList(
                ticker("binance", "BTC", "USDT", 6449.99), ticker("kraken", "USDT", "USD", 1.0012))));
        mRepository = new MarketSearchTickerRepository();
    }

    @Test
    public void firstSearchFetchesAndStoresThenSameLetterWithFreshRowsIsServedFromTheCache() {
        List<Resource<List<MarketCoinTickerAsset>>> first = search("bit");
        // The first value is LOADING, before any data arrives.
        assertEquals(Status.LOADING, first.get(0).status);
        Resource<List<MarketCoinTickerAsset>> found = last(first);
        assertEquals(Status.SUCCESS, found.status);
        assertTrue(markets(found).containsAll(Arrays.asList("binance", "bittrex")));
        // Timestamps are in seconds; rows stamped within the last 5 s were written by this search.
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(longOf("select count(*) from search_market_ticker where timestamp >= " + (now - 5)) > 0);

        // Rows 30 s old are still fresh (60 s): a fetch would write them again with the time now.
        mDb.getOpenHelper().getWritableDatabase().execSQL("update search_market_ticker set timestamp = timestamp - 30");
        // "bitc" shares the first letter "b", so the rows cached by "bit" are the ones consulted.
        Resource<List<MarketCoinTickerAsset>> cached = last(search("bitc"));
        assertEquals(Status.SUCCESS, cached.status);
        assertFalse(cached.data.isEmpty());
        // Narrowed to the new keyword: bittrex's other coins no longer match.
        for (MarketCoinTickerAsset asset : cached.data) {
            assertTrue(asset.full_name.startsWith("Bitcoin"));
        }
        // After the 30 s shift no row is newer than 25 s, so no fetch rewrote them; the 5 s gap
        // allows for the clock moving during the test.
        assertTrue(longOf("select max(timestamp) from search_market_ticker") <= now - 25);
    }

    @Test
    public void serverDownGivesErrorWithStoredRowsAndTheFailedLetterIsFetchedAgain() throws Exception {
        // This "b" search stores the rows later returned as the fallback when "e" fails.
        assertEquals(Status.SUCCESS, last(search("b")).status);
        // Kept so the restarted server listens where the repository already points.
        int port = serverRule.server.port();
        serverRule.server.stop();

        // No fetch has been made for "e" yet, so one is tried, and it fails against the stopped
        // server.
        Resource<List<MarketCoinTickerAsset>> failed = last(search("e"));
        assertEquals(Status.ERROR, failed.status);
        assertNotNull(failed.message);
        // The ETH rows the "b" fetch stored (market bittrex, binance) come with the error.
        assertEquals(new TreeSet<>(Arrays.asList("binance", "bittrex")), markets(failed));

        serverRule.server = PortfolioServer.start(port);
        // "et" starts with the letter that failed, and it is fetched now that the server is back,
        // bringing markets the "b" rows lacked.
        Resource<List<MarketCoinTickerAsset>> again = last(search("et"));
        assertEquals(Status.SUCCESS, again.status);
        assertTrue(markets(again).containsAll(Arrays.asList("gdax", "kraken", "cryptopia")));
    }

    /** Every value searchTicker's LiveData takes until it leaves LOADING. */
    private List<Resource<List<MarketCoinTickerAsset>>> search(String text) {
        List<Resource<List<MarketCoinTickerAsset>>> values = new ArrayList<>();
        LiveData<Resource<List<MarketCoinTickerAsset>>> liveData = mRepository.searchTicker(text, "USD");
        // observeForever needs no lifecycle owner; every emitted value, LOADING included, is
        // appended in order.
        liveData.observeForever(values::add);
        // The lambda checks for emptiness first, so last never runs on an empty list.
        waitUntil(() -> !values.isEmpty() && last(values).status != Status.LOADING);
        return values;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static Set<String> markets(Resource<List<MarketCoinTickerAsset>> resource) {
        // TreeSet drops repeated markets and sorts them, so sets compare equal whatever the row
        // order.
        Set<String> markets = new TreeSet<>();
        for (MarketCoinTickerAsset asset : resource.data) {
            markets.add(asset.market);
        }
        return markets;
    }

    private long longOf(String sql) {
        // Reads the single value of an aggregate query; try-with-resources closes the cursor.
        try (Cursor cursor = mDb.getOpenHelper().getReadableDatabase().query(sql)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static MarketCoinTicker ticker(String market, String base, String quote, double latest) {
        MarketCoinTicker ticker = new MarketCoinTicker();
        ticker.market = market;
        ticker.base = base;
        ticker.quote = quote;
        ticker.latest = latest;
        ticker.volume = 1;
        // Seconds since the epoch, the unit the test compares search_market_ticker timestamps in.
        ticker.timestamp = System.currentTimeMillis() / 1000L;
        return ticker;
    }
}
