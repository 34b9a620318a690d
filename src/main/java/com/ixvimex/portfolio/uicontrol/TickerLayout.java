/*
 * Fills a ticker panel with a market entry's last price, 24-hour change and change percent, high,
 * low and volume, coloring price and change by whether the change is up or down. The views are
 * bound from the activity in the constructor, so they exist before updateData or setVolume24H
 * runs. A volume string passed to setVolume24H is kept and shown only for the "average" market,
 * whose entry supplies no volume of its own. Other markets show the entry's volume and base.
 */
package com.ixvimex.portfolio.uicontrol;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.portfolio.cryptopia_tracker.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class TickerLayout {
    @BindView(R.id.textViewPrice)
    TextView textViewPrice;
    @BindView(R.id.textViewChange)
    TextView textViewChange;
    @BindView(R.id.textViewChangePercent)
    TextView textViewChangePercent;
    @BindView(R.id.textView24HighValue)
    TextView textViewPriceHigh;
    @BindView(R.id.textView24LowValue)
    TextView textViewPriceLow;
    @BindView(R.id.textView24VolValue)
    TextView textViewPriceVol;

    private String mVolume24H;

    /**
     * Binding looks the six views up in the activity's current layout, so the content view must
     * already be set.
     */
    public TickerLayout(Activity activity) {
        ButterKnife.bind(this, activity);
    }

    /**
     * Keeps the string so that later updates of an "average" entry show it, and refreshes the
     * volume view now; null or empty shows "-".
     */
    public void setVolume24H(final String volume) {
        mVolume24H = volume;
        updateVolume24H();
    }

    public void updateData(final MarketCoinTickerAsset data) {
        final DecimalFormat df2 = new DecimalFormat("#.##");
        final DecimalFormat df4 = new DecimalFormat("#.####");
        DecimalFormat df = df2;

        double close = data.latest;
        double open = data.prev24h;
        double change = data.latest - data.prev24h;
        double high = data.high;
        double low = data.low;
        // When the entry names a currency, every price figure is multiplied by mediatorprice so
        // that all of them are shown in that currency; otherwise they stay in the market's own
        // units.
        if (!TextUtils.isEmpty(data.currency)) {
            close *= data.mediatorprice;
            open *= data.mediatorprice;
            change *= data.mediatorprice;
            high *= data.mediatorprice;
            low *= data.mediatorprice;
        }

        // Prices above 1 get two decimals and smaller ones get four, and high and low follow
        // through df. For example, 0.01234 shows "0.0123". DecimalFormat drops trailing zeros, so
        // a high of 12.5 shows "12.5".
        if (close > 1) {
            textViewPrice.setText(String.format(Locale.ENGLISH, "%.2f", close));
        } else {
            textViewPrice.setText(String.format(Locale.ENGLISH, "%.4f", close));
            df = df4;
        }
        // The "average" market has no high or low, so dashes are shown and the volume comes from
        // the string kept by setVolume24H.
        if (data.market.compareTo("average") == 0) {
            textViewPriceHigh.setText("-");
            textViewPriceLow.setText("-");
            updateVolume24H();
        } else {
            textViewPriceHigh.setText(df.format(high));
            textViewPriceLow.setText(df.format(low));
            textViewPriceVol.setText(String.format(Locale.ENGLISH, "%.4f (%s)", data.volume, data.base));
        }

        String changeFormat;
        String changePercent;
        // A zero change counts as rising. Only non-negative values get an explicit "+", because
        // negatives already print their minus sign. Magnitudes above 1 use two decimals, so -2.5
        // shows "-2.50" and -0.3 shows "-0.3000".
        if (change >= 0) {
            textViewPrice.setTextColor(PortfolioApplication.getInstance().getChangeColorConfig().getIncreasingColor());
            textViewChange.setTextColor(PortfolioApplication.getInstance().getChangeColorConfig().getIncreasingColor());
            textViewChangePercent.setTextColor(PortfolioApplication.getInstance().getChangeColorConfig().getIncreasingColor());

            if (change > 1) {
                changeFormat = "+%.2f";
            } else {
                changeFormat = "+%.4f";
            }
            changePercent = "+%.2f%%";
        } else {
            textViewPrice.setTextColor(PortfolioApplication.getInstance().getChangeColorConfig().getDecreasingColor());
            textViewChange.setTextColor(PortfolioApplication.getInstance().getChangeColorConfig().getDecreasingColor());
            textViewChangePercent.setTextColor(PortfolioApplication.getInstance().getChangeColorConfig().getDecreasingColor());

            if (change < -1) {
                changeFormat = "%.2f";
            } else {
                changeFormat = "%.4f";
            }
            changePercent = "%.2f%%";
        }
        textViewChange.setText(String.format(Locale.ENGLISH, changeFormat, change));
        // The percent is taken against the price from 24 hours earlier, after currency conversion;
        // an open of 2 and a change of 0.5 give "+25.00%".
        textViewChangePercent.setText(String.format(Locale.ENGLISH, changePercent, change / open * 100.0));
    }

    private void updateVolume24H() {
        if (TextUtils.isEmpty(mVolume24H)) {
            textViewPriceVol.setText("-");
        } else {
            textViewPriceVol.setText(mVolume24H);
        }
    }
}
