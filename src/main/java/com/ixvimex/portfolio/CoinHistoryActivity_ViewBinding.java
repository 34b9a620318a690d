/*
 * Binds CoinHistoryActivity's view fields by id from the given source view and routes four clicks
 * to its methods. Three title views serve as both a field and a click target: they are found once,
 * cast to TextView, and given a DebouncingOnClickListener. A fourth view, ivMore, gets only a
 * click handler. The four clickable views are also stored here so unbind can detach their
 * listeners after nulling the target's fields. unbind may run once only; a second call throws.
 */
package com.ixvimex.portfolio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.CombinedChart;
import com.portfolio.cryptopia_tracker.R;

public class CoinHistoryActivity_ViewBinding implements Unbinder {
  private CoinHistoryActivity target;

  /**
   * These four references exist only so unbind can remove the listeners; the target's own fields
   * are nulled separately.
   */
  private View mTitleMarketView;

  private View mTitlePriceView;

  private View mTitleChangeView;

  private View mMoreView;

  public CoinHistoryActivity_ViewBinding(CoinHistoryActivity target, View source) {
    this.target = target;

    // findRequiredView without a type is used where the target field is a plain View.
    target.mChartHeaderLayout = Utils.findRequiredView(source, R.id.chartHeaderLayout, "field 'mChartHeaderLayout'");
    target.mTextHourly = Utils.findRequiredViewAsType(source, R.id.tvHourly, "field 'mTextHourly'", TextView.class);
    target.mTextDaily = Utils.findRequiredViewAsType(source, R.id.tvDaily, "field 'mTextDaily'", TextView.class);
    target.mTextWeekly = Utils.findRequiredViewAsType(source, R.id.tvWeekly, "field 'mTextWeekly'", TextView.class);
    target.mTextDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'mTextDesc'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", CombinedChart.class);
    target.mChartLoadingFrame = Utils.findRequiredView(source, R.id.chartLoadingFrame, "field 'mChartLoadingFrame'");
    target.mChartLoadingTv = Utils.findRequiredView(source, R.id.tvLoading, "field 'mChartLoadingTv'");
    target.mChartErrorFrame = Utils.findRequiredView(source, R.id.chartErrorFrame, "field 'mChartErrorFrame'");
    target.mCoinMarketInfoLayout = Utils.findRequiredView(source, R.id.coinMarketInfoLayout, "field 'mCoinMarketInfoLayout'");
    target.mMarketInfoRankTv = Utils.findRequiredViewAsType(source, R.id.tvMarketInfoRank, "field 'mMarketInfoRankTv'", TextView.class);
    target.mMarketInfoCapTv = Utils.findRequiredViewAsType(source, R.id.tvMarketInfoCap, "field 'mMarketInfoCapTv'", TextView.class);
    target.mMarketInfoCirculateTv = Utils.findRequiredViewAsType(source, R.id.tvMarketInfoCirculate, "field 'mMarketInfoCirculateTv'", TextView.class);
    target.mMarketInfoSupplyTv = Utils.findRequiredViewAsType(source, R.id.tvMarketInfoSupply, "field 'mMarketInfoSupplyTv'", TextView.class);
    target.mNoChartTextView = Utils.findRequiredViewAsType(source, R.id.textViewWhenNoChart, "field 'mNoChartTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleLayout = Utils.findRequiredView(source, R.id.recyclerViewHeader, "field 'mTitleLayout'");
    View view;
    // The description names both the field and the handler, so an error message identifies each
    // use of this view.
    view = Utils.findRequiredView(source, R.id.tvMarket, "field 'mTitleMarketTv' and method 'onTitleMarketClicked'");
    // The view is found once and then type-checked with castView, because the same instance also
    // receives the click listener.
    target.mTitleMarketTv = Utils.castView(view, R.id.tvMarket, "field 'mTitleMarketTv'", TextView.class);
    mTitleMarketView = view;
    // DebouncingOnClickListener makes rapid repeat taps trigger the handler once instead of
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener calls the captured target, so it must be detached in unbind to stop calls
        // into the released activity.
        target.onTitleMarketClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrice, "field 'mTitlePriceTv' and method 'onTitlePriceClicked'");
    target.mTitlePriceTv = Utils.castView(view, R.id.tvPrice, "field 'mTitlePriceTv'", TextView.class);
    mTitlePriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitlePriceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChange, "field 'mTitleChangeTv' and method 'onTitleChangeClicked'");
    target.mTitleChangeTv = Utils.castView(view, R.id.tvChange, "field 'mTitleChangeTv'", TextView.class);
    mTitleChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleChangeClicked();
      }
    });
    // This view has no field on the activity, only the onTitleMoreClicked handler.
    view = Utils.findRequiredView(source, R.id.ivMore, "method 'onTitleMoreClicked'");
    mMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleMoreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CoinHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChartHeaderLayout = null;
    target.mTextHourly = null;
    target.mTextDaily = null;
    target.mTextWeekly = null;
    target.mTextDesc = null;
    target.mChart = null;
    target.mChartLoadingFrame = null;
    target.mChartLoadingTv = null;
    target.mChartErrorFrame = null;
    target.mCoinMarketInfoLayout = null;
    target.mMarketInfoRankTv = null;
    target.mMarketInfoCapTv = null;
    target.mMarketInfoCirculateTv = null;
    target.mMarketInfoSupplyTv = null;
    target.mNoChartTextView = null;
    target.mRecyclerView = null;
    target.mTitleLayout = null;
    target.mTitleMarketTv = null;
    target.mTitlePriceTv = null;
    target.mTitleChangeTv = null;

    // Removing each listener drops the anonymous classes, and with them their captured reference
    // to the activity.
    mTitleMarketView.setOnClickListener(null);
    mTitleMarketView = null;
    mTitlePriceView.setOnClickListener(null);
    mTitlePriceView = null;
    mTitleChangeView.setOnClickListener(null);
    mTitleChangeView = null;
    mMoreView.setOnClickListener(null);
    mMoreView = null;
  }
}
