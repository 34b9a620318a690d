/*
 * Base row of the market list, carrying only a fixed style code.
 */
package com.ixvimex.portfolio.ui.main.market;

public class MainMarketData {
    private final int mStyle;

    public MainMarketData(int style) {
        mStyle = style;
    }

    public final int getStyle() {
        return mStyle;
    }
}
