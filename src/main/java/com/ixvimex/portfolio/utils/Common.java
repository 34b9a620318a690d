/*
 * Formats prices with a precision that adapts to small values. At 0.1 and above it uses a fixed
 * number of decimals. Below 0.1 it keeps maxPrecision digits counted from the first non-zero
 * decimal. It can optionally trim trailing zeros after the dot.
 */
package com.ixvimex.portfolio.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Locale;

public final class Common {
    public static String precisionPrice(final double price) {
        return precisionPrice(price, 4, true);
    }

    public static String precisionPrice(final double price, int maxPrecision, final boolean stripTrailingZeros) {
        // A negative precision is clamped to zero, so the format string is never "%.-1f".
        if (maxPrecision < 0) {
            maxPrecision = 0;
        }

        final String scale = "%." + Integer.toString(maxPrecision) + "f";
        try {
            String strPrice;
            if (Double.compare(price, 0.1) < 0) {
                // BigDecimal keeps the exact binary value of the double, so its plain string
                // exposes where the first non-zero decimal digit sits.
                final BigDecimal bigDecimal = new BigDecimal(price);
                final String strDecimal = bigDecimal.toPlainString();
                final int decimalLen = strDecimal.length();
                final int idxDot = strDecimal.indexOf('.');

                int hitCount = 0;
                // hitCount counts decimal digits up to and including the first non-zero one;
                // 0.00123 gives 3.
                for (int idx = idxDot + 1; idx < decimalLen; idx++) {
                    hitCount++;
                    if (strDecimal.charAt(idx) != '0') {
                        break;
                    }
                }

                final int dotAfterLen = decimalLen - idxDot - 1;
                // With maxPrecision 4 and hitCount 3, the precision is 6, giving "0.001230", which
                // trimming turns into "0.00123". The cap uses the digits actually present, so zero
                // has one and gives "0.0", then "0".
                final int precision = Math.min(maxPrecision - 1 + hitCount, dotAfterLen);
                strPrice = String.format(Locale.ENGLISH, "%." + Integer.toString(precision) + "f", price);
                if (stripTrailingZeros) {
                    strPrice = deleteEndZeroAfterDot(strPrice);
                }
            } else {
                strPrice = String.format(Locale.ENGLISH, scale, price);
                if (stripTrailingZeros) {
                    strPrice = deleteEndZeroAfterDot(strPrice);
                }
            }
            return strPrice;
        } catch (Exception e) {
            return String.format(Locale.ENGLISH, scale, price);
        }
    }

    /**
     * Trims zeros after the dot and drops the dot too when no decimals remain: "1.2300" becomes
     * "1.23" and "5.00" becomes "5". A string without a dot, such as "100", stays as it is.
     */
    private static String deleteEndZeroAfterDot(String strValue) {
        String retValue;
        if (TextUtils.isEmpty(strValue)) {
            retValue = "";
        } else if (strValue.endsWith("0")) {
            final int idxDot = strValue.indexOf('.');
            if (idxDot != -1) {
                int idxZero = -1;
                int idx = strValue.length();
                // The scan runs from the last character down to just after the dot and stops at
                // the first non-zero digit.
                while (--idx > idxDot) {
                    if (strValue.charAt(idx) == '0') {
                        idxZero = idx;
                    } else {
                        break;
                    }
                }
                if (idxZero != -1) {
                    if (idxZero == idxDot + 1) {
                        retValue = strValue.substring(0, idxDot);
                    } else {
                        retValue = strValue.substring(0, idxZero);
                    }
                } else {
                    retValue = strValue;
                }
            } else {
                retValue = strValue;
            }
        } else {
            retValue = strValue;
        }
        return retValue;
    }
}
