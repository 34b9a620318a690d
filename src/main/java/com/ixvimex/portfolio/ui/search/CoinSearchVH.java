/*
 * Holder types for the coin search list: a view holder whose two views are filled in by Butter
 * Knife through @BindView, and a small symbol-plus-name value.
 */
package com.ixvimex.portfolio.ui.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvimex.portfolio.widget.BaseRecyclerViewAdapter;
import com.portfolio.cryptopia_tracker.R;

import java.util.Locale;

final class CoinSearchVH {

    public static final class ViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

        @BindView(R.id.ivCoin)
        ImageView ivCoin;
        @BindView(R.id.tvCoin)
        TextView tvCoin;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public static final class Coin {

        private String mSymbol;
        private String mName;

        public Coin(String symbol, String name) {
            mSymbol = symbol;
            mName = name;
        }

        public String getSymbol() {
            return mSymbol;
        }

        /**
         * Example: symbol ABC with name Alpha gives "ABC (Alpha)". A null or empty name gives just
         * "ABC", formatted with the English locale.
         */
        public String getDesc() {
            return TextUtils.isEmpty(mName) ? mSymbol : String.format(Locale.ENGLISH, "%s (%s)", mSymbol, mName);
        }
    }
}
