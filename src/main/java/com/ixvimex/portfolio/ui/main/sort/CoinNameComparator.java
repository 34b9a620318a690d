/*
 * Orders coins by name through compareString, so null or empty names come first when ascending.
 */
package com.ixvimex.portfolio.ui.main.sort;

public final class CoinNameComparator extends ExchangeCoinComparator {

    public CoinNameComparator(boolean asc) {
        super(1, asc);
    }

    @Override
    public int compare(IComparableCoin lhs, IComparableCoin rhs) {
        return compareString(lhs.getName(), rhs.getName());
    }
}
