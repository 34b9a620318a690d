/*
 * Fetches Bitfinex historical candles and converts them to HistoryPrice lists. Both entry points
 * go through queryCandleImpl. It fills the candles path with the period code, the joined symbol
 * and the "hist" section, adds an optional limit and start/end in milliseconds, and parses the
 * array-of-arrays reply with the CandleDeserializer registered in the constructor.
 * getMarketHistory reverses the fetched order, and queryHistoryPrice keeps it.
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
import java.util.Locale;

public final class BitfinexMarket extends BaseCoinMarket {

    public BitfinexMarket() {
        getGsonBuilder().registerTypeAdapter(Candle.class, new CandleDeserializer());
    }

    /**
     * intervalSecond is ignored. resultCount is the limit, period 1 asks for hourly candles, and
     * the -1 bounds leave start and end out of the query.
     */
    @Override
    public List<HistoryPrice> getMarketHistory(String base, String quote, int intervalSecond, int resultCount) throws IOException, ResponseErrorException {
        // returned in reverse of the fetched order
        List<Candle> result = queryCandleImpl(base, quote, resultCount, 1, -1, -1);
        return translateCandle2HistoryPrice(result, false);
    }

    @Override
    protected List<HistoryPrice> queryHistoryPrice(final String base, final String quote, int limit, int period, long since_secs, long until_secs) throws IOException, ResponseErrorException {
        // returned in the fetched order
        List<Candle> result = queryCandleImpl(base, quote, limit, period, since_secs, until_secs);
        return translateCandle2HistoryPrice(result);
    }

    private List<Candle> queryCandleImpl(final String base, final String quote, int limit, int period, long since_secs, long until_secs) throws IOException, ResponseErrorException {

        String strPeriod;
        // Period 1 maps to "1h" and period 2 maps to "1D", with an upper-case D, unlike Binance.
        // Any other value falls back to "1h".
        if (1 == period) {
            strPeriod = "1h";
        } else if (2 == period) {
            strPeriod = "1D";
        } else {
            strPeriod = "1h";
        }

        String symbol = base.concat(quote);
        String section = "hist";
        // The format arguments fill PATH_CANDLES in the order period, symbol, section.
        // Locale.ENGLISH keeps the result independent of the device locale.
        String strURL = "https://api.bitfinex.com"
                .concat(String.format(Locale.ENGLISH, ConstURL.API_BITFINEX.PATH_CANDLES,
                        strPeriod, symbol, section));

        UrlParameterBuilder builder = new UrlParameterBuilder();
        // A zero or negative limit, start or end is left out of the query.
        if (limit > 0) builder.put("limit", limit);
        // Bitfinex API requires time in ms
        if (since_secs > 0) builder.put("start", since_secs * 1000);
        if (until_secs > 0) builder.put("end", until_secs * 1000);

        strURL = builder.concat(strURL);

        Type type = new TypeToken<List<Candle>>(){}.getType();
        List<Candle> list = MarketFetcher.fetchResponse(strURL, getGsonBuilder().create(), type);
        // A null or empty reply is raised here, so the null return in the list translation is not
        // reached from these two paths.
        if (null == list || list.isEmpty()) {
            throw new ResponseErrorException(getString(R.string.network_error_response_empty));
        }

        return list;
    }

    private List<HistoryPrice> translateCandle2HistoryPrice(List<Candle> list) {
        return translateCandle2HistoryPrice(list, true);
    }

    private List<HistoryPrice> translateCandle2HistoryPrice(List<Candle> list, boolean isTimeAscending) {
        // Returns null, not an empty list, for null or empty input.
        if (null == list || list.isEmpty()) return null;

        List<HistoryPrice> retList = new ArrayList<>();
        if (isTimeAscending) {
            // keep the fetched order
            for (Candle candle : list) {
                retList.add(translateCandle2HistoryPrice(candle));
            }
        } else {
            // reverse the fetched order
            for (int i=list.size()-1; i>=0; i--) {
                Candle candle = list.get(i);
                retList.add(translateCandle2HistoryPrice(candle));
            }
        }
        return retList;
    }

    private HistoryPrice translateCandle2HistoryPrice(Candle candle) {
        HistoryPrice item = new HistoryPrice();
        // MTS is in milliseconds, so it goes straight into Date.
        item.date = new Date(candle.MTS);

        item.close = candle.CLOSE;
        item.high = candle.HIGH;
        item.low = candle.LOW;
        item.open = candle.OPEN;
        item.volume = candle.VOLUME;
        return item;
    }

    // Bitfinex return array JSON: MTS, OPEN, CLOSE, HIGH, LOW, VOLUME
    private static final class Candle {
        long MTS;
        double OPEN;
        double CLOSE;
        double HIGH;
        double LOW;
        double VOLUME;

        /**
         * Reads six positional values; a shorter row makes get throw. In the reply CLOSE comes
         * before HIGH and LOW, so the indexes do not follow HistoryPrice's field order.
         */
        static Candle deserialize(JsonElement object) {
            JsonArray array = object.getAsJsonArray();

            Candle ret = new Candle();
            ret.MTS = array.get(0).getAsLong();
            ret.OPEN = array.get(1).getAsDouble();
            ret.CLOSE = array.get(2).getAsDouble();
            ret.HIGH = array.get(3).getAsDouble();
            ret.LOW = array.get(4).getAsDouble();
            ret.VOLUME = array.get(5).getAsDouble();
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
