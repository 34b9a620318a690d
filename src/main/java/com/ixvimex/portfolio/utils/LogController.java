package com.ixvimex.portfolio.utils;

import android.util.Log;

/**
 * Debug logging, off unless the "Portfolio" tag is loggable at DEBUG level
 * (adb shell setprop log.tag.Portfolio DEBUG).
 */
public final class LogController {
    private static final String TAG = "Portfolio";
    private static final String TAG_FCM = "FCM";

    public static boolean isLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) {
            Log.d(tag, msg);
        }
    }

    public static void logFCM(String msg) {
        d(TAG_FCM, msg);
    }
}
