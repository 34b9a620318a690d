/*
 * Assigns each of TickerLayout's six text view fields by looking its id up under a source view and
 * requiring a TextView there; unbind does nothing, so the fields keep their views.
 */
package com.ixvimex.portfolio.uicontrol;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.portfolio.cryptopia_tracker.R;

public class TickerLayout_ViewBinding implements Unbinder {

    private TickerLayout target;

    /**
     * Each lookup fails at once if the id is missing or the view is not a TextView, and the
     * description string names the field in that error.
     */
    public TickerLayout_ViewBinding(TickerLayout target, View source) {
        this.target = target;
        target.textViewPrice = Utils.findRequiredViewAsType(source, R.id.textViewPrice, "field 'textViewPrice'", TextView.class);
        target.textViewChange = Utils.findRequiredViewAsType(source, R.id.textViewChange, "field 'textViewChange'", TextView.class);
        target.textViewChangePercent = Utils.findRequiredViewAsType(source, R.id.textViewChangePercent, "field 'textViewChangePercent'", TextView.class);
        target.textViewPriceHigh = Utils.findRequiredViewAsType(source, R.id.textView24HighValue, "field 'textViewPriceHigh'", TextView.class);
        target.textViewPriceLow = Utils.findRequiredViewAsType(source, R.id.textView24LowValue, "field 'textViewPriceLow'", TextView.class);
        target.textViewPriceVol = Utils.findRequiredViewAsType(source, R.id.textView24VolValue, "field 'textViewPriceVol'", TextView.class);
    }

    public void unbind() {

    }
}
