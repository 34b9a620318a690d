/*
 * Resolves the display currency code from the "currency_setting" preference. The stored value
 * "Default", also used when the preference is unset, means the default locale's currency is used.
 */
package com.ixvimex.portfolio.config;

import android.text.TextUtils;

import com.ixvimex.portfolio.PortfolioPreference;

import java.util.Currency;
import java.util.Locale;

public final class MarketCurrencyConfig {
    public MarketCurrencyConfig() {
    }

    public String getCurrency() {
        return getCurrencyCode();
    }

    public static String getCurrencyCode() {
        String curPrefValue = PortfolioPreference.getString("currency_setting", "Default");
        // Example: a Japanese locale yields "JPY". A locale without a country makes
        // Currency.getInstance throw IllegalArgumentException, so "USD" is returned. Any other
        // stored string is returned unchanged.
        if (TextUtils.equals("Default", curPrefValue)) {
            curPrefValue = "USD";
            try {
                Currency currency = Currency.getInstance(Locale.getDefault());
                return currency.getCurrencyCode();
            } catch(IllegalArgumentException e){
                return curPrefValue;
            }
        }
        return curPrefValue;
    }
}
