/*
 * Picks colours and background drawables for price moves from the device locale's country. For
 * "CN", red marks increases and green marks decreases; every other country gets the opposite
 * mapping. The country is read once in the constructor, so a later locale change needs a new
 * instance.
 */
package com.ixvimex.portfolio.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.portfolio.cryptopia_tracker.R;

import java.util.Locale;

public final class MarketChangeColorConfig {

    private boolean mChangeColorDirection;
    private Context mContext;

    public MarketChangeColorConfig(Context context) {
        mContext = context;

        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // A locale with no country gives an empty string here and therefore the non-CN mapping.
        mChangeColorDirection = country.equals("CN");
    }

    public int getDecreasingColor() {
        if (mChangeColorDirection) {
            return ContextCompat.getColor(mContext, R.color.candle_green);
        } else {
            return ContextCompat.getColor(mContext, R.color.quotation_top_red);
        }
    }

    public int getIncreasingColor() {
        if (mChangeColorDirection) {
            return ContextCompat.getColor(mContext, R.color.quotation_top_red);
        } else {
            return ContextCompat.getColor(mContext, R.color.candle_green);
        }
    }

    /**
     * Returns drawable resource ids rather than resolved drawables, so no Context is needed here.
     */
    public int getDecreasingDrawableId() {
        if (mChangeColorDirection) {
            return R.drawable.percent_change_background_green;
        } else {
            return R.drawable.percent_change_background_red;
        }
    }

    public int getIncreasingDrawableId() {
        if (mChangeColorDirection) {
            return R.drawable.percent_change_background_red;
        } else {
            return R.drawable.percent_change_background_green;
        }
    }
}
