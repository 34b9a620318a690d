/*
 * Wraps one ticker as a row of list style 3. It also presents the ticker to the sorting code
 * through IComparableCoin, giving its favorite ID and order, display name, market, converted
 * price, and 24-hour change.
 */
package com.ixvimex.portfolio.ui.main.market;

import android.text.TextUtils;

import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.ui.main.sort.IComparableCoin;

import java.util.Locale;

public final class MainMarketItem extends MainMarketData implements IComparableCoin {
    private MarketCoinTickerAsset mTicker;

    public MainMarketItem(MarketCoinTickerAsset ticker) {
        // 3: ticker item style
        super(3);

        mTicker = ticker;
    }

    /*
     * implementation of IComparableCoin
     */
    @Override
    public boolean isFavorite() {
        // Every row built from this class is a favorite, so the answer is always true.
        return true;
    }

    @Override
    public int getFavoriteID() {
        return mTicker.favoriteId;
    }

    /**
     * Get order of market item in favorite list
     */
    @Override
    public int getFavoriteOrder() {
        return mTicker.favoriteOrder;
    }

    @Override
    public String getName() {
        // An "average" ticker shows only its base. Any other market shows "base : quote", for
        // example base BTC with quote USDT gives "BTC : USDT".
        if (TextUtils.equals("average", mTicker.market)) {
            return mTicker.base;
        } else {
            return String.format(Locale.ENGLISH, "%s : %s", mTicker.base, mTicker.quote);
        }
    }

    @Override
    public String getMarket() {
        return mTicker.market;
    }

    @Override
    public double getPrice() {
        // When currency is non-empty, latest is scaled by mediatorprice. For example, latest 2.0
        // with mediatorprice 6.5 gives 13.0. When currency is empty, latest is returned as is.
        double price = mTicker.latest;
        if (!TextUtils.isEmpty(mTicker.currency)) {
            price *= mTicker.mediatorprice;
        }

        return price;
    }

    @Override
    public double getChange() {
        // Returns a fraction, not a percentage: latest 110 with prev24h 100 gives 0.1. Because
        // this is double division, a prev24h of 0 yields Infinity or NaN instead of an exception.
        return ((mTicker.latest - mTicker.prev24h) / mTicker.prev24h);
    }

    public MarketCoinTickerAsset getTicker() {
        return mTicker;
    }
}
