/*
 * Plain holder pairing a timestamp with an average price.
 */
package com.ixvimex.portfolio.data;

public class MarketAveragePrice {
    public long timestamp;
    public double price;
}
