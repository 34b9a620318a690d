/*
 * Fetches OHLC candles over HTTP and converts them to HistoryPrice records. getMarketHistory maps
 * symbols to the exchange's aliases, builds the URL and fetches a MarketHistoryResponse through
 * MarketFetcher with a Gson built from mGsonBuilder, whose registered adapters turn the keyed
 * result object into a flat MarketHistory list. A non-empty error list is thrown as its first
 * message; otherwise each candle is translated, with its timestamp in seconds scaled to
 * milliseconds.
 */
package com.ixvimex.portfolio.market;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.utils.ConstURL;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KrakenMarket implements ICoinMarket {
    /**
     * One row of the result arrays, filled by position in MarketHistoryListDeserializer rather
     * than by name.
     */
    class MarketHistory {
        long time;
        double open;
        double high;
        double low;
        double close;
        double vwap;
        double volume;
        int count;
    }

    class MarketHistoryList {
        List<MarketHistory> marketHistoryList;
    }

    class MarketHistoryResponse {
        List<String> error;
        MarketHistoryList result;
    }

    class Ticker {
    }

    /**
     * Maps an asset code to the code used in the request; unmapped codes pass through unchanged,
     * e.g. BTC and USD give pair XBTUSD.
     */
    private Map<String, String> mapSymbol2Alias;
    private GsonBuilder mGsonBuilder;

    public KrakenMarket() {
        mapSymbol2Alias = new HashMap<String, String>();
        mapSymbol2Alias.put("BTC", "XBT");
        mapSymbol2Alias.put("BCC", "BCH");

        mGsonBuilder = new GsonBuilder();
        // Both adapters apply to every Gson created from this builder, one per request.
        mGsonBuilder.registerTypeAdapter(Ticker.class, new TickerDeserializer());
        mGsonBuilder.registerTypeAdapter(MarketHistoryList.class, new MarketHistoryListDeserializer());
    }

    @Override
    public List<HistoryPrice> getMarketHistory(String strAssetBase, String strAssetQuote, int nIntervalSecond, int nCount) throws IOException, ResponseErrorException {
        String strUrlFormat = ConstURL.host("https://api.kraken.com/0/public/OHLC?pair=%s%s&interval=%d");

        String strBase = mapSymbol2Alias.get(strAssetBase);
        if (strBase == null) {
            strBase = strAssetBase;
        }

        String strQuote = mapSymbol2Alias.get(strAssetQuote);
        if (strQuote == null) {
            strQuote = strAssetQuote;
        }

        // The interval goes in as whole minutes by integer division, e.g. 3600 seconds gives 60
        // and 90 seconds gives 1.
        String strUrl = String.format(Locale.ENGLISH, strUrlFormat, strBase, strQuote, nIntervalSecond / 60);
        MarketHistoryResponse marketHistoryResponse = MarketFetcher.fetchResponse(strUrl, mGsonBuilder.create(), MarketHistoryResponse.class);
        // Only the first error string is reported; a null or empty error list counts as success.
        if (marketHistoryResponse.error != null && marketHistoryResponse.error.size() > 0) {
            throw new ResponseErrorException(marketHistoryResponse.error.get(0));
        }

        return translateMarketHistory2HistoryPrice(marketHistoryResponse.result.marketHistoryList);
    }

    private List<HistoryPrice> translateMarketHistory2HistoryPrice(List<MarketHistory> listMarketHistory) {
        List<HistoryPrice> listHistoryPrice = new ArrayList<HistoryPrice>();
        for (MarketHistory marketHistory : listMarketHistory) {
            HistoryPrice historyPrice = new HistoryPrice();
            historyPrice.open = marketHistory.open;
            historyPrice.low = marketHistory.low;
            historyPrice.high = marketHistory.high;
            historyPrice.volume = marketHistory.volume;
            historyPrice.close = marketHistory.close;
            // time is in seconds and is multiplied by 1000 for Date.
            historyPrice.date = new Date(marketHistory.time * 1000);
            listHistoryPrice.add(historyPrice);
        }
        return listHistoryPrice;
    }

    /**
     * Flattens the result object: every key other than exactly last is read as an array of rows,
     * and rows from all such keys are appended in iteration order. Each row must hold at least
     * eight entries, read by position as time, open, high, low, close, vwap, volume and count; a
     * shorter row throws from JsonArray.get.
     */
    class MarketHistoryListDeserializer implements JsonDeserializer<MarketHistoryList> {
        @Override
        public MarketHistoryList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            MarketHistoryList marketHistoryList = new MarketHistoryList();
            marketHistoryList.marketHistoryList = new ArrayList<MarketHistory>();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (entry.getKey().compareTo("last") != 0) {
                    JsonArray jsonArray = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonArray jsonHistory = jsonArray.get(i).getAsJsonArray();
                        MarketHistory marketHistory = new MarketHistory();
                        marketHistory.time = jsonHistory.get(0).getAsLong();
                        marketHistory.open = jsonHistory.get(1).getAsDouble();
                        marketHistory.high = jsonHistory.get(2).getAsDouble();
                        marketHistory.low = jsonHistory.get(3).getAsDouble();
                        marketHistory.close = jsonHistory.get(4).getAsDouble();
                        marketHistory.vwap = jsonHistory.get(5).getAsDouble();
                        marketHistory.volume = jsonHistory.get(6).getAsDouble();
                        marketHistory.count = jsonHistory.get(7).getAsInt();
                        marketHistoryList.marketHistoryList.add(marketHistory);
                    }
                }
            }

            return marketHistoryList;
        }
    }

    /**
     * Binds the value of the object's first entry to Ticker with a plain Gson, or returns null for
     * an empty object; the loop always stops after one entry.
     */
    class TickerDeserializer implements JsonDeserializer<Ticker> {
        @Override
        public Ticker deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            Iterator<Map.Entry<String, JsonElement>> it = jsonObject.entrySet().iterator();
            Ticker ticker = null;
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> entry = it.next();
                Gson gson = new Gson();
                ticker = gson.fromJson(entry.getValue(), Ticker.class);
                break;
            }
            return ticker;
        }
    }
}
