/*
 * Fetches GDAX candles for a time window and converts them to HistoryPrice items. The window
 * starts interval times count before now and ends a day ahead. Unlike the other adapters, it keeps
 * its own GsonBuilder instead of extending BaseCoinMarket, and a null reply gives null rather than
 * an exception. MarketHistoryDeserializer reads the reply rows by position, and the rows are
 * reversed during conversion.
 */
package com.ixvimex.portfolio.market;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.utils.ConstURL;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GdaxMarket implements ICoinMarket {

    private GsonBuilder mGsonBuilder;

    public GdaxMarket() {
        mGsonBuilder = new GsonBuilder();
        mGsonBuilder.registerTypeAdapter(MarketHistory.class, new MarketHistoryDeserializer());
    }

    @Override
    public List<HistoryPrice> getMarketHistory(String strAssetBase, String strAssetQuote, int nIntervalSecond, int nCount) throws IOException, ResponseErrorException {
        List<HistoryPrice> listPrices = null;

        String strUrlFormat = ConstURL.host("https://api.gdax.com/products/%s-%s/candles?start=%s&end=%s&granularity=%d");
        // Times are sent in UTC at minute precision; seconds are left out.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, an interval of 3600 and a count of 24 start the window 86400000 ms before
        // now. The 1000L makes the product a long, so large counts do not overflow int.
        Date dateStart = new Date(System.currentTimeMillis() - 1000L * nIntervalSecond * nCount);
        // The end is one day ahead of now: 1000*60*60*24 is 86400000, which still fits in an int.
        Date dateEnd = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);

        // Arguments fill the template in the order base, quote, start, end, granularity in
        // seconds.
        String strUrl = String.format(Locale.ENGLISH, strUrlFormat, strAssetBase, strAssetQuote, simpleDateFormat.format(dateStart), simpleDateFormat.format(dateEnd), nIntervalSecond);

        Type type = new TypeToken<List<MarketHistory>>(){}.getType();
        List<MarketHistory> listMarketHistory = MarketFetcher.fetchResponse(strUrl, mGsonBuilder.create(), type);
        if (listMarketHistory != null) {
            listPrices = translateMarketHistory2HistoryPrice(listMarketHistory);
        }

        return listPrices;
    }

    private List<HistoryPrice> translateMarketHistory2HistoryPrice(List<MarketHistory> listMarketHistory) {
        List<HistoryPrice> listPrices = new ArrayList<>();

        // Walks the reply backwards, so the last row becomes the first item.
        for (int i=listMarketHistory.size()-1; i>=0; i--) {
            MarketHistory marketHistory = listMarketHistory.get(i);
            HistoryPrice historyPrice = new HistoryPrice();
            historyPrice.close = marketHistory.close;
            // time is in seconds and is multiplied by 1000 for Date.
            historyPrice.date = new Date(marketHistory.time  * 1000);
            historyPrice.high = marketHistory.high;
            historyPrice.low = marketHistory.low;
            historyPrice.open = marketHistory.open;
            historyPrice.volume = marketHistory.volume;

            listPrices.add(historyPrice);
        }

        return listPrices;
    }

    /*
    Gdax Data Response :
    [
        [ time, low, high, open, close, volume ],
        ...
    ]
    */
    class MarketHistory {
        long time;
        double low;
        double high;
        double open;
        double close;
        double volume;
    }

    /**
     * Reads six values by index into a new MarketHistory; a row with fewer than six elements makes
     * get throw.
     */
    class MarketHistoryDeserializer implements JsonDeserializer<MarketHistory> {

        @Override
        public MarketHistory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonArray jsonArray = json.getAsJsonArray();

            MarketHistory marketHistory = new MarketHistory();
            marketHistory.time = jsonArray.get(0).getAsLong();
            marketHistory.low = jsonArray.get(1).getAsDouble();
            marketHistory.high = jsonArray.get(2).getAsDouble();
            marketHistory.open = jsonArray.get(3).getAsDouble();
            marketHistory.close = jsonArray.get(4).getAsDouble();
            marketHistory.volume = jsonArray.get(5).getAsDouble();

            return marketHistory;
        }
    }
}
