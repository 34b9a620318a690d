/*
 * Static helpers that reach the favorite ticker DAO through the application database on the
 * calling thread. Rows whose market is "average" are stored and looked up with quote "USD"
 * whatever quote was passed, so an insert and a later query for the same average ticker match.
 */
package com.ixvimex.portfolio.viewmodel;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;

public class FavoriteTickerDaoWrapper {
    /**
     * Overwrites the quote on the passed entity itself. The market must be non-null, since
     * compareTo is called on it.
     */
    public static void insertFavoriteTicker(MarketCoinFavoriteTicker marketCoinFavoriteTicker){
        // For average
        if ( marketCoinFavoriteTicker.market.compareTo("average") == 0 ){
            marketCoinFavoriteTicker.quote = "USD";
        }

        PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao().insertFavoriteTicker(marketCoinFavoriteTicker);
    }

    public static void deleteFavoriteTicker(MarketCoinFavoriteTicker marketCoinFavoriteTicker){
        PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao().deleteFavoriteTicker(marketCoinFavoriteTicker);
    }

    /**
     * For the average market the quote argument is ignored. Any other market is queried with all
     * three values as given.
     */
    public static MarketCoinFavoriteTicker queryFavoriteTicker(String market, String base, String quote){
        // For average
        if ( market.compareTo("average") == 0 ){
            return PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao().queryFavoriteTicker(market, base, "USD");
        }

        return PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao().queryFavoriteTicker(market, base, quote);
    }
}
