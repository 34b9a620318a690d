/*
 * Application object that exposes itself through a static instance and builds app-wide services
 * once in onCreate: crash reporting, executors, the change-color config, the coin market pair
 * manager and the Room database marketcoin.db. Until the loaded_default preference flag is set, it
 * also seeds the database's favorite tickers from FavoriteMarketPairManager on a background
 * thread.
 */
package com.ixvimex.portfolio;

import android.arch.persistence.room.Room;
import android.support.multidex.MultiDexApplication;

import com.ixvimex.livedata.network.AppExecutors;
import com.ixvimex.portfolio.config.MarketChangeColorConfig;
import com.ixvimex.portfolio.database.MarketCoinDatabase;
import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.utils.LogController;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public final class PortfolioApplication extends MultiDexApplication {
    private static PortfolioApplication sApp;

    private MarketChangeColorConfig mChangeColorConfig;

    // CoinMarketPairManager
    private CoinMarketPairManager mCoinMarketPairManager;
    private MarketCoinDatabase marketCoinDatabase;
    private AppExecutors appExecutors;

    public PortfolioApplication() {
        // Assigned in the constructor, so getInstance already returns this instance before
        // onCreate runs.
        sApp = this;
    }

    public static PortfolioApplication getInstance() {
        return (sApp);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // The Firebase instance ID is fetched and logged only when logging is enabled.
        if (LogController.isLoggable()) {
            LogController.logFCM("ID(" + FirebaseInstanceId.getInstance().getId() + ")");
        }

        appExecutors = new AppExecutors();
        mChangeColorConfig = new MarketChangeColorConfig(this);

        mCoinMarketPairManager = new CoinMarketPairManager();
        mCoinMarketPairManager.load(this);

        // Room defers opening the file until the database is first used, so building it here does
        // no disk work.
        marketCoinDatabase = Room.databaseBuilder(PortfolioApplication.getInstance(),
                MarketCoinDatabase.class, "marketcoin.db")
                .build();

        // Must follow the database build, since the seeding thread calls getMarketCoinDatabase.
        initFavoriteMarketPairDB();
    }

    public MarketChangeColorConfig getChangeColorConfig() {
        return mChangeColorConfig;
    }

    public MarketCoinDatabase getMarketCoinDatabase() {
        return marketCoinDatabase;
    }

    public AppExecutors getAppExecutors() {
        return appExecutors;
    }

    private void initFavoriteMarketPairDB() {
        boolean loaded = PortfolioPreference.getBoolean("loaded_default");
        if (!loaded) {
            FavoriteMarketPairManager favoriteMarketPairManager = new FavoriteMarketPairManager();
            // The favorites file is read on the calling thread; only the insert moves to the
            // background.
            favoriteMarketPairManager.load(this);
            final List<MarketCurrencyPair> marketCurrencyPairList = favoriteMarketPairManager.getFavoritePairList();

            // Room rejects database access on the main thread unless the builder allows it, which
            // this one does not, hence the separate thread.
            new Thread(() -> {
                List<MarketCoinFavoriteTicker> marketCoinFavoriteTickerList = new ArrayList<>();
                for(MarketCurrencyPair marketCurrencyPair : marketCurrencyPairList) {
                    MarketCoinFavoriteTicker marketCoinFavoriteTicker = new MarketCoinFavoriteTicker();
                    marketCoinFavoriteTicker.base = marketCurrencyPair.base;
                    marketCoinFavoriteTicker.quote = marketCurrencyPair.quote;
                    marketCoinFavoriteTicker.market = marketCurrencyPair.market;
                    marketCoinFavoriteTickerList.add(marketCoinFavoriteTicker);
                }
                // Each pair's base, quote and market become one favorite ticker, and the whole
                // list is inserted in a single call.
                getMarketCoinDatabase().getFavoriteCoinTickerDao().insertFavoriteTicker(marketCoinFavoriteTickerList);
                // The flag is set only once the insert has finished, so a failed or interrupted
                // insert is tried again on the next launch.
                PortfolioPreference.putBoolean("loaded_default", true);
            }).start();
        }
    }
}
