/*
 * Orders coins by market string through compareString, so a null or empty market comes first when
 * ascending.
 */
package com.ixvimex.portfolio.ui.main.sort;

public final class CoinMarketComparator extends ExchangeCoinComparator {

    public CoinMarketComparator(boolean asc) {
        super(2, asc);
    }

    @Override
    public int compare(IComparableCoin lhs, IComparableCoin rhs) {
        return compareString(lhs.getMarket(), rhs.getMarket());
    }
}
