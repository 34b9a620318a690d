/*
 * Defines the view holder and the backing data for one row of the favorite-coin edit list.
 * ViewHolder only declares the bound views; Data wraps one MarketCoinFavoriteTicker and answers
 * the SimpleComparableCoin queries (favorite id, order, name, market) straight from that ticker's
 * fields. Data also carries a checked flag that lives only in memory alongside the ticker.
 */
package com.ixvimex.portfolio.ui.main.favorite;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.ui.main.sort.SimpleComparableCoin;
import com.ixvimex.portfolio.widget.BaseRecyclerViewAdapter;
import com.portfolio.cryptopia_tracker.R;

import java.util.Locale;

final class FavoriteCoinEditVH {
    public static final class ViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {
        @BindView(R.id.checkbox) CheckBox checkbox;
        @BindView(R.id.ivCoin) ImageView ivCoin;
        @BindView(R.id.tvSymbol) TextView tvSymbol;
        @BindView(R.id.tvMarket) TextView tvMarket;
        @BindView(R.id.ivAlignTop) View ivAlignTop;
        @BindView(R.id.ivDrag) View ivDrag;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class Data extends SimpleComparableCoin {
        private MarketCoinFavoriteTicker mFavorite;
        /**
         * Selection state for the edit list; starts false and is never written into the favorite
         * ticker.
         */
        private boolean mCheck;

        public Data(final MarketCoinFavoriteTicker favorite) {
            // The favorite is not checked for null here; every getter reads its fields, so a null
            // favorite only fails on first use.
            mFavorite = favorite;
        }

        @Override
        public boolean isFavorite() {
            // Every Data wraps a favorite ticker, so this is true unconditionally.
            return true;
        }

        @Override
        public int getFavoriteID() {
            return mFavorite.id;
        }

        @Override
        public int getFavoriteOrder() {
            // The ticker's manual_idx serves as the row's order.
            return mFavorite.manual_idx;
        }

        @Override
        public String getName() {
            String market = mFavorite.market;
            String base = mFavorite.base;
            String quote = mFavorite.quote;

            // The "average" market shows just the base; any other gives base and quote, e.g. base
            // BTC and quote USDT give "BTC : USDT".
            if( TextUtils.equals("average",market) ) {
                return base;
            }

            return String.format(Locale.ENGLISH, "%s : %s", base,quote);
        }

        @Override
        public String getMarket() {
            return mFavorite.market;
        }

        public MarketCoinFavoriteTicker getFavorite() {
            return mFavorite;
        }

        public String getBase() {
            return mFavorite.base;
        }

        public boolean isCheck() {
            return mCheck;
        }

        public void setCheck(boolean check) {
            mCheck = check;
        }
    }
}
