/*
 * Shows a list of market tickers as rows, each with the exchange icon and name, pair, price,
 * 24-hour change and a favorite marker. New data arrives through notifyDataSetChanged(List), which
 * wraps each ticker in a DataWrapper, records which rows' displayed change text differs from the
 * previous data so those rows flash, and then sorts with the shared coin comparator while pinning
 * the average row to the top. Selection lives on the wrappers, so it is lost whenever a new list
 * replaces them. Row taps and favorite-icon taps go to the registered OnItemClickListener.
 */
package com.ixvimex.portfolio;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.alert.AlertHelper;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.ui.MarketIconManager;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinSortManager;
import com.ixvimex.portfolio.ui.main.sort.SimpleComparableCoin;
import com.ixvimex.portfolio.utils.Common;
import com.ixvimex.portfolio.widget.ChangePercentageView;
import com.ixvimex.portfolio.widget.SingleLineTextFrame;
import com.portfolio.cryptopia_tracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class RecyclerViewCoinMarketTickerAdapter extends RecyclerView.Adapter<RecyclerViewCoinMarketTickerAdapter.ViewHolder>
{
    /**
     * Rows in display order; each wrapper carries its ticker plus the selected flag.
     */
    private List<DataWrapper> mList = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Keys from AlertHelper.genKey for rows whose change text changed in the last update; a key
     * leaves the set when its flash animation ends, and all keys leave when an empty or null list
     * arrives.
     */
    private Set<String> mSetShining = new HashSet<>();


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_coin_history_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final DataWrapper dataWrapper = mList.get(position);

        // The listener gets the position captured at bind time; afterwards the selection moves to
        // this row alone and every row is rebound so the previous highlight disappears.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.itemView, position);
            }

            resetSelected();
            dataWrapper.setSelected(true);
            notifyDataSetChanged();
        });

        MarketCoinTickerAsset tickerAsset = dataWrapper.getTicker();

        holder.viewSelected.setVisibility(dataWrapper.isSelected() ? View.VISIBLE : View.INVISIBLE);

        int resId = MarketIconManager.getIns().getResId(tickerAsset.market);
        holder.ivCoin.setImageResource(resId);
        // The pseudo-market "average" gets a translated label instead of its raw name; its icon
        // still comes from MarketIconManager like any other market.
        if (TextUtils.equals("average", tickerAsset.market)) {
            holder.marketTextFrame.setText(R.string.exchange_average);
        } else {
            holder.marketTextFrame.setText(tickerAsset.market);
        }
        holder.tvSymbol.setText(String.format(Locale.ENGLISH, "%s : %s", tickerAsset.base, tickerAsset.quote));

        double latestPrice;
        // With no currency set, the raw latest price is shown alone. Otherwise latest is converted
        // by mediatorprice and the raw quote-denominated price is shown beneath it: latest 0.002
        // with quote BTC and mediatorprice 8000 shows 16 as the main price and "= ฿" plus 0.002
        // underneath; a non-BTC quote is written as a trailing symbol instead of the ฿ sign.
        if (TextUtils.isEmpty(tickerAsset.currency)) {
            latestPrice = tickerAsset.latest;
            holder.priceTextFrame.setText(Common.precisionPrice(latestPrice));
            holder.tvPriceBTC.setVisibility(View.GONE);
            holder.tvSymbol.setText(String.format(Locale.ENGLISH, "%s : %s", tickerAsset.base, tickerAsset.quote));
        } else {
            latestPrice = tickerAsset.latest * tickerAsset.mediatorprice;
            holder.priceTextFrame.setText(Common.precisionPrice(latestPrice));
            holder.tvPriceBTC.setVisibility(View.VISIBLE);
            if (tickerAsset.quote.compareTo("BTC") == 0) {
                holder.tvPriceBTC.setText("= ฿" + Common.precisionPrice(tickerAsset.latest));
            } else {
                holder.tvPriceBTC.setText("= " + Common.precisionPrice(tickerAsset.latest) + " " + tickerAsset.quote);
            }
        }

        // Percent change against the price 24 hours earlier, e.g. latest 110 and prev24h 100 give
        // (110 − 100) / 100 × 100 = 10.
        double percentage = (tickerAsset.latest - tickerAsset.prev24h) / tickerAsset.prev24h * 100;
        holder.changePercentageView.setPercentage(percentage);
        final String key = AlertHelper.genKey(tickerAsset.market, tickerAsset.base, tickerAsset.quote);
        // Rows marked by the last update flash once; removing the key when the animation ends
        // keeps later rebinds of the same row from flashing again.
        if (mSetShining.contains(key)) {
            holder.changePercentageView.shining(new ChangePercentageView.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSetShining.remove(key);
                }
            });
        }

        // A ticker counts as favorite exactly when favoriteId is non-null, matching
        // DataWrapper.isFavorite.
        holder.ivCollect.setSelected(tickerAsset.favoriteId != null);
        holder.ivCollect.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemCollectClicked(holder.itemView, position);
            }
        });
    }


    @Override
    public int getItemCount()
    {
        return mList.size();
    }


    /**
     * Returns the ticker at an adapter position; a position outside the current list throws
     * IndexOutOfBoundsException.
     */
    public MarketCoinTickerAsset getItem(int position)
    {
        DataWrapper dataWrapper = mList.get(position);
        return dataWrapper.getTicker();
    }


    /**
     * Selects the row whose market, base and quote all match, compared null-safely, and deselects
     * every other row; if none matches, no row stays selected. Does nothing on an empty list.
     */
    public void setSelected(String market, String base, String quote)
    {
        if (!mList.isEmpty()) {
            for (DataWrapper dataWrapper : mList) {
                MarketCoinTickerAsset tickerAsset = dataWrapper.getTicker();
                if (TextUtils.equals(tickerAsset.market, market) && TextUtils.equals(tickerAsset.base, base) && TextUtils.equals(tickerAsset.quote, quote)) {
                    dataWrapper.setSelected(true);
                } else {
                    dataWrapper.setSelected(false);
                }
            }

            notifyDataSetChanged();
        }
    }


    /**
     * Replaces all rows with the given tickers, then sorts and rebinds.
     */
    public void notifyDataSetChanged(List<MarketCoinTickerAsset> newDataList)
    {
        // The old tickers must be captured before mList is cleared, since they are the baseline
        // for deciding which rows flash.
        List<MarketCoinTickerAsset> oldDataList = new ArrayList<>();
        if (!mList.isEmpty()) {
            for (DataWrapper dataWrapper : mList) {
                oldDataList.add(dataWrapper.getTicker());
            }
        }
        Map<String, String> oldMapValue = listPrice2PercentMap(oldDataList);

        mList.clear();
        if (newDataList == null || newDataList.isEmpty()) {
            mSetShining.clear();
        } else {
            for (MarketCoinTickerAsset data : newDataList) {
                mList.add(new DataWrapper(data));
            }
        }
        Map<String, String> newMapValue = listPrice2PercentMap(newDataList);
        // Only keys present in both old and new data can flash, and only when the formatted change
        // text differs; a newly added pair, or a change too small to alter the displayed text,
        // does not flash.
        for (Map.Entry<String, String> entryNew : oldMapValue.entrySet()) {
            String key = entryNew.getKey();
            String valueNew = newMapValue.get(key);
            if (valueNew != null) {
                String valueOld = entryNew.getValue();
                if (!TextUtils.equals(valueNew, valueOld)) {
                    mSetShining.add(key);
                }
            }
        }

        sort();

        notifyDataSetChanged();
    }


    /**
     * Orders rows with the comparator from ExchangeCoinSortManager, except that the first row
     * whose market is "average" is taken out beforehand and put back at index 0, so it heads the
     * list. For example, rows [A, average, B] sort A and B and end as [average, then A and B in
     * comparator order].
     */
    public void sort()
    {
        if (mList.isEmpty()) {
            return;
        }

        DataWrapper averageMarket = null;
        for (DataWrapper dataWrapper : mList) {
            if (TextUtils.equals("average", dataWrapper.getTicker().market)) {
                averageMarket = dataWrapper;
                break;
            }
        }
        if (averageMarket != null) {
            mList.remove(averageMarket);
        }


        Collections.sort(mList, ExchangeCoinSortManager.getIns().getCoinComparator());

        if (averageMarket != null) {
            mList.add(0, averageMarket);
        }

        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mListener = listener;
    }


    /**
     * Clears every row's selected flag without rebinding; the caller triggers the refresh.
     */
    private void resetSelected()
    {
        if (!mList.isEmpty()) {
            for (DataWrapper dataWrapper : mList) {
                dataWrapper.setSelected(false);
            }
        }
    }


    /**
     * Maps each ticker's AlertHelper.genKey key to its change formatted as ChangePercentageView
     * displays it, so two updates are compared by what the user sees rather than by raw doubles.
     * Null or empty input yields an empty map; duplicate keys keep the last ticker's text.
     */
    private Map<String, String> listPrice2PercentMap(List<MarketCoinTickerAsset> marketTickerList)
    {
        Map<String, String> marketPercentMap = new HashMap<>();
        if (marketTickerList == null || marketTickerList.isEmpty()) {
            return marketPercentMap;
        }
        for (MarketCoinTickerAsset marketTicker : marketTickerList) {
            double percentage = (marketTicker.latest - marketTicker.prev24h) / marketTicker.prev24h * 100;
            marketPercentMap.put(AlertHelper.genKey(marketTicker.market, marketTicker.base, marketTicker.quote), ChangePercentageView.getPercentageDisplay(percentage));
        }
        return marketPercentMap;
    }


    /**
     * Receives row taps and favorite-icon taps, each with the row view and the position captured
     * when the row was bound.
     */
    public interface OnItemClickListener
    {
        public void onItemClick(View v, int position);

        void onItemCollectClicked(View v, int position);
    }


    /**
     * Holds one row's views; ButterKnife.bind fills the annotated fields through the companion
     * ViewBinding class.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.viewSelected)
        View viewSelected;
        @BindView(R.id.ivCoin)
        ImageView ivCoin;
        @BindView(R.id.marketTextFrame)
        SingleLineTextFrame marketTextFrame;
        @BindView(R.id.tvSymbol)
        TextView tvSymbol;
        @BindView(R.id.priceTextFrame)
        SingleLineTextFrame priceTextFrame;
        @BindView(R.id.tvPriceBTC)
        TextView tvPriceBTC;
        @BindView(R.id.changePercentageView)
        ChangePercentageView changePercentageView;
        @BindView(R.id.ivCollect)
        View ivCollect;


        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Adapts a ticker to SimpleComparableCoin for the sort comparator and carries the row's
     * selection flag. Being an inner class, each wrapper holds a reference to its adapter.
     */
    public final class DataWrapper extends SimpleComparableCoin
    {
        private MarketCoinTickerAsset mTicker;
        private boolean mSelected;


        public DataWrapper(MarketCoinTickerAsset ticker)
        {
            mTicker = ticker;
        }


        @Override
        public boolean isFavorite()
        {
            return mTicker.favoriteId != null;
        }


        @Override
        public int getFavoriteID()
        {
            // Non-favorites report Integer.MAX_VALUE, which no int id exceeds.
            return mTicker.favoriteId != null ? mTicker.favoriteId.intValue() : Integer.MAX_VALUE;
        }


        @Override
        public int getFavoriteOrder()
        {
            return mTicker.favoriteOrder;
        }


        @Override
        public String getMarket()
        {
            return mTicker.market;
        }


        @Override
        public double getPrice()
        {
            // Mirrors the main price shown in onBindViewHolder: latest, multiplied by
            // mediatorprice only when a currency is set.
            double price;
            price = mTicker.latest;
            if (!TextUtils.isEmpty(mTicker.currency)) {
                price *= mTicker.mediatorprice;
            }
            return price;
        }


        @Override
        public double getChange()
        {
            // A fraction, not a percent: latest 110 and prev24h 100 give 0.1, while the row
            // displays 10.
            return (mTicker.latest - mTicker.prev24h) / mTicker.prev24h;
        }


        public MarketCoinTickerAsset getTicker()
        {
            return mTicker;
        }


        public boolean isSelected()
        {
            return mSelected;
        }


        public void setSelected(boolean selected)
        {
            mSelected = selected;
        }
    }
}
