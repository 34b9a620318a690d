/*
 * Orders coins by change value through compareDouble, in the direction given, and passes 4 up as
 * its sort-by code.
 */
package com.ixvimex.portfolio.ui.main.sort;

public final class CoinChangeComparator extends ExchangeCoinComparator {

    public CoinChangeComparator(boolean asc) {
        super(4, asc);
    }

    @Override
    public int compare(IComparableCoin lhs, IComparableCoin rhs) {
        return compareDouble(lhs.getChange(), rhs.getChange());
    }
}
