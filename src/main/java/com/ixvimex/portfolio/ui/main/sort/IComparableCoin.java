/*
 * Read-only view of a coin that exposes just the values the sort comparators compare.
 */
package com.ixvimex.portfolio.ui.main.sort;

public interface IComparableCoin {

    boolean isFavorite();

    int getFavoriteID();

    int getFavoriteOrder();

    String getName();

    String getMarket();

    double getPrice();

    double getChange();
}
