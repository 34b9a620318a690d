/*
 * Orders coins by price through compareDouble, in the direction given, and passes 3 up as its
 * sort-by code.
 */
package com.ixvimex.portfolio.ui.main.sort;

public final class CoinPriceComparator extends ExchangeCoinComparator {

    public CoinPriceComparator(boolean asc) {
        super(3, asc);
    }

    @Override
    public int compare(IComparableCoin lhs, IComparableCoin rhs) {
        return compareDouble(lhs.getPrice(), rhs.getPrice());
    }
}
