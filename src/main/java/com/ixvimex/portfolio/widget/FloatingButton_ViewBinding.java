/*
 * Binds a FloatingButton's icon field to the ImageView with that id in a source view and clears it
 * on unbind, which throws if called again after the target has been dropped.
 */
package com.ixvimex.portfolio.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public final class FloatingButton_ViewBinding implements Unbinder {
  private FloatingButton target;

  @UiThread
  public FloatingButton_ViewBinding(FloatingButton target, View source) {
    this.target = target;

    // The lookup fails when the id is missing or the view is not an ImageView.
    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'mIconIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatingButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
  }
}
