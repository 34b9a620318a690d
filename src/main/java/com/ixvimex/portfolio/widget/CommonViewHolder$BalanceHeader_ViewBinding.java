/*
 * Fills the seven bound fields of a BalanceHeader with views looked up by id in the given source
 * view, checking each against its field type; unbind sets them all back to null. The target
 * reference is dropped first in unbind, so a second call fails with IllegalStateException instead
 * of clearing twice.
 */
package com.ixvimex.portfolio.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class CommonViewHolder$BalanceHeader_ViewBinding implements Unbinder {
  private CommonViewHolder.BalanceHeader target;

  @UiThread
  public CommonViewHolder$BalanceHeader_ViewBinding(CommonViewHolder.BalanceHeader target,
      View source) {
    this.target = target;

    // The three frame fields are SingleLineTextFrame, so a view with that id of another type fails
    // the lookup; the other four are plain TextViews.
    target.todayTextFrame = Utils.findRequiredViewAsType(source, R.id.todayTextFrame, "field 'todayTextFrame'", SingleLineTextFrame.class);
    target.tvTodayPercentage = Utils.findRequiredViewAsType(source, R.id.tvTodayPercentage, "field 'tvTodayPercentage'", TextView.class);
    target.monthTextFrame = Utils.findRequiredViewAsType(source, R.id.monthTextFrame, "field 'monthTextFrame'", SingleLineTextFrame.class);
    target.tvMonthPercentage = Utils.findRequiredViewAsType(source, R.id.tvMonthPercentage, "field 'tvMonthPercentage'", TextView.class);
    target.tvBalanceHeader = Utils.findRequiredViewAsType(source, R.id.tvBalanceHeader, "field 'tvBalanceHeader'", TextView.class);
    target.balanceTextFrame = Utils.findRequiredViewAsType(source, R.id.balanceTextFrame, "field 'balanceTextFrame'", SingleLineTextFrame.class);
    target.tvBalanceHold = Utils.findRequiredViewAsType(source, R.id.tvBalanceHold, "field 'tvBalanceHold'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so the field can be nulled before the views are released.
    CommonViewHolder.BalanceHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.todayTextFrame = null;
    target.tvTodayPercentage = null;
    target.monthTextFrame = null;
    target.tvMonthPercentage = null;
    target.tvBalanceHeader = null;
    target.balanceTextFrame = null;
    target.tvBalanceHold = null;
  }
}
