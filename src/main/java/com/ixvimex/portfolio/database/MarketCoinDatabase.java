/*
 * Room database declaration exposing three DAOs, one each for the ticker, search-ticker and
 * favourite-ticker tables. MarketCoinDatabase_Impl supplies the concrete implementation that
 * returns these DAOs.
 */
package com.ixvimex.portfolio.database;

import android.arch.persistence.room.RoomDatabase;

import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao;
import com.ixvimex.portfolio.database.ticker.MarketFavoriteCoinTickerDao;
import com.ixvimex.portfolio.database.ticker.MarketSearchCoinTickerDao;

public abstract class MarketCoinDatabase extends RoomDatabase {
    public abstract MarketCoinTickerDao getCoinTickerDao();

    public abstract MarketSearchCoinTickerDao getSearchCoinTickerDao();

    public abstract MarketFavoriteCoinTickerDao getFavoriteCoinTickerDao();
}
