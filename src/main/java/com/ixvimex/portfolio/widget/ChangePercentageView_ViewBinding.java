/*
 * Connects a ChangePercentageView's two bound fields to views found by id in a source view, and
 * unbind clears them again. A second unbind throws because the stored target is already null.
 */
package com.ixvimex.portfolio.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class ChangePercentageView_ViewBinding implements Unbinder {
  private ChangePercentageView target;

  @UiThread
  public ChangePercentageView_ViewBinding(ChangePercentageView target, View source) {
    this.target = target;

    target.mPercentageTv = Utils.findRequiredViewAsType(source, R.id.tvPercentage, "field 'mPercentageTv'", TextView.class);
    // Uses the untyped lookup because the cover field is a plain View.
    target.mCoverView = Utils.findRequiredView(source, R.id.coverView, "field 'mCoverView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePercentageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPercentageTv = null;
    target.mCoverView = null;
  }
}
