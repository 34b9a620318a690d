/*
 * Puts favorites first by passing the operands to compareBoolean swapped. Among equal favorite
 * states it sorts by ascending favorite order, with orders of zero or less last, then by ascending
 * favorite ID. The direction flag is always ascending.
 */
package com.ixvimex.portfolio.ui.main.sort;

public final class CoinFavoriteComparator extends ExchangeCoinComparator {

    public CoinFavoriteComparator() {
        super(0, true);
    }

    @Override
    public int compare(IComparableCoin lhs, IComparableCoin rhs) {
        int ret = compareBoolean(rhs.isFavorite(), lhs.isFavorite());
        if (ret == 0) {
            // Favorites without an explicit order (<= 0) go last
            int lo = lhs.getFavoriteOrder(); lo = lo > 0 ? lo : Integer.MAX_VALUE;
            int ro = rhs.getFavoriteOrder(); ro = ro > 0 ? ro : Integer.MAX_VALUE;
            ret = compareInteger(lo, ro);
            if (ret == 0) {
                ret = compareInteger(lhs.getFavoriteID(), rhs.getFavoriteID());
            }
        }
        return ret;
    }
}
