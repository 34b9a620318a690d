/*
 * Declares ticker reads and writes. The LiveData queries notify observers when their data changes,
 * the plain reads return results directly, and MarketCoinTicker snapshots can be inserted or
 * deleted by timestamp.
 */
package com.ixvimex.portfolio.database.ticker;

import android.arch.lifecycle.LiveData;

import com.ixvimex.portfolio.data.CurrencyExchange;
import com.ixvimex.portfolio.database.room.TimestampMaxMin;

import java.util.List;

public interface MarketCoinTickerDao {
    LiveData<List<MarketCoinTickerAsset>> queryMarketTickerCurrency(String currency);

    LiveData<List<MarketCoinTickerAsset>> queryMarketTickerAverageCurrency(String currency);

    LiveData<MarketCoinTickerAsset> queryMarketTickerAverageCurrencyAtCoin(String base, String quote);

    LiveData<List<MarketCoinTickerAsset>> queryMarketTickerCurrencyAtCoin(String base, String quote);

    /**
     * Returns the newest and oldest stored ticker times in one object.
     */
    TimestampMaxMin queryMaxMinTimestamp();

    /**
     * Returns the list directly rather than as LiveData, so the caller blocks until the query
     * finishes and should stay off the main thread.
     */
    List<MarketCoinTickerAsset> queryMarketTickerByCurrency(String currency);

    LiveData<List<MarketCoinTickerAsset>> queryMarketTickerByCurrencyLiveData(String currency);

    LiveData<List<CurrencyExchange>> queryCurrencyExchange(String base, String quote);

    void insertMarketTicker(List<MarketCoinTicker> coinTicker);

    void deleteTickerByTimestamp(long timestamp);
}
