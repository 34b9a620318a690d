package com.ixvimex.portfolio.alert;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ixvimex.portfolio.PortfolioApplication;
import com.google.firebase.iid.FirebaseInstanceId;
import com.portfolio.cryptopia_tracker.R;

/**
 * Alert helper.
 */
public final class AlertHelper {

    /**
     * Check firebase alert is ready or not.
     *
     * @param context The context.
     * @return True means ready. False means not ready.
     */
    public static boolean checkEnable(@Nullable Context context) {
        boolean enable = true;

        // A null or empty Firebase token is read as push alerts not being available.
        final FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        final String token = instance.getToken();
        if (TextUtils.isEmpty(token)) {
            enable = false;
            // With a null context the method still returns false, just without the dialog.
            if (context != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.error_message_none_google_play_service);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }

        return enable;
    }

    /**
     * Generate pair text.
     *
     * @param market The trading market.
     * @param base The base symbol.
     * @param quote The quote symbol.
     * @return The pair text.
     */
    @NonNull
    public static String genKey(@NonNull String market, @NonNull String base, @NonNull String quote) {
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[").append(market).append("]").append(" ")
                .append(base).append(":").append(quote);
        return strBuilder.toString();
    }

    /**
     * Generate price target description.
     *
     * @param priceAbove The above target.
     * @param priceBelow The below target.
     * @return The description.
     */
    @NonNull
    public static String descriptionPriceTarget(@Nullable String priceAbove, @Nullable String priceBelow) {
        final StringBuilder strBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(priceAbove)) {
            strBuilder.append("<b>\u2265</b>").append(priceAbove);
        }

        if (!TextUtils.isEmpty(priceBelow)) {
            if (strBuilder.length() > 0) {
                // Uses the application instance, so callers pass no context.
                final String stringOr = PortfolioApplication.getInstance().getString(R.string.alert_config_or);
                strBuilder.append(" ").append(stringOr).append(" ");
            }
            strBuilder.append("<b>\u2264</b>").append(priceBelow);
        }

        return strBuilder.toString();
    }

}
