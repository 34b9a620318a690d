/*
 * Connects the tvCurrency and tvAlert views to onClickCurrency and onClickAlert through debouncing
 * listeners, which drop repeated taps that arrive in quick succession. The views are kept in
 * fields so unbind can remove the listeners; unbinding twice throws IllegalStateException.
 */
package com.ixvimex.portfolio;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View tvCurrencyView;
  private View tvAlertView;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    View view;
    // The description names the method that needs the view, so a layout lacking either id fails
    // with that message when the binding is made.
    view = Utils.findRequiredView(source, R.id.tvCurrency, "method 'onClickCurrency'");
    tvCurrencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCurrency();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAlert, "method 'onClickAlert'");
    tvAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlert();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    tvCurrencyView.setOnClickListener(null);
    tvCurrencyView = null;
    tvAlertView.setOnClickListener(null);
    tvAlertView = null;
  }
}
