/*
 * Plain holder for a base/quote pair and its price.
 */
package com.ixvimex.portfolio.data;

public final class CurrencyExchange {
    public String base;
    public String quote;
    public double price;
}
