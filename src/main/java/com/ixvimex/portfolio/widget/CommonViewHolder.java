/*
 * Holds the views of the balance header and fills them from balance snapshots. The constructor
 * binds the header's fields to the given item view. setCurrency writes the title. update either
 * masks all three values, or computes the daily change, monthly change and total balance from the
 * today, yesterday, month and wallet snapshots. Both methods choose their wording by whether
 * mBalanceBase is empty, and update reads the rising and falling colors from the application's
 * color config on each call.
 */
package com.ixvimex.portfolio.widget;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketChangeColorConfig;
import com.ixvimex.portfolio.database.room.CoinBalanceAsset;
import com.portfolio.cryptopia_tracker.R;

import java.util.Locale;

public final class CommonViewHolder {
    public static final class BalanceHeader {
        public View itemView;

        @BindView(R.id.todayTextFrame)
        SingleLineTextFrame todayTextFrame;

        @BindView(R.id.tvTodayPercentage)
        TextView tvTodayPercentage;

        @BindView(R.id.monthTextFrame)
        SingleLineTextFrame monthTextFrame;

        @BindView(R.id.tvMonthPercentage)
        TextView tvMonthPercentage;

        @BindView(R.id.tvBalanceHeader)
        TextView tvBalanceHeader;

        @BindView(R.id.balanceTextFrame)
        SingleLineTextFrame balanceTextFrame;

        @BindView(R.id.tvBalanceHold)
        TextView tvBalanceHold;

        /**
         * When empty, the header is titled as a balance and the holdings line is hidden; otherwise
         * it is titled as holdings and the holdings line uses this string as its unit.
         */
        private String mBalanceBase;

        public BalanceHeader(@NonNull View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }

        public void setCurrency(String currency) {
            int resId = TextUtils.isEmpty(mBalanceBase) ? R.string.asset_balance : R.string.asset_holdings;
            String title = PortfolioApplication.getInstance().getString(resId);
            if (! TextUtils.isEmpty(currency)) {
                // A title T with currency C becomes "T(C)"; an empty or null currency leaves the
                // title bare.
                title = String.format("%s(%s)", title, currency);
            }
            tvBalanceHeader.setText(title);
        }

