/*
 * Converts dp and sp to pixels and reads screen width from the system display metrics; at density
 * 2, 1 dp becomes 2 px.
 */
package com.ixvimex.portfolio.utils;

import android.content.res.Resources;

public final class ScreenUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float dp2px(final float dp) {
        return Resources.getSystem().getDisplayMetrics().density * dp;
    }

    public static float sp2px(final float sp) {
        return Resources.getSystem().getDisplayMetrics().scaledDensity * sp;
    }
}
