package com.ixvimex.portfolio.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

/**
 * Binding object for TelegramTailLayout. The constructor looks up required views by id in source
 * and assigns them to the target's fields. unbind clears those fields and drops the target.
 */
public final class TelegramTailLayout_ViewBinding implements Unbinder {
    private TelegramTailLayout target;

    public TelegramTailLayout_ViewBinding(TelegramTailLayout target, View source) {
        this.target = target;

        target.mMessageTv = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mMessageTv'", TextView.class);
        target.mTopDivide = Utils.findRequiredView(source, R.id.topDivide, "field 'mTopDivide'");
    }

    @Override
    public void unbind() {
        TelegramTailLayout target = this.target;
        // A second unbind finds target null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMessageTv = null;
        target.mTopDivide = null;
    }
}
