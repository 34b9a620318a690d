/*
 * Read model for ticker lists that joins ticker fields with a coin's full name, a currency and its
 * mediatorprice. favoriteId is boxed so it can be null.
 */
package com.ixvimex.portfolio.database.ticker;

public class MarketCoinTickerAsset {
    public int id;

    public String market;
    public String base;
    public String quote;
    public double high;
    public double low;
    public double volume;
    public double latest;
    public double prev24h;

    public String full_name;
    public String currency;
    public double mediatorprice;
    public Integer favoriteId;
    public int favoriteOrder;
}
