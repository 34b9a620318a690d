/*
 * Search-result adapter that shows each coin as its icon, looked up by symbol, and its description
 * text. A row tap is reported to the base adapter's listener along with the row position.
 */
package com.ixvimex.portfolio.ui.search;

import android.view.ViewGroup;

import com.ixvimex.portfolio.CoinIconManager;
import com.ixvimex.portfolio.widget.BaseRecyclerViewAdapter;
import com.portfolio.cryptopia_tracker.R;

import java.util.List;

final class CoinSearchAdapter extends BaseRecyclerViewAdapter<CoinSearchVH.Coin, CoinSearchVH.ViewHolder> {

    @Override
    public CoinSearchVH.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoinSearchVH.ViewHolder(inflate(parent, R.layout.layout_import_manual_search));
    }

    @Override
    public void onBindViewHolder(CoinSearchVH.ViewHolder holder, int position) {
        // The listener is read when the click happens, so one set after binding still applies. The
        // position is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, position);
            }
        });
        CoinSearchVH.Coin coin = getItem(position);
        final String symbol = coin.getSymbol();
        int resId = CoinIconManager.getInstance().getResId(symbol);
        holder.ivCoin.setImageResource(resId);
        final String desc = coin.getDesc();
        holder.tvCoin.setText(desc);
    }

    /**
     * Empties the adapter's backing list, then copies in the new items, so a null or empty
     * argument leaves no rows. A full refresh is signalled afterwards.
     */
    public void notifyDataSetChanged(List<CoinSearchVH.Coin> data) {
        List<CoinSearchVH.Coin> list = getList();
        list.clear();
        if (null != data && !data.isEmpty()) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }
}
