/*
 * Converts text to numbers with 0 as the fallback, and maps ints to booleans and back.
 */
package com.ixvimex.portfolio.utils;

import android.text.TextUtils;

/**
 * Number parsing that never throws: null, empty or unparsable text gives 0.
 */
public final class NumericUtil {
    public static double parseDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Stricter than parseDouble: "1.5", " 12" or "3000000000" (beyond int range) all give
            // 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean int2bool(int value) {
        // Any nonzero value is true, so int2bool(2) followed by bool2int gives 1, not 2.
        return value != 0;
    }

    public static int bool2int(boolean value) {
        return value ? 1 : 0;
    }
}
