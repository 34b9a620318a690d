/*
 * Process-wide singleton that holds the sort choices for the main list and for the per-coin list.
 * The three values are loaded from PortfolioPreference when the instance is created. A setter
 * writes a value back only when it changes. Callers change the integer codes defined in the nested
 * constant classes, then ask for a comparator, which is built fresh from the current codes on
 * every call. Unrecognised stored codes are coerced to NONE, and NONE makes both factory methods
 * fall back to the favorites comparator.
 */
package com.ixvimex.portfolio.ui.main.sort;

import com.ixvimex.portfolio.PortfolioPreference;

import java.util.Comparator;

public final class ExchangeCoinSortManager {

    /**
     * Any stored code outside NAME through CHANGE_REVERSED becomes NONE.
     */
    private int mMainSortMethod = MainSortMethod.strictOf(PortfolioPreference.getInt("sort_method"));
    /**
     * With no stored value this is MARKET_ASC; an unrecognised stored code becomes NONE.
     */
    private int mCoinSortMethod = CoinSortMethod.strictOf(PortfolioPreference.getInt("sort_method_coin", CoinSortMethod.MARKET_ASC));
    /**
     * Defaults to true, so favorites lead the per-coin list until the user turns this off.
     */
    private boolean mCoinSortFavoriteFirst = PortfolioPreference.getBoolean("sort_method_coin_favorite_first", true);

    /**
     * Built eagerly when the class initialises, so the field initialisers above read preferences
     * at that moment.
     */
    private static ExchangeCoinSortManager sIns = new ExchangeCoinSortManager();

    public static ExchangeCoinSortManager getIns() {
        return sIns;
    }

    private ExchangeCoinSortManager() { }

    public int getMainSortMethod() {
        return mMainSortMethod;
    }

    /**
     * The code is kept as given, without a strictOf check. Only the next load from preferences
     * would coerce an unknown value to NONE.
     */
    public void setMainSortMethod(int method) {
        if (mMainSortMethod != method) {
            mMainSortMethod = method;
            PortfolioPreference.putInt("sort_method", mMainSortMethod);
        }
    }

    public int getCoinSortMethod() {
        return mCoinSortMethod;
    }

    /**
     * Same rule as setMainSortMethod: the code is not validated here, and a preference write
     * happens only on change.
     */
    public void setCoinSortMethod(int method) {
        if (mCoinSortMethod != method) {
            mCoinSortMethod = method;
            PortfolioPreference.putInt("sort_method_coin", mCoinSortMethod);
        }
    }

    public boolean isCoinSortFavoriteFirst() {
        return mCoinSortFavoriteFirst;
    }

    public void setCoinSortFavoriteFirst(boolean flag) {
        if (mCoinSortFavoriteFirst != flag) {
            mCoinSortFavoriteFirst = flag;
            PortfolioPreference.putBoolean("sort_method_coin_favorite_first", mCoinSortFavoriteFirst);
        }
    }

    /**
     * Plain codes pass false and _REVERSED codes pass true. So NAME sorts names descending and
     * NAME_REVERSED sorts them ascending, and likewise for price and change. NONE and any other
     * code give the favorites comparator.
     */
    public ExchangeCoinComparator getMainCoinComparator() {
        ExchangeCoinComparator comparator = null;
        switch (mMainSortMethod) {
            case MainSortMethod.NAME:
                comparator = new CoinNameComparator(false);
                break;
            case MainSortMethod.NAME_REVERSED:
                comparator = new CoinNameComparator(true);
                break;
            case MainSortMethod.PRICE:
                comparator = new CoinPriceComparator(false);
                break;
            case MainSortMethod.PRICE_REVERSED:
                comparator = new CoinPriceComparator(true);
                break;
            case MainSortMethod.CHANGE:
                comparator = new CoinChangeComparator(false);
                break;
            case MainSortMethod.CHANGE_REVERSED:
                comparator = new CoinChangeComparator(true);
                break;
            default:
                comparator = new CoinFavoriteComparator();
                break;
        }
        return comparator;
    }

    /**
     * Here _ASC codes pass true and the others pass false. For example, PRICE gives prices
     * descending.
     */
    public Comparator<IComparableCoin> getCoinComparator() {
        Comparator<IComparableCoin> coinComparator = null;
        switch (mCoinSortMethod) {
            case CoinSortMethod.MARKET:
                coinComparator = new CoinMarketComparator(false);
                break;
            case CoinSortMethod.MARKET_ASC:
                coinComparator = new CoinMarketComparator(true);
                break;
            case CoinSortMethod.PRICE:
                coinComparator = new CoinPriceComparator(false);
                break;
            case CoinSortMethod.PRICE_ASC:
                coinComparator = new CoinPriceComparator(true);
                break;
            case CoinSortMethod.CHANGE:
                coinComparator = new CoinChangeComparator(false);
                break;
            case CoinSortMethod.CHANGE_ASC:
                coinComparator = new CoinChangeComparator(true);
                break;
        }
        Comparator<IComparableCoin> comparator = null;
        // No recognised code means favorites only, whatever the favorite-first flag says.
        if (null == coinComparator) {
            comparator = new CoinFavoriteComparator();
        }
        else {
            // The favorites comparator is added first, so favorites group at the top and only ties
            // fall through to the chosen key.
            if (mCoinSortFavoriteFirst) {
                UnionComparator<IComparableCoin> unionComparator = new UnionComparator<>();
                unionComparator.add(new CoinFavoriteComparator());
                unionComparator.add(coinComparator);
                comparator = unionComparator;
            }
            else {
                comparator = coinComparator;
            }
        }
        return comparator;
    }

    /**
     * Codes for the main list; the values 1 to 6 each pick a key and a direction.
     */
    public static final class MainSortMethod {

        public static final int NONE         = 0;
        public static final int NAME         = 1;
        public static final int NAME_REVERSED= 2;
        public static final int PRICE        = 3;
        public static final int PRICE_REVERSED=4;
        public static final int CHANGE       = 5;
        public static final int CHANGE_REVERSED=6;

        /**
         * Example: a stored 4 is returned unchanged, while 9 or -1 return 0 (NONE).
         */
        private static int strictOf(int method) {
            switch (method) {
                case NAME:
                case NAME_REVERSED:
                case PRICE:
                case PRICE_REVERSED:
                case CHANGE:
                case CHANGE_REVERSED:
                    break;
                default:
                    method = NONE;
                    break;
            }
            return method;
        }
    }

    /**
     * Codes for the per-coin list, with the same 0 to 6 range and the same coercion of unknown
     * values to NONE.
     */
    public static final class CoinSortMethod {

        public static final int NONE         = 0;
        public static final int MARKET       = 1;
        public static final int MARKET_ASC   = 2;
        public static final int PRICE        = 3;
        public static final int PRICE_ASC    = 4;
        public static final int CHANGE       = 5;
        public static final int CHANGE_ASC   = 6;

        private static int strictOf(int method) {
            switch (method) {
                case MARKET:
                case MARKET_ASC:
                case PRICE:
                case PRICE_ASC:
                case CHANGE:
                case CHANGE_ASC:
                    break;
                default:
                    method = NONE;
                    break;
            }
            return method;
        }
    }
}
