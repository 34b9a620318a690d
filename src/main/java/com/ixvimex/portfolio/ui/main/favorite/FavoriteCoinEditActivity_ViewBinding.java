/*
 * Binds FavoriteCoinEditActivity's views: it looks up the RecyclerView and the two buttons by ID,
 * stores them in the activity's fields, and routes button clicks to its handlers.
 * DebouncingOnClickListener ignores rapid repeat taps. unbind reverses all of this once.
 */
package com.ixvimex.portfolio.ui.main.favorite;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class FavoriteCoinEditActivity_ViewBinding implements Unbinder {
  private FavoriteCoinEditActivity target;

  /**
   * Holds the select button so unbind can remove its click listener.
   */
  private View view2131296714;

  /**
   * Holds the delete button for the same reason.
   */
  private View view2131296682;

  public FavoriteCoinEditActivity_ViewBinding(final FavoriteCoinEditActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted field name if the layout lacks the ID.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvSelect, "field 'mSelectTv' and method 'onButtonSelectClick'");
    target.mSelectTv = Utils.castView(view, R.id.tvSelect, "field 'mSelectTv'", TextView.class);
    view2131296714 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSelectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'mDeleteTv' and method 'onButtonDeleteClick'");
    target.mDeleteTv = Utils.castView(view, R.id.tvDelete, "field 'mDeleteTv'", TextView.class);
    view2131296682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonDeleteClick();
      }
    });
  }

  @Override
  public void unbind() {
    FavoriteCoinEditActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSelectTv = null;
    target.mDeleteTv = null;

    view2131296714.setOnClickListener(null);
    view2131296714 = null;
    view2131296682.setOnClickListener(null);
    view2131296682 = null;
  }
}
