/*
 * Fetches chart candles over HTTP for a window ending one day ahead and converts them to
 * HistoryPrice records; MarketFetcher binds the reply by field name to a MarketHistory list, and a
 * null fetch result is returned as null.
 */
package com.ixvimex.portfolio.market;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PoloniexMarket implements ICoinMarket {
    /**
     * Fields are bound by JSON name; date is in seconds.
     */
    class MarketHistory {
        public long date;
        public double high;
        public double low;
        public double open;
        public double close;
        public double volume;
    }

    private GsonBuilder mGsonBuilder;

    public PoloniexMarket() {
        mGsonBuilder = new GsonBuilder();
    }

    @Override
    public List<HistoryPrice> getMarketHistory(String strAssetBase, String strAssetQuote, int nIntervalSecond, int nCount) throws IOException, ResponseErrorException {
        if (nIntervalSecond == 3600) {
            nIntervalSecond = 1800; // hourly requests use a 30-minute period
        }
        String strUrlFormat = "https://poloniex.com/public?command=returnChartData&currencyPair=%s_%s&start=%d&end=%d&period=%d";
        // The pair is written quote first, e.g. base ETH with quote BTC gives BTC_ETH. Start is
        // now minus interval times count seconds, computed in long so that 1800 * 2000 * 1000 does
        // not overflow int; end is now plus one day, both in seconds.
        String strUrl = String.format(Locale.ENGLISH, strUrlFormat, strAssetQuote, strAssetBase, (System.currentTimeMillis() - (long) nIntervalSecond * nCount * 1000) / 1000, (System.currentTimeMillis() + 86400 * 1000) / 1000, nIntervalSecond);
        Type type = new TypeToken<List<MarketHistory>>() {}.getType();
        List<MarketHistory> listMarketHistory = MarketFetcher.fetchResponse(strUrl, mGsonBuilder.create(), type);
        if (listMarketHistory != null) {
            return translateMarketHistory2HistoryPrice(listMarketHistory);
        }
        return null;
    }

    private List<HistoryPrice> translateMarketHistory2HistoryPrice(List<MarketHistory> listMarketHistory) {
        List<HistoryPrice> listPrices = new ArrayList<HistoryPrice>();
        for (MarketHistory marketHistory : listMarketHistory) {
            HistoryPrice historyPrice = new HistoryPrice();
            historyPrice.close = marketHistory.close;
            // Seconds are scaled to milliseconds for Date.
            historyPrice.date = new Date(marketHistory.date * 1000);
            historyPrice.high = marketHistory.high;
            historyPrice.low = marketHistory.low;
            historyPrice.open = marketHistory.open;
            historyPrice.volume = marketHistory.volume;
            listPrices.add(historyPrice);
        }
        return listPrices;
    }
}
