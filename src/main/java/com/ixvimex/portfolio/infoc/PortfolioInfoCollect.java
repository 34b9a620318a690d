/*
 * Static helpers that put event data into Bundles and send it to Firebase Analytics, plus two
 * Crashlytics Answers custom events. The view, collect and search methods use the Context passed
 * in. The price alarm methods go through getAnalytics, which uses sAppContext. That field is read
 * once, when the class first loads, so the application instance must already exist by then.
 */
package com.ixvimex.portfolio.infoc;

import android.content.Context;
import android.os.Bundle;

import com.ixvimex.portfolio.PortfolioApplication;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PortfolioInfoCollect {

    /**
     * Captured during static initialisation and never refreshed; only the private getAnalytics
     * reads it.
     */
    private static Context sAppContext = PortfolioApplication.getInstance();

    public static void logSearchEvent(Context context, String search) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, search);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    /**
     * Combines base and quote as "base:quote", for example "BTC:USD", for the item name.
     */
    public static void logViewItem(Context context, String itemOrigin, String base, String quote, String market) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String strItemName = base + ":" + quote;
        Bundle bundle = new Bundle();
        // ITEM_ID is the decimal string of the item name's String.hashCode, so it can be negative.
        // The market is left out, so the same pair on two markets gets the same id. The market is
        // sent separately as ITEM_CATEGORY.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(strItemName.hashCode()));
        bundle.putString("origin", itemOrigin);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, market);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, strItemName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Uses custom keys origin, market and item instead of Firebase's standard item parameters.
     * logUncollectItem sends the same keys under a different event name.
     */
    public static void logCollectItem(Context context, String itemOrigin, String base, String quote, String market) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String strItemName = base + ":" + quote;
        Bundle bundle = new Bundle();
        bundle.putString("origin", itemOrigin);
        bundle.putString("market", market);
        bundle.putString("item", strItemName);
        firebaseAnalytics.logEvent("collected", bundle);
    }

    public static void logUncollectItem(Context context, String itemOrigin, String base, String quote, String market) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String strItemName = base + ":" + quote;
        Bundle bundle = new Bundle();
        bundle.putString("origin", itemOrigin);
        bundle.putString("market", market);
        bundle.putString("item", strItemName);
        firebaseAnalytics.logEvent("uncollected", bundle);
    }

    /**
     * Records the entrance through the shared notification_entrance event, with type
     * "price_alarm".
     */
    public static void logEntrancePriceAlarm() {
        logNotificationEntrance("price_alarm");
    }

    /**
     * way is passed through unchanged as a string parameter, alongside the market and pair.
     */
    public static void logPriceAlarm(String market, String base, String quote, String way) {
        Bundle bundle = new Bundle();
        bundle.putString("market", market);
        bundle.putString("base", base);
        bundle.putString("quote", quote);
        bundle.putString("way", way);
        getAnalytics().logEvent("notification_price_alarm", bundle);
    }

    private static void logNotificationEntrance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        getAnalytics().logEvent("notification_entrance", bundle);
    }

    private static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(sAppContext);
    }

    /**
     * The Answers custom event carries a name only, with no attributes.
     */
    public static void logPromotionShow() {
        CustomEvent customEvent = new CustomEvent("promotion_ixvimex_show");
        Answers.getInstance().logCustom(customEvent);
    }

    public static void logPromotionClick() {
        CustomEvent customEvent = new CustomEvent("promotion_ixvimex_click");
        Answers.getInstance().logCustom(customEvent);
    }
}
