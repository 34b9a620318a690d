/*
 * Maps lower-case market names to adapter classes and creates a new adapter by reflection on each
 * call. An unknown name, the "average" entry, which maps to null, and a failed instantiation all
 * return null, so callers must check the result.
 */
package com.ixvimex.portfolio.market;

import java.util.HashMap;

public class CoinMarketFactory {

    private static MarketName2Class marketName2Class;
    static {
        marketName2Class = new MarketName2Class();
    }

    private static String[] strCurrencyArray =
            new String[] {"BTC", "ETH", "DASH", "BTS", "STEEM"};

    private static String[] strBaseCoinArray = new String[] {"BTC", "USD", "USDT"};

    public static ICoinMarket getMarketInterface(String strMarketName) {
        ICoinMarket marketInterface = null;

        // get returns null both for an unknown key and for the "average" entry, so both skip
        // creation.
        Class classMarket = marketName2Class.mapMarketName2Class.get(strMarketName);
        if (null != classMarket) {
            try {
                // newInstance needs an accessible no-arg constructor. Each call builds a fresh
                // adapter, so a BaseCoinMarket subclass also gets a new GsonBuilder and a new
                // Retrofit service each time.
                marketInterface = (ICoinMarket) classMarket.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return marketInterface;
    }

    private static class MarketName2Class {
        public HashMap<String, Class> mapMarketName2Class = null;

        public MarketName2Class() {
            mapMarketName2Class = new HashMap<>();

            mapMarketName2Class.put("bitfinex", BitfinexMarket.class);
            mapMarketName2Class.put("poloniex", PoloniexMarket.class);
            mapMarketName2Class.put("bittrex", BittrexMarket.class);
            mapMarketName2Class.put("gdax", GdaxMarket.class);
            mapMarketName2Class.put("hitbtc", HitbtcMarket.class);
            mapMarketName2Class.put("kraken", KrakenMarket.class);
            mapMarketName2Class.put("binance", BinanceMarket.class);
            mapMarketName2Class.put("average", null);
        }
    }
}
