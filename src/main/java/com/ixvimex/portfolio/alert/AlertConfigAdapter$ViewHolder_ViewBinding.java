/*
 * Looks up the icon, title and subtitle views of one alert row and assigns them to the
 * ViewHolder's fields. unbind clears them and throws if it is called a second time.
 */
package com.ixvimex.portfolio.alert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class AlertConfigAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlertConfigAdapter.ViewHolder target;

  @UiThread
  public AlertConfigAdapter$ViewHolder_ViewBinding(AlertConfigAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each id must exist under the row view passed as source, or the lookup throws.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertConfigAdapter.ViewHolder target = this.target;
    // Because target is cleared first, a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
  }
}
