/*
 * Holds the data for the header row of the market list, using list style 1. It stores an integer
 * status that starts at 0 and can be changed through setStatus, four asset snapshots, and a hide
 * flag. The status, the assets and the flag each have a getter.
 */
package com.ixvimex.portfolio.ui.main.market;

import com.ixvimex.portfolio.database.room.CoinBalanceAsset;

public final class MainMarketHeader extends MainMarketData {
    private int mStatus = 0;

    private CoinBalanceAsset mAssetNow;
    private CoinBalanceAsset mAssetBeg;
    private CoinBalanceAsset mAssetEnd;
    private CoinBalanceAsset mAssetWallet;

    private boolean mHide;

    public MainMarketHeader() {
        // 1: header style
        super(1);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public CoinBalanceAsset getAssetNow() {
        return mAssetNow;
    }

    public CoinBalanceAsset getAssetBeg() {
        return mAssetBeg;
    }

    public CoinBalanceAsset getAssetEnd() {
        return mAssetEnd;
    }

    public CoinBalanceAsset getAssetWallet() {
        return mAssetWallet;
    }

    public boolean isHide() {
        return mHide;
    }
}
