/*
 * The constructor copies three required views from the root view into SearchActivity's fields;
 * unbind nulls them and forgets the activity, and a second unbind throws IllegalStateException.
 */
package com.ixvimex.portfolio.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Butter Knife binder for SearchActivity. ButterKnife.bind finds it for every subclass that has no
 * binder of its own (MainSearchActivity, CoinSerachActivity).
 */
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Field names differ from ids: the list is lv_tickers_list, the empty text empty_view and the
    // spinner loading_view, so renaming an id in the layout must be mirrored here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_tickers_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTv'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so activity code touching them must run before it.
    target.mRecyclerView = null;
    target.mEmptyTv = null;
    target.mLoadingView = null;
  }
}
