/*
 * RecyclerView adapter for the favorite-edit list, built on the draggable base adapter whose
 * getList holds the rows. Each row shows a coin icon, name and market, and has a checkbox, a drag
 * handle and a pin-to-top button. Check state lives on each Data item, so the select, count and
 * delete helpers all scan getList. Every change to the list ends in notifyDataSetChanged.
 */
package com.ixvimex.portfolio.ui.main.favorite;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvimex.portfolio.CoinIconManager;
import com.ixvimex.portfolio.ui.main.favorite.FavoriteCoinEditVH.Data;
import com.ixvimex.portfolio.widget.recyclerview.BaseDraggableRecyclerViewAdapter;
import com.ixvimex.portfolio.widget.recyclerview.OnStartDragListener;
import com.portfolio.cryptopia_tracker.R;

import java.util.Iterator;
import java.util.List;

final class FavoriteCoinEditAdapter extends BaseDraggableRecyclerViewAdapter<FavoriteCoinEditVH.Data,
        FavoriteCoinEditVH.ViewHolder> {
    /**
     * Called from the drag handle so the activity's ItemTouchHelper starts a drag for that row.
     */
    private OnStartDragListener mOnStartDragListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public FavoriteCoinEditAdapter(OnStartDragListener listener) {
        mOnStartDragListener = listener;
    }

    @Override
    public FavoriteCoinEditVH.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.layout_favorite_coin_edit);
        return new FavoriteCoinEditVH.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteCoinEditVH.ViewHolder holder, int position) {
        // A tap anywhere on the row toggles its checkbox.
        holder.itemView.setOnClickListener(v -> holder.checkbox.performClick());

        holder.ivDrag.setOnTouchListener((v, event) -> {
            int act = event.getAction();
            // The drag starts on the first touch of the handle, with no long press needed.
            // Returning false leaves the event unconsumed.
            if (act == MotionEvent.ACTION_DOWN) {
                mOnStartDragListener.onStartDrag(holder);
            }

            return false;
        });

        Data item = getItem(position);
        // The old listener is removed before setChecked, because a recycled holder would otherwise
        // fire its listener and overwrite the previous item's check state.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(item.isCheck());
        holder.checkbox.setOnCheckedChangeListener((v, checked) -> {
            item.setCheck(checked);
            if (mOnCheckedChangeListener != null) {
                // position is the one captured at bind time.
                mOnCheckedChangeListener.onCheckedChanged(holder.itemView, checked, position);
            }
        });

        String base = item.getBase();
        int id = CoinIconManager.getInstance().getResId(base);
        holder.ivCoin.setImageResource(id);
        holder.tvSymbol.setText(item.getName());
        String market = item.getMarket();
        // The "average" market is shown with a localized label, and other market names are shown
        // as stored.
        if (TextUtils.equals("average", market)) {
            holder.tvMarket.setText(R.string.exchange_average);
        } else {
            holder.tvMarket.setText(market);
        }

        // Pins the item to the top: a list of [A,B,C] with C tapped becomes [C,A,B], followed by a
        // full refresh.
        holder.ivAlignTop.setOnClickListener(v -> {
            List<Data> list = getList();
            list.remove(item);
            list.add(0, item);
            notifyDataSetChanged();
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setSelect(boolean select) {
        List<Data> list = getList();
        if (!list.isEmpty()) {
            for (Data data : list) {
                data.setCheck(select);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * True when every item's check state equals select. An empty list returns !select, so it
     * counts as "none checked" but not as "all checked".
     */
    public boolean isSelect(boolean select) {
        List<Data> list = getList();
        if (!list.isEmpty()) {
            for (Data data : list) {
                if (data.isCheck() != select) {
                    return false;
                }
            }

            return true;
        }

        return !select;
    }

    /**
     * Counts the items whose check state equals select. An empty list gives 0.
     */
    public int getSelectCount(boolean select) {
        List<Data> list = getList();
        if (list.isEmpty()) {
            return 0;
        } else {
            int count = 0;
            for (Data data : list) {
                if (data.isCheck() == select) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * Removes all checked items and reports whether any were removed. The list is refreshed only
     * when its size changed.
     */
    public boolean deleteSelected() {
        boolean changed = false;
        List<Data> list = getList();
        if (!list.isEmpty()) {
            int old = list.size();
            Iterator<Data> itr = list.iterator();
            while (itr.hasNext()) {
                Data data = itr.next();
                if (data.isCheck()) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // looping.
                    itr.remove();
                }
            }
            changed = old != list.size();

            if (changed) {
                notifyDataSetChanged();
            }
        }

        return changed;
    }

    /**
     * Replaces the adapter's contents with copies of the given references. A null or empty list
     * just clears the rows.
     */
    public void notifyDataSetChanged(List<Data> list) {
        List<Data> cur = getList();
        cur.clear();
        if (list != null && !list.isEmpty()) {
            cur.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Fired from a row checkbox with the row view, its new state and its bind-time position.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked, int position);
    }
}
