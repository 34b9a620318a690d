/*
 * RecyclerView adapter that lists market tickers. Each row shows the base coin's icon, a pair
 * label, the market name and a favorite star. The adapter owns its list, and notifyTickerUpdate
 * replaces it wholesale. onBindViewHolder reads each ticker's favoriteId to pick the star image
 * and the toast text. Taps on the row and on the star go to the single listener set through
 * setOnItemClickListener.
 */
package com.ixvimex.portfolio.ui.search;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvimex.portfolio.CoinIconManager;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.portfolio.cryptopia_tracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MainSearchAdapter extends RecyclerView.Adapter<MainSearchAdapter.ViewHolder> {

    /**
     * Both callbacks receive the row view and the adapter position captured when the row was
     * bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemCollectClicked(View view, int position);
    }

    private List<MarketCoinTickerAsset> mListMarketTicker;
    private OnItemClickListener mOnItemClickListener;

    public MainSearchAdapter() {
        mListMarketTicker = new ArrayList<MarketCoinTickerAsset>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search_market_ticker_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views by id once, when the holder is created, and caches them for reuse
     * on every bind.
     */
    protected static final class ViewHolder extends RecyclerView.ViewHolder {

        private View          mView;
        private ImageView     mImageViewCurrency;
        private TextView      mViewCurrency;
        private TextView      mViewMarket;
        private ImageView     mImageViewCollected;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageViewCurrency  = mView.findViewById(R.id.imageViewCurrency);
            mViewCurrency       = mView.findViewById(R.id.textViewCurrencyPair);
            mViewMarket         = mView.findViewById(R.id.textViewMarket);
            mImageViewCollected = mView.findViewById(R.id.imageViewCollected);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // For a position outside the list getItem returns null, and the recycled row keeps
        // whatever it showed before.
        MarketCoinTickerAsset marketCoinTicker = getItem(position);
        if (marketCoinTicker != null) {
            int resId = CoinIconManager.getInstance().getResId(marketCoinTicker.base);
            holder.mImageViewCurrency.setImageResource(resId);

            if (marketCoinTicker.favoriteId != null) {
                holder.mImageViewCollected.setImageResource(R.mipmap.collect_selected);
            }
            else {
                holder.mImageViewCollected.setImageResource(R.mipmap.collect_unselected);
            }

            holder.mImageViewCollected.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The toast matches favoriteId as it was when this row was bound: null shows
                    // the add message, otherwise the remove message. The listener gets the same
                    // call in both cases and decides for itself.
                    if (marketCoinTicker.favoriteId == null) {
                        mOnItemClickListener.onItemCollectClicked(holder.itemView, position);
                        Toast.makeText(holder.mView.getContext(), R.string.collect_toast_add, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        mOnItemClickListener.onItemCollectClicked(holder.itemView, position);
                        Toast.makeText(holder.mView.getContext(), R.string.collect_toast_remove, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Example: base ABC and quote XYZ with no full name give "ABC : XYZ". With full name
            // Alpha they give "ABC (Alpha) : XYZ".
            if (TextUtils.isEmpty(marketCoinTicker.full_name)) {
                String text_coin_pair = String.format(Locale.ENGLISH, "%s : %s", marketCoinTicker.base, marketCoinTicker.quote);
                holder.mViewCurrency.setText(text_coin_pair);
            }
            else {
                String text_coin_pair = String.format(Locale.ENGLISH, "%s (%s) : %s", marketCoinTicker.base, marketCoinTicker.full_name, marketCoinTicker.quote);
                holder.mViewCurrency.setText(text_coin_pair);
            }

            // Only the exact, case-sensitive market value "average" is replaced by the localized
            // label; any other market name is shown as it is.
            if (marketCoinTicker.market.compareTo("average") == 0) {
                holder.mViewMarket.setText(R.string.exchange_average);
            }
            else {
                holder.mViewMarket.setText(marketCoinTicker.market);
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps are ignored while no listener is set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.mView, position);
                    }
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return mListMarketTicker.size();
    }

    /**
     * Out-of-range positions, including -1 (RecyclerView.NO_POSITION), return null instead of
     * throwing.
     */
    public MarketCoinTickerAsset getItem(int position) {
        return (position >= 0 && position < mListMarketTicker.size()) ? mListMarketTicker.get(position) : null;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * appear. A null or empty argument clears every row, and the whole list is then redrawn.
     */
    public void notifyTickerUpdate(List<MarketCoinTickerAsset> data) {
        mListMarketTicker.clear();

        if (null != data && !data.isEmpty()) {
            mListMarketTicker.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
