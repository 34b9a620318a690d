/*
 * Stores one ticker snapshot for a market pair. It is filled from a MarketTicker plus the time the
 * snapshot was taken.
 */
package com.ixvimex.portfolio.database.ticker;

import com.ixvimex.portfolio.data.MarketTicker;

public class MarketCoinTicker {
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

    public void copyFrom(MarketTicker ticker, long timestamp) {
        this.id = 0;
        this.market = ticker.market;
        this.base = ticker.base;
        this.quote = ticker.quote;
        this.high = ticker.high;
        this.low = ticker.low;
        this.volume = ticker.volume;
        this.latest = ticker.latest;
        // Recovers the earlier price from the latest price and the fractional change. For example,
        // latest 110 and percent_change 0.10 give 110 / 1.10 = 100.
        this.prev24h = ticker.latest / (ticker.percent_change + 1.0);
        this.timestamp = timestamp;

        // A zero volume is stored as 1, so no row built here keeps volume 0.
        if (Double.compare(volume, 0.0f) == 0) {
            volume = 1.0f;
        }
    }
}
