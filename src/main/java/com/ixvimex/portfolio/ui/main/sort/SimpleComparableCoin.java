/*
 * Base implementation that returns neutral values: not a favorite; zero for ID, order, price and
 * change; null for name and market. compareString treats those nulls as empty, which sort first
 * when ascending.
 */
package com.ixvimex.portfolio.ui.main.sort;

public class SimpleComparableCoin implements IComparableCoin {

    public SimpleComparableCoin() { }

    public boolean isFavorite() {
        return false;
    }

    public int getFavoriteID() {
        return 0;
    }

    public int getFavoriteOrder() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public String getMarket() {
        return null;
    }

    public double getPrice() {
        return 0;
    }

    public double getChange() {
        return 0;
    }
}
