/*
 * Pairs a currency pair and its market with a candle interval, so two requests can be compared by
 * value.
 */
package com.ixvimex.portfolio.database;

public class MarketKLineRequest extends MarketCurrencyPair {

    /**
     * Values for mIntervalType: 1 is hourly, 2 daily, 3 weekly.
     */
    public static int KLINE_INTERVAL_HOUR = 1;
    public static int KLINE_INTERVAL_DAY = 2;
    public static int KLINE_INTERVAL_WEEK = 3;


    public int mIntervalType;

    @Override
    public String toString() {
        return base + ": " + quote + "("+ market + ") " + mIntervalType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MarketKLineRequest)) {
            return false;
        }
        MarketKLineRequest currencyPair = (MarketKLineRequest) o;
        // Compares the rendered text "base: quote(market) interval", so two requests are equal
        // only when all four fields print the same.
        return toString().compareTo(currencyPair.toString()) == 0 ;
    }

    public MarketKLineRequest() {
        super();
    }

    public MarketKLineRequest(String base, String quote, String market, int requestIntervalType) {
        super(base, quote, market);
        mIntervalType = requestIntervalType;
    }
}
