/*
 * Holds one eagerly created instance that lists the currency pairs to fetch and the set of
 * supported base currencies. Six coins are paired with USD on the "average" market, and USD is
 * paired with every later entry of baseCurrencyArray on the "yahoo" market, giving 6 + 17 = 23
 * pairs. getMarketCurrencyPairSet hands out a fresh copy, while getBaseCurrencySet returns the
 * shared set itself.
 */
package com.ixvimex.portfolio.config;

import com.ixvimex.portfolio.database.MarketCurrencyPair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MarketBaseCurrencyPairConfig {
    static MarketBaseCurrencyPairConfig marketBaseCurrencyPairConfig =
            new MarketBaseCurrencyPairConfig();

    private Set<MarketCurrencyPair> mMarketCurrencyPairSet;
    private String[] baseCurrencyArray = {"USD", "EUR", "JPY", "SGD", "HKD", "IDR", "AUD", "PHP",
            "CNY", "INR", "BRL", "KRW", "GBP", "CAD", "MXN", "RUB", "TWD", "PLN"};
    private Set<String> baseCurrencySet;

    private MarketBaseCurrencyPairConfig() {
        mMarketCurrencyPairSet = new HashSet<>();
        mMarketCurrencyPairSet.add(new MarketCurrencyPair("BTC", "USD", "average"));
        mMarketCurrencyPairSet.add(new MarketCurrencyPair("ETH", "USD", "average"));
        mMarketCurrencyPairSet.add(new MarketCurrencyPair("BCC", "USD", "average"));
        mMarketCurrencyPairSet.add(new MarketCurrencyPair("USDT", "USD", "average"));
        mMarketCurrencyPairSet.add(new MarketCurrencyPair("LTC", "USD", "average"));
        mMarketCurrencyPairSet.add(new MarketCurrencyPair("XMR", "USD", "average"));

        // Starts at 1 to skip "USD", the first entry, so no USD-to-USD pair is added.
        for (int i = 1; i < baseCurrencyArray.length; ++i) {
            mMarketCurrencyPairSet.add(
                    new MarketCurrencyPair("USD", baseCurrencyArray[i], "yahoo"));
        }
        // The array initialiser runs before the constructor body, so the array is already filled
        // here; the resulting set includes USD.
        baseCurrencySet = new HashSet<>(Arrays.asList(baseCurrencyArray));
    }

    public static MarketBaseCurrencyPairConfig getInstance() {
        return marketBaseCurrencyPairConfig;
    }

    public Set<MarketCurrencyPair> getMarketCurrencyPairSet() {
        // Copying lets callers add or remove pairs without changing the configured set; duplicates
        // collapse through MarketCurrencyPair.equals and hashCode.
        Set<MarketCurrencyPair> marketCurrencyPairSet = new HashSet<>();
        marketCurrencyPairSet.addAll(mMarketCurrencyPairSet);
        return marketCurrencyPairSet;
    }

    /**
     * Returns the stored set itself, so a change made by one caller is seen by every later caller.
     */
    public Set<String> getBaseCurrencySet() {
        return baseCurrencySet;
    }
}
