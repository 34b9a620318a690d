/*
 * Response shape bundling an error code with lists of price bars and average prices.
 */
package com.ixvimex.portfolio.data;

import java.util.List;

public class MarketCandleData {
    public int error_code;
    public List<HistoryPrice> history_price;
    public List<MarketAveragePrice> average_price;
}
