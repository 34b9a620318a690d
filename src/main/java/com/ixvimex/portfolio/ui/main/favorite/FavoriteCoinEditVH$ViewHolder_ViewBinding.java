/*
 * Binds the six view fields of a favorite-coin edit row holder by finding each resource id under
 * the source view, and nulls them again on unbind.
 */
package com.ixvimex.portfolio.ui.main.favorite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class FavoriteCoinEditVH$ViewHolder_ViewBinding implements Unbinder {
  private FavoriteCoinEditVH.ViewHolder target;

  public FavoriteCoinEditVH$ViewHolder_ViewBinding(FavoriteCoinEditVH.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not the given class, and
    // the quoted field name goes into that error.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.ivCoin = Utils.findRequiredViewAsType(source, R.id.ivCoin, "field 'ivCoin'", ImageView.class);
    target.tvSymbol = Utils.findRequiredViewAsType(source, R.id.tvSymbol, "field 'tvSymbol'", TextView.class);
    target.tvMarket = Utils.findRequiredViewAsType(source, R.id.tvMarket, "field 'tvMarket'", TextView.class);
    // ivAlignTop and ivDrag are held as plain View, so no class check is made for them.
    target.ivAlignTop = Utils.findRequiredView(source, R.id.ivAlignTop, "field 'ivAlignTop'");
    target.ivDrag = Utils.findRequiredView(source, R.id.ivDrag, "field 'ivDrag'");
  }

  @Override
  public void unbind() {
    FavoriteCoinEditVH.ViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.ivCoin = null;
    target.tvSymbol = null;
    target.tvMarket = null;
    target.ivAlignTop = null;
    target.ivDrag = null;
  }
}
