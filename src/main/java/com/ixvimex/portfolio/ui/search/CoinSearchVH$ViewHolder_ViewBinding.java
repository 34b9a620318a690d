/*
 * Butter Knife binding for the search view holder. The constructor finds the icon and text views
 * by id inside the given root and assigns them to the holder, failing if either view is missing or
 * has the wrong type. unbind clears both fields.
 */
package com.ixvimex.portfolio.ui.search;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class CoinSearchVH$ViewHolder_ViewBinding implements Unbinder {
  private CoinSearchVH.ViewHolder target;

  public CoinSearchVH$ViewHolder_ViewBinding(CoinSearchVH.ViewHolder target, View source) {
    this.target = target;

    target.ivCoin = Utils.findRequiredViewAsType(source, R.id.ivCoin, "field 'ivCoin'", ImageView.class);
    target.tvCoin = Utils.findRequiredViewAsType(source, R.id.tvCoin, "field 'tvCoin'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    CoinSearchVH.ViewHolder target = this.target;
    // A second unbind throws, because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCoin = null;
    target.tvCoin = null;
  }
}
