/*
 * Ticker snapshot for one market and base/quote pair: latest, high, low, volume, percent change
 * and full name.
 */
package com.ixvimex.portfolio.data;

public class MarketTicker {
    public String market;
    public String base;
    public String quote;
    public double latest;
    public double high;
    public double low;
    public double volume;
    public double percent_change;
    public String full_name;
}
