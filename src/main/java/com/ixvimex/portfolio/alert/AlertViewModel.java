/*
 * Backs an alert screen with LiveData for one of two pages, chosen by the id passed to setup. Id
 * 10 exposes the stored price alarm settings. Id 11 exposes market tickers filtered by the
 * currency from MarketCurrencyConfig. setup must run before the getters, which otherwise return
 * null, and for any other id all three fields stay null.
 */
package com.ixvimex.portfolio.alert;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.database.MarketCoinDatabase;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao;
import com.ixvimex.portfolio.push.PushManager;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSetting;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSettingDao;

import java.util.List;

public final class AlertViewModel extends ViewModel {

    private LiveData<List<PriceAlarmSetting>> mPriceAlarmSettingData;
    private LiveData<List<MarketCoinTickerAsset>> mSymbolPriceData;
    private MutableLiveData<String> mCurrencyData;

    /**
     * Each call replaces the LiveData fields, so observers attached before a second call keep
     * watching the old objects.
     */
    public void setup(int pageId) {
        if (10 == pageId) {
            PriceAlarmSettingDao priceAlarmSettingDao = PushManager.getInstance().getPushDatabase()
                    .getPriceAlarmSettingDao();
            mPriceAlarmSettingData = priceAlarmSettingDao.queryPriceAlarmSettingLiveData();
        } else if (11 == pageId) {
            mCurrencyData = new MutableLiveData<>();
            // Sets the current currency before switchMap is wired; once the result gains an
            // observer, switchMap picks up this stored value, so the first ticker query still
            // runs.
            updateCurrency();
            MarketCoinDatabase marketCoinDatabase
                    = PortfolioApplication.getInstance().getMarketCoinDatabase();
            MarketCoinTickerDao coinTickerDao = marketCoinDatabase.getCoinTickerDao();
            // Re-query tickers whenever the selected currency changes
            mSymbolPriceData = Transformations.switchMap(mCurrencyData,
                    currency -> TextUtils.isEmpty(currency) ?
                            null : coinTickerDao.queryMarketTickerByCurrencyLiveData(currency));
        }
    }

    /**
     * mCurrencyData is created only by setup(11), so calling this first throws
     * NullPointerException. setValue must be called on the main thread.
     */
    public void updateCurrency() {
        MarketCurrencyConfig marketCurrencyConfig = new MarketCurrencyConfig();
        String currency = marketCurrencyConfig.getCurrency();
        mCurrencyData.setValue(currency);
    }

    public LiveData<List<PriceAlarmSetting>> getPriceAlarmSettingData() {
        return mPriceAlarmSettingData;
    }

    public LiveData<List<MarketCoinTickerAsset>> getSymbolPriceData() {
        return mSymbolPriceData;
    }

}
