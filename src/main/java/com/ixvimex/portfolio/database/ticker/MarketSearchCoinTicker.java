/*
 * Stores a ticker snapshot for search results. It has the same fields as MarketCoinTicker and also
 * keeps the coin's full name.
 */
package com.ixvimex.portfolio.database.ticker;

import com.ixvimex.portfolio.data.MarketTicker;

public class MarketSearchCoinTicker {
    public int id;

    public String market;
    public String base;
    public String quote;
    public double high;
    public double low;
    public double volume;
    public double latest;
    public double prev24h;
    public long timestamp;
    public String full_name;


    public void copyFrom(MarketTicker ticker, long timestamp) {
        this.id = 0;
        this.market = ticker.market;
        this.base = ticker.base;
        this.quote = ticker.quote;
        this.high = ticker.high;
        this.low = ticker.low;
        this.volume = ticker.volume;
        this.latest = ticker.latest;
        // Same derivation as MarketCoinTicker. For example, latest 50 with percent_change -0.5
        // gives 50 / 0.5 = 100.
        this.prev24h = ticker.latest / (ticker.percent_change + 1.0);
        this.timestamp = timestamp;
        this.full_name = ticker.full_name;

        // A zero volume is stored as 1, so no row built here keeps volume 0.
        if (Double.compare(volume, 0.0f) == 0) {
            volume = 1.0f;
        }
    }
}
