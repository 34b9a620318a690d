/*
 * Butter Knife builds this binder with the activity and its root view. The constructor writes the
 * found views straight into the activity's fields; unbind later sets them back to null and drops
 * the activity, so it may run only once.
 */
package com.ixvimex.portfolio.alert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

/**
 * Binds AlertListActivity's list and empty view. Both ids are required, so a layout without them
 * throws at bind time.
 */
public final class AlertListActivity_ViewBinding implements Unbinder {
  private AlertListActivity target;

  @UiThread
  public AlertListActivity_ViewBinding(AlertListActivity target, View source) {
    this.target = target;

    // The view must also be a RecyclerView, otherwise the lookup fails instead of casting.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.rlEmpty, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