        public void update(CoinBalanceAsset assetToday, CoinBalanceAsset assetYesterday,
                           CoinBalanceAsset assetMonth, CoinBalanceAsset assetWallet, boolean hide) {

            boolean empty = TextUtils.isEmpty(mBalanceBase);
            TextView tvToday = todayTextFrame.getTextView();
            TextView tvMonth = monthTextFrame.getTextView();
            TextView tvBalance = balanceTextFrame.getTextView();

            // Masking sets all three values to the same placeholder in yellow and blanks the
            // percentage and holdings texts, so no amount is shown.
            if (hide) {
                int yellow = ContextCompat.getColor(PortfolioApplication.getInstance(), R.color.colorYellow);
                String hide_text = "*.****";

                tvToday.setTextColor(yellow);
                todayTextFrame.setText(hide_text);
                tvTodayPercentage.setText("");

                tvMonth.setTextColor(yellow);
                monthTextFrame.setText(hide_text);
                tvMonthPercentage.setText("");

                tvBalance.setTextColor(yellow);
                balanceTextFrame.setText(hide_text);
                tvBalanceHold.setText("");
            } else {
                MarketChangeColorConfig colorConfig =
                        PortfolioApplication.getInstance().getChangeColorConfig();
                int colorIncrease = colorConfig.getIncreasingColor();
                int colorDecrease = colorConfig.getDecreasingColor();

                // Missing snapshots are replaced with new CoinBalanceAsset objects, so the
                // arithmetic below never dereferences null.
                if (assetToday == null) {
                    assetToday = new CoinBalanceAsset();
                }
                if (assetYesterday == null) {
                    assetYesterday = new CoinBalanceAsset();
                }
                if (assetMonth == null) {
                    assetMonth = new CoinBalanceAsset();
                }
                if (assetWallet == null) {
                    assetWallet = new CoinBalanceAsset();
                }

                double todayChange = assetToday.total - assetYesterday.total;
                // For example, today 110 and yesterday 100 give a change of 10 and a percentage of
                // 10, shown as "+10.00" and "+10.00%"; today 90 gives "-10.00" and "-10.00%".
                double todayChangePct = todayChange / assetYesterday.total * 100.0f;
                // A change of exactly zero takes the rising color and a plus sign, so it shows
                // "+0.00".
                if (Double.compare(todayChange, 0.0D) >= 0) {
                    tvToday.setTextColor(colorIncrease);
                    tvTodayPercentage.setTextColor(colorIncrease);
                    todayTextFrame.setText(String.format(Locale.ENGLISH, "+%.2f", todayChange));

                    // The percentage is shown only against a positive base; with a zero or
                    // negative yesterday total, the division result is discarded and the text is
                    // left empty.
                    if (Double.compare(assetYesterday.total, 0.0D) > 0) {
                        tvTodayPercentage.setText(String.format(Locale.ENGLISH, "+%.2f%%", todayChangePct));
                    } else {
                        tvTodayPercentage.setText("");
                    }
                } else {
                    tvToday.setTextColor(colorDecrease);
                    tvTodayPercentage.setTextColor(colorDecrease);
                    todayTextFrame.setText(String.format(Locale.ENGLISH, "%.2f", todayChange));

                    if (Double.compare(assetYesterday.total, 0.0D) > 0) {
                        tvTodayPercentage.setText(String.format(Locale.ENGLISH, "%.2f%%", todayChangePct));
                    } else {
                        tvTodayPercentage.setText("");
                    }
                }

                // The monthly figures follow the same rules as the daily ones, measured against
                // assetMonth instead of assetYesterday.
                double monthChange = assetToday.total - assetMonth.total;
                double monthChangePct = monthChange / assetMonth.total *  100.0f;
                if (Double.compare(monthChange, 0.0D) >= 0) {
                    tvMonth.setTextColor(colorIncrease);
                    tvMonthPercentage.setTextColor(colorIncrease);
                    monthTextFrame.setText(String.format(Locale.ENGLISH, "+%.2f", monthChange));

                    if (Double.compare(assetMonth.total, 0.0D) > 0) {
                        tvMonthPercentage.setText(String.format(Locale.ENGLISH, "+%.2f%%", monthChangePct));
                    } else {
                        tvMonthPercentage.setText("");
                    }
                } else {
                    tvMonth.setTextColor(colorDecrease);
                    tvMonthPercentage.setTextColor(colorDecrease);
                    monthTextFrame.setText(String.format(Locale.ENGLISH, "%.2f", monthChange));

                    if (Double.compare(assetMonth.total, 0.0D) > 0) {
                        tvMonthPercentage.setText(String.format(Locale.ENGLISH, "%.2f%%", monthChangePct));
                    } else {
                        tvMonthPercentage.setText("");
                    }
                }

                tvBalance.setTextColor(Color.WHITE);
                // The shown balance is today's total plus the wallet total, so 110 and 5 give
                // "115.00".
                balanceTextFrame.setText(String.format(Locale.ENGLISH,
                        "%.2f", assetToday.total + assetWallet.total));
                if (empty) {
                    // INVISIBLE rather than GONE keeps the space the holdings line occupies.
                    tvBalanceHold.setVisibility(View.INVISIBLE);
                } else {
                    tvBalanceHold.setVisibility(View.VISIBLE);
                    // Shows today's amount, not its total, with two decimals followed by a space
                    // and mBalanceBase.
                    tvBalanceHold.setText(String.format(Locale.ENGLISH, "%.2f", assetToday.amount)
                            + " " + mBalanceBase);
                }
            }

        }
    }

}
