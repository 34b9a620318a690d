/*
 * Declares reads, inserts and deletes of favorite market pairs, each write in a single and a list
 * form. The shown implementation runs every write in its own transaction.
 */
package com.ixvimex.portfolio.database.ticker;

import java.util.List;

public interface MarketFavoriteCoinTickerDao {
    List<MarketCoinFavoriteTicker> queryFavoriteTicker();

    MarketCoinFavoriteTicker queryFavoriteTicker(String market, String base, String quote);

    void insertFavoriteTicker(List<MarketCoinFavoriteTicker> coinFavoriteTicker);

    void insertFavoriteTicker(MarketCoinFavoriteTicker coinFavoriteTicker);

    void deleteFavoriteTicker(List<MarketCoinFavoriteTicker> coinFavoriteTicker);

    void deleteFavoriteTicker(MarketCoinFavoriteTicker coinFavoriteTicker);
}
