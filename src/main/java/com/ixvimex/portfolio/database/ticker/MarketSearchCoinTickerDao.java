/*
 * Declares a ticker search by name, currency and timestamp, pair lookups returned as LiveData, and
 * a bulk insert of MarketSearchCoinTicker rows.
 */
package com.ixvimex.portfolio.database.ticker;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface MarketSearchCoinTickerDao {

    LiveData<List<MarketCoinTickerAsset>> searchMarketTickerCurrencyAtName(String name, String currency, long timestamp);

    LiveData<MarketCoinTickerAsset> queryMarketTickerAverageCurrencyAtCoin(String base, String quote);

    LiveData<List<MarketCoinTickerAsset>> queryMarketTickerCurrencyAtCoin(String base, String quote);

    void insertMarketTicker(List<MarketSearchCoinTicker> coinTicker);
}
