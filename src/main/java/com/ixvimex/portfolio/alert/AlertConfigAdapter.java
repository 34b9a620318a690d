/*
 * Shows a sorted copy of AlertConfig items, each as an icon, a "base:quote (market)" title and an
 * HTML subtitle listing its targets. Clicks and long clicks on a row go to an optional
 * ItemCallback with the row position, and the owner maps that position back to a config through
 * getItem. notifyDataSetChanged(List) replaces the data and must run on the UI thread.
 */
package com.ixvimex.portfolio.alert;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.CoinIconManager;
import com.portfolio.cryptopia_tracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class AlertConfigAdapter extends RecyclerView.Adapter<AlertConfigAdapter.ViewHolder> {

    /**
     * onClick reports a row tap; onLongClick returns whether the long press was consumed.
     */
    public interface ItemCallback {

        void onClick(View view, int position);

        boolean onLongClick(View view, int position);

    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivIcon)
        ImageView ivIcon;

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        @BindView(R.id.tvSubTitle)
        TextView tvSubTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    private ItemCallback mItemCallback;

    /**
     * The adapter owns this list: callers' lists are copied into it and never kept.
     */
    private List<AlertConfig> mList = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alert_config, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AlertConfig config = mList.get(position);

        final int resId = CoinIconManager.getInstance().getResId(config.getBase());
        holder.ivIcon.setImageResource(resId);

        // Example: base ETH, quote BTC and market X give "ETH:BTC (X)".
        holder.tvTitle.setText(String.format(Locale.ENGLISH, "%s:%s (%s)", config.getBase(),
                config.getQuote(), config.getMarket()));

        final String quote = config.getQuote();

        String priceAbove = config.getPriceAbove();
        if (TextUtils.isEmpty(priceAbove)) {
            priceAbove = "";
        } else {
            // A non-empty target gets the quote appended and is bolded, so "0.05" with quote BTC
            // becomes "<b>0.05BTC</b>". An empty or null target becomes empty, and
            // descriptionPriceTarget then leaves it out.
            priceAbove = "<b>".concat(priceAbove.concat(quote)).concat("</b>");
        }

        String priceBelow = config.getPriceBelow();
        if (TextUtils.isEmpty(priceBelow)) {
            priceBelow = "";
        } else {
            priceBelow = "<b>".concat(priceBelow.concat(quote)).concat("</b>");
        }

        holder.tvSubTitle.setText(Html.fromHtml(AlertHelper.descriptionPriceTarget(
                priceAbove, priceBelow)));

        // The listeners capture the position at bind time and do nothing while no callback is set.
        // A long press with no callback returns false.
        holder.itemView.setOnClickListener(v -> {
            if (mItemCallback != null) {
                mItemCallback.onClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            boolean handle = mItemCallback != null;
            if (handle) {
                handle = mItemCallback.onLongClick(v, position);
            }
            return handle;
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Get the alert config item.
     *
     * @param position The item adapter position.
     * @return The alert config, or null if the position is out of range.
     */
    @Nullable
    public AlertConfig getItem(int position) {
        // Returns null instead of throwing for an out-of-range position; callers check for null
        // before use.
        AlertConfig config = null;
        try {
            config = mList.get(position);
        } catch (IndexOutOfBoundsException ignore) {
            // Ignore.
        }
        return config;
    }

    /**
     * Set click callback for item.
     *
     * @param callback The callback instance.
     */
    public void setItemCallback(final ItemCallback callback) {
        mItemCallback = callback;
    }

    /**
     * Change the data and update.
     *
     * @param configList The alert config list.
     */
    @UiThread
    public void notifyDataSetChanged(@Nullable List<AlertConfig> configList) {
        boolean needUpdate;
        // A null or empty list clears the data and notifies only if rows were present before. Any
        // other list is copied, sorted with AlertConfig.compareTo, and always redrawn.
        if (configList == null || configList.isEmpty()) {
            needUpdate = !mList.isEmpty();
            mList.clear();
        } else {
            needUpdate = true;
            mList.clear();
            mList.addAll(configList);
            Collections.sort(mList);
        }

        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

}
