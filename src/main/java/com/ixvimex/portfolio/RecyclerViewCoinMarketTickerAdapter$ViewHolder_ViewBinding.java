/*
 * Looks up each of the ViewHolder's eight bound views in an inflated item layout by resource id
 * and stores them in its fields, then clears them all on unbind so the holder no longer references
 * the view tree.
 */
package com.ixvimex.portfolio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvimex.portfolio.widget.ChangePercentageView;
import com.ixvimex.portfolio.widget.SingleLineTextFrame;
import com.portfolio.cryptopia_tracker.R;

public final class RecyclerViewCoinMarketTickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and that is how a second unbind is detected.
   */
  private RecyclerViewCoinMarketTickerAdapter.ViewHolder target;

  public RecyclerViewCoinMarketTickerAdapter$ViewHolder_ViewBinding(RecyclerViewCoinMarketTickerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the layout lacks the id; the typed
    // lookups also check the view's class, while viewSelected and ivCollect are kept as plain
    // Views.
    target.viewSelected = Utils.findRequiredView(source, R.id.viewSelected, "field 'viewSelected'");
    target.ivCoin = Utils.findRequiredViewAsType(source, R.id.ivCoin, "field 'ivCoin'", ImageView.class);
    target.marketTextFrame = Utils.findRequiredViewAsType(source, R.id.marketTextFrame, "field 'marketTextFrame'", SingleLineTextFrame.class);
    target.tvSymbol = Utils.findRequiredViewAsType(source, R.id.tvSymbol, "field 'tvSymbol'", TextView.class);
    target.priceTextFrame = Utils.findRequiredViewAsType(source, R.id.priceTextFrame, "field 'priceTextFrame'", SingleLineTextFrame.class);
    target.tvPriceBTC = Utils.findRequiredViewAsType(source, R.id.tvPriceBTC, "field 'tvPriceBTC'", TextView.class);
    target.changePercentageView = Utils.findRequiredViewAsType(source, R.id.changePercentageView, "field 'changePercentageView'", ChangePercentageView.class);
    target.ivCollect = Utils.findRequiredView(source, R.id.ivCollect, "field 'ivCollect'");
  }

  @Override
  public void unbind() {
    RecyclerViewCoinMarketTickerAdapter.ViewHolder target = this.target;
    // Unbinding twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSelected = null;
    target.ivCoin = null;
    target.marketTextFrame = null;
    target.tvSymbol = null;
    target.priceTextFrame = null;
    target.tvPriceBTC = null;
    target.changePercentageView = null;
    target.ivCollect = null;
  }
}
