/*
 * Identifies a base/quote pair on a named market. equals and hashCode both go through the toString
 * form "base: quote(market)", so two pairs match when all three fields print the same, with null
 * fields printed as "null". For example, ("BTC", "USD", "average") prints "BTC: USD(average)".
 */
package com.ixvimex.portfolio.database;

public class MarketCurrencyPair {
    public String market;
    public String base;
    public String quote;

    @Override
    public String toString() {
        return base + ": " + quote + "(" + market + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MarketCurrencyPair)) {
            return false;
        }
        MarketCurrencyPair other = (MarketCurrencyPair) obj;
        return this.toString().compareTo(other.toString()) == 0;
    }

    // Consistent with equals, which compares the string form
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public MarketCurrencyPair() {
    }

    /**
     * Arguments come in the order base, quote, market, which differs from the field declaration
     * order.
     */
    public MarketCurrencyPair(String base, String quote, String market) {
        this.base = base;
        this.quote = quote;
        this.market = market;
    }
}
