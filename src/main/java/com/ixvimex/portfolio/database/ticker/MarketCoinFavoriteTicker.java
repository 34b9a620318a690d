/*
 * One favorite_market_ticker row: a market pair and its manual_idx value.
 */
package com.ixvimex.portfolio.database.ticker;

public class MarketCoinFavoriteTicker {
    public int id;

    public String market;
    public String base;
    public String quote;
    public int  manual_idx;
}
