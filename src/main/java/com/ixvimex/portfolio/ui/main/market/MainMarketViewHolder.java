package com.ixvimex.portfolio.ui.main.market;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvimex.portfolio.widget.ChangePercentageView;
import com.ixvimex.portfolio.widget.CommonViewHolder;
import com.portfolio.cryptopia_tracker.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holders of the rows of MainMarketAdapter, one per style: header, title, coin item and tail. No
 * binding classes exist for them, so each looks its views up by id.
 */
public final class MainMarketViewHolder {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Style 1: the import-key prompt, a loading view and the balance header.
     */
    public static final class HeaderHolder extends ViewHolder {
        View tvImportKey;
        AVLoadingIndicatorView viewLoading;
        CommonViewHolder.BalanceHeader balanceHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvImportKey = itemView.findViewById(R.id.tvImportKey);
            viewLoading = itemView.findViewById(R.id.viewLoading);
            balanceHeader = new CommonViewHolder.BalanceHeader(itemView.findViewById(R.id.layoutBalance));
        }
    }

    /**
     * Style 2: the sort title row.
     */
    public static final class TitleHolder extends ViewHolder {
        View ivMore;
        TextView tvCoin;
        TextView tvPrice;
        TextView tvChange;

        public TitleHolder(View itemView) {
            super(itemView);
            ivMore = itemView.findViewById(R.id.ivMore);
            tvCoin = itemView.findViewById(R.id.tvCoin);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvChange = itemView.findViewById(R.id.tvChange);
        }
    }

    /**
     * Style 3: one coin ticker.
     */
    public static final class ItemHolder extends ViewHolder {
        ImageView ivCoin;
        TextView tvSymbol;
        TextView tvMarket;
        TextView tvPrice;
        TextView tvCurrency;
        ChangePercentageView changePercentageView;

        public ItemHolder(View itemView) {
            super(itemView);
            ivCoin = itemView.findViewById(R.id.ivCoin);
            tvSymbol = itemView.findViewById(R.id.tvSymbol);
            tvMarket = itemView.findViewById(R.id.tvMarket);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvCurrency = itemView.findViewById(R.id.tvCurrency);
            changePercentageView = itemView.findViewById(R.id.changePercentageView);
        }
    }

    /**
     * Style 4: the "add more coins" row.
     */
    public static final class TailHolder extends ViewHolder {
        View layoutAdd;

        public TailHolder(View itemView) {
            super(itemView);
            layoutAdd = itemView.findViewById(R.id.layoutAdd);
        }
    }
}
