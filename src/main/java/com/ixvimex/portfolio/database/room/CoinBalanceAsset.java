/*
 * Pairs a coin amount with a total as two plain doubles.
 */
package com.ixvimex.portfolio.database.room;

public class CoinBalanceAsset {
    public double amount;
    public double total;
}
