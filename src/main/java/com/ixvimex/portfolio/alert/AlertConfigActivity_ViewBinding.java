/*
 * Connects AlertConfigActivity's layout to its fields. The constructor looks up each required view
 * under source, stores it on the target, and wires debounced click handlers from the top bar and
 * the two pair layouts to the activity's methods. unbind drops those references and listeners and
 * throws if it is called a second time.
 */
package com.ixvimex.portfolio.alert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class AlertConfigActivity_ViewBinding implements Unbinder {
  private AlertConfigActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners. The pair layouts
   * are not stored on the activity.
   */
  private View topBarView;

  private View pairMarketLayoutView;

  private View pairSymbolLayoutView;

  @UiThread
  public AlertConfigActivity_ViewBinding(final AlertConfigActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, using the given description, when the id is absent, so every id
    // here must exist in the inflated layout.
    view = Utils.findRequiredView(source, R.id.topBar, "field 'mTopBar' and method 'onClickTopBar'");
    target.mTopBar = view;
    topBarView = view;
    // The debouncing listener stops a burst of rapid taps from running onClickTopBar more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTopBar();
      }
    });
    target.mPairMarketTv = Utils.findRequiredViewAsType(source, R.id.tvPairMarket, "field 'mPairMarketTv'", TextView.class);
    target.mPairSymbolTv = Utils.findRequiredViewAsType(source, R.id.tvPairSymbol, "field 'mPairSymbolTv'", TextView.class);
    target.mTargetCurrentEt = Utils.findRequiredViewAsType(source, R.id.etTargetCurrent, "field 'mTargetCurrentEt'", EditText.class);
    target.mTargetCurrentCurrencyTv = Utils.findRequiredViewAsType(source, R.id.tvTargetCurrentCurrency, "field 'mTargetCurrentCurrencyTv'", TextView.class);
    target.mTargetAboveEt = Utils.findRequiredViewAsType(source, R.id.etTargetAbove, "field 'mTargetAboveEt'", EditText.class);
    target.mTargetBelowEt = Utils.findRequiredViewAsType(source, R.id.etTargetBelow, "field 'mTargetBelowEt'", EditText.class);
    target.mHintTv = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'mHintTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pairMarketLayout, "method 'onClickMarket'");
    pairMarketLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarket();
      }
    });
    view = Utils.findRequiredView(source, R.id.pairSymbolLayout, "method 'onClickSymbol'");
    pairSymbolLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSymbol();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertConfigActivity target = this.target;
    // target is cleared before any other step, so the null check makes a repeated unbind fail
    // rather than clear twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mPairMarketTv = null;
    target.mPairSymbolTv = null;
    target.mTargetCurrentEt = null;
    target.mTargetCurrentCurrencyTv = null;
    target.mTargetAboveEt = null;
    target.mTargetBelowEt = null;
    target.mHintTv = null;

    // The anonymous listeners capture the activity, so they are removed before the view references
    // are dropped.
    topBarView.setOnClickListener(null);
    topBarView = null;
    pairMarketLayoutView.setOnClickListener(null);
    pairMarketLayoutView = null;
    pairSymbolLayoutView.setOnClickListener(null);
    pairSymbolLayoutView = null;
  }
}
