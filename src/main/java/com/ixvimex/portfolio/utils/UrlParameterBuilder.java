/*
 * Collects query parameters in a map and renders them as key=value pairs joined by "&". concat
 * appends that string after "?". Values are not URL-encoded. Because a HashMap backs the
 * parameters, pair order is unspecified and a repeated key keeps only its last value.
 */
package com.ixvimex.portfolio.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class UrlParameterBuilder {
    private final Map<String, String> mMap = new HashMap<>();

    @Override
    public String toString() {
        if (mMap.isEmpty()) {
            return "";
        }

        final StringBuilder strBuilder = new StringBuilder();
        int i = 0;
        for (final Map.Entry<String, String> entry : mMap.entrySet()) {
            if (i++ > 0) {
                strBuilder.append("&");
            }
            strBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return strBuilder.toString();
    }

    public String concat(final String strURL) {
        final String paramsURL = this.toString();
        // With no parameters the URL comes back unchanged, without a trailing "?".
        return !TextUtils.isEmpty(paramsURL) ? strURL.concat("?").concat(paramsURL) : strURL;
    }

    public UrlParameterBuilder put(final String key, final String val) {
        // Null or empty keys are ignored, and a null value is stored as an empty string, so the
        // pair renders as "key=".
        if (!TextUtils.isEmpty(key)) {
            if (val == null) {
                mMap.put(key, "");
            } else {
                mMap.put(key, val);
            }
        }
        return this;
    }

    public UrlParameterBuilder put(final String key, final int val) {
        if (!TextUtils.isEmpty(key)) {
            mMap.put(key, Integer.toString(val));
        }
        return this;
    }

    public UrlParameterBuilder put(final String key, final long val) {
        if (!TextUtils.isEmpty(key)) {
            mMap.put(key, Long.toString(val));
        }
        return this;
    }
}
