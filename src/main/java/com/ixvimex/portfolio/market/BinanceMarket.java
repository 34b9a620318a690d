/*
 * Fetches Binance kline candles for a pair and converts them to HistoryPrice items.
 * getMarketHistory asks for hourly candles with no time bounds. queryHistoryPrice builds the
 * klines URL in queryTickerImpl, fetches it through MarketFetcher with a Gson that has
 * CandleDeserializer registered, and converts each candle in the order the reply lists them. Each
 * candle arrives as a JSON array and is read by position, not by key.
 */
package com.ixvimex.portfolio.market;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.utils.ConstURL;
import com.ixvimex.portfolio.utils.UrlParameterBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.portfolio.cryptopia_tracker.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BinanceMarket extends BaseCoinMarket {

    /**
     * The deserializer has to be registered before queryTickerImpl calls create(); without it Gson
     * would try to bind each JSON array to Candle fields by name and fail.
     */
    public BinanceMarket() {
        getGsonBuilder().registerTypeAdapter(Candle.class, new CandleDeserializer());
    }

    /**
     * intervalSecond is ignored. resultCount becomes the limit, and the -1 bounds leave startTime
     * and endTime out of the URL.
     */
    @Override
    public List<HistoryPrice> getMarketHistory(String base,
                                               String quote,
                                               int intervalSecond,
                                               int resultCount)
            throws IOException, ResponseErrorException {

        // period 1 is hourly
        return queryHistoryPrice(base, quote, resultCount, 1, -1, -1);
    }

    @Override
    protected List<HistoryPrice> queryHistoryPrice(String base, String quote,
                                                   int limit,
                                                   int period,
                                                   long since_secs,
                                                   long until_secs)
            throws IOException, ResponseErrorException {

        List<Candle> list = queryTickerImpl(base, quote, limit, period, since_secs, until_secs);
        List<HistoryPrice> retList = new ArrayList<>();
        for (Candle candle : list) {
            retList.add(translateCandle2HistoryPrice(candle));
        }
        return retList;
    }

    /**
     * The symbol is the two codes joined with no separator, e.g. base "BTC" and quote "USDT" give
     * "BTCUSDT".
     */
    private List<Candle> queryTickerImpl(String base,
                                         String quote,
                                         int limit,
                                         int period,
                                         long since_secs,
                                         long until_secs)
            throws IOException, ResponseErrorException {
        // BTCUSD
        String strSymbol = base.concat(quote);

        String strInterval;
        // Period 1 maps to "1h" and period 2 to "1d"; any other value also gets "1h".
        if (1 == period) {
            strInterval = "1h";
        } else if (2 == period) {
            strInterval = "1d";
        } else {
            strInterval = "1h";
        }

        UrlParameterBuilder builder = new UrlParameterBuilder();
        builder.put("symbol", strSymbol);
        builder.put("interval", strInterval);
        // A zero or negative limit is left out of the query.
        if (limit > 0) builder.put("limit", limit);

        // Binance API requires since/until in ms
        if (since_secs > 0) builder.put("startTime", since_secs * 1000);
        // Seconds become milliseconds, e.g. 1500000000 s is sent as 1500000000000. A zero or
        // negative bound is left out.
        if (until_secs > 0) builder.put("endTime", until_secs * 1000);

        String strURL = "https://www.binance.com".concat(ConstURL.API_BINANCE.PATH_KLINES);
        strURL = builder.concat(strURL);

        Type type = new TypeToken<List<Candle>>(){}.getType();
        List<Candle> list = MarketFetcher.fetchResponse(strURL, getGsonBuilder().create(), type);
        // A null or empty reply is raised as an error, so this path never hands back an empty
        // list.
        if (null == list || list.isEmpty()) {
            throw new ResponseErrorException(getString(R.string.network_error_response_empty));
        }
        return list;
    }

    private HistoryPrice translateCandle2HistoryPrice(Candle candle) {
        HistoryPrice item = new HistoryPrice();
        // closeTime is already in milliseconds, so each item is dated at the end of its candle.
        item.date = new Date(candle.closeTime);
        item.open = candle.open;
        item.close = candle.close;
        item.high = candle.high;
        item.low = candle.low;
        item.volume = candle.volume;
        return item;
    }

    private static final class Candle {
        double open;

        double close;

        double high;

        double low;

        double volume;

        long closeTime;

        /**
         * Index 0 is skipped and indexes 1 to 6 are read. A row with fewer than seven elements
         * makes get throw.
         */
        static Candle deserialize(JsonElement object) {
            JsonArray array = object.getAsJsonArray();

            Candle ret = new Candle();
            ret.open = array.get(1).getAsDouble();
            ret.high = array.get(2).getAsDouble();
            ret.low = array.get(3).getAsDouble();
            ret.close = array.get(4).getAsDouble();
            ret.volume = array.get(5).getAsDouble();
            ret.closeTime = array.get(6).getAsLong();
            return ret;
        }
    }

    private static final class CandleDeserializer implements JsonDeserializer<Candle> {
        @Override
        public Candle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Candle.deserialize(json);
        }
    }

}
