/*
 * Binds the fragment's views for the ButterKnife library. Each view is found by id in the inflated
 * layout and assigned to the matching fragment field, and debounced click listeners are attached
 * that call the fragment's handler methods. Views that have listeners are also kept here, so
 * unbind can detach those listeners. Unbind then clears every field and sets target to null, and a
 * second unbind throws IllegalStateException.
 */
package com.ixvimex.portfolio.ui.main.market;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class MainMarketFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the binding as cleared.
     */
    private MainMarketFragment target;

    /**
     * These views are kept only so that unbind can remove their click listeners.
     */
    private View viewTitleLayout;
    private View viewTvCoin;
    private View viewTvPrice;
    private View viewTvChange;
    private View viewIvMore;

    public MainMarketFragment_ViewBinding(final MainMarketFragment target, View source) {
        this.target = target;

        // A required lookup throws when the id is absent from the layout. The description string
        // names the field or method in that error message.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        View viewTitleLayout = Utils.findRequiredView(source, R.id.titleLayout, "field 'mTitleLayout' and method 'onTitleLayoutClicked'");
        target.mTitleLayout = viewTitleLayout;
        this.viewTitleLayout = viewTitleLayout;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a rapid double tap runs the handler only once.
        viewTitleLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTitleLayoutClicked();
            }
        });
        View viewTvCoin = Utils.findRequiredView(source, R.id.tvCoin, "field 'mTitleCoinTv' and method 'onTitleCoinClicked'");
        // castView throws if the view found is not a TextView.
        target.mTitleCoinTv = Utils.castView(viewTvCoin, R.id.tvCoin, "field 'mTitleCoinTv'", TextView.class);
        this.viewTvCoin = viewTvCoin;
        viewTvCoin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTitleCoinClicked();
            }
        });
        View viewTvPrice = Utils.findRequiredView(source, R.id.tvPrice, "field 'mTitlePriceTv' and method 'onTitlePriceClicked'");
        target.mTitlePriceTv = Utils.castView(viewTvPrice, R.id.tvPrice, "field 'mTitlePriceTv'", TextView.class);
        this.viewTvPrice = viewTvPrice;
        viewTvPrice.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTitlePriceClicked();
            }
        });
        View viewTvChange = Utils.findRequiredView(source, R.id.tvChange, "field 'mTitleChangeTv' and method 'onTitleChangeClicked'");
        target.mTitleChangeTv = Utils.castView(viewTvChange, R.id.tvChange, "field 'mTitleChangeTv'", TextView.class);
        this.viewTvChange = viewTvChange;
        viewTvChange.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTitleChangeClicked();
            }
        });
        target.mCoverLayout = Utils.findRequiredView(source, R.id.coverLayout, "field 'mCoverLayout'");
        target.mErrorLayout = Utils.findRequiredView(source, R.id.errorLayout, "field 'mErrorLayout'");
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mLoadingView'", AVLoadingIndicatorView.class);
        // ivMore has no fragment field. It is looked up only to attach the onTitleMoreClicked
        // handler.
        View viewIvMore = Utils.findRequiredView(source, R.id.ivMore, "method 'onTitleMoreClicked'");
        this.viewIvMore = viewIvMore;
        viewIvMore.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTitleMoreClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MainMarketFragment target = this.target;
        // Calling unbind a second time throws instead of failing later on the already-null
        // references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null drops the fragment's references to views from the old layout.
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mTitleLayout = null;
        target.mTitleCoinTv = null;
        target.mTitlePriceTv = null;
        target.mTitleChangeTv = null;
        target.mCoverLayout = null;
        target.mErrorLayout = null;
        target.mLoadingView = null;

        // Removing the listeners stops them from holding a reference to the fragment after
        // unbinding.
        viewTitleLayout.setOnClickListener(null);
        viewTitleLayout = null;
        viewTvCoin.setOnClickListener(null);
        viewTvCoin = null;
        viewTvPrice.setOnClickListener(null);
        viewTvPrice = null;
        viewTvChange.setOnClickListener(null);
        viewTvChange = null;
        viewIvMore.setOnClickListener(null);
        viewIvMore = null;
    }
}
