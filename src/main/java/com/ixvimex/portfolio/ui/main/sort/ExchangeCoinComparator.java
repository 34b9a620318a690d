/*
 * Base for coin comparators that keeps an integer sort-by code beside the direction flag.
 */
package com.ixvimex.portfolio.ui.main.sort;

public abstract class ExchangeCoinComparator extends BaseComparator<IComparableCoin> {

    private int mSortBy;

    public ExchangeCoinComparator(int sortBy, boolean asc) {
        super(asc);
        mSortBy = sortBy;
    }
}
