/*
 * Static wrappers over one SharedPreferences file: each call looks the file up again through the
 * application instance and reads with a caller-given or fixed default. Each put writes one key
 * with apply, whose change is visible to later reads at once, although the disk write comes later.
 */
package com.ixvimex.portfolio;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the application's default SharedPreferences. SharedPreferences is
 * thread-safe, and writes are applied asynchronously, so every method may be called from any
 * thread once the application exists.
 */
public final class PortfolioPreference {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(PortfolioApplication.getInstance());
    }

    /**
     * An absent key gives false; the getInt(key) overload likewise gives 0.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored under another type makes the SharedPreferences getter throw
        // ClassCastException rather than return defValue.
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * Returns defValue, which may be null, when the key is absent.
     */
    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
