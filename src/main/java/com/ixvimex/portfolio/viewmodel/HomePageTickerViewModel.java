/*
 * Merges three inputs into one list for the home page: a ticker fetch status, the average ticker
 * rows for the current currency, and the currency's other ticker rows. refreshNow replaces the
 * fetch LiveData with a new one. changeCurrency re-runs both database queries. The merged Resource
 * list, average rows first, is emitted only after all three inputs have delivered a value, and is
 * re-emitted on every later update.
 */
package com.ixvimex.portfolio.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao;
import com.ixvimex.portfolio.livedata.MarketTickerFetchLiveData;

import java.util.ArrayList;
import java.util.List;

public class HomePageTickerViewModel extends ViewModel {
    private MediatorLiveData<Resource<List<MarketCoinTickerAsset>>> resourceMediatorLiveData;
    private LiveData<Resource<Integer>> marketTickerFetchLiveData;
    private Resource<Integer> resourceFetch;
    private List<MarketCoinTickerAsset> averageMarketCoinTickerAssetList;
    private List<MarketCoinTickerAsset> favoriteMarketCoinTickerAssetList;
    private MutableLiveData<String> currencyData;
    private MarketCoinTickerDao marketCoinTickerDao;
    /**
     * Counter starting at 0, so getValue in refreshNow is never null. Each increment swaps in a
     * new MarketTickerFetchLiveData.
     */
    private MutableLiveData<Integer> refreshLiveData;

    public HomePageTickerViewModel() {
        marketCoinTickerDao = PortfolioApplication.getInstance().getMarketCoinDatabase().getCoinTickerDao();
        currencyData = new MutableLiveData<>();
        MarketCurrencyConfig currencyConfig = new MarketCurrencyConfig();
        // Set before the switchMaps are built, so both queries run with the configured currency as
        // soon as the mediator is observed.
        currencyData.setValue(currencyConfig.getCurrency());

        refreshLiveData = new MutableLiveData<>();
        refreshLiveData.setValue(0);

        resourceMediatorLiveData = new MediatorLiveData<>();

        // switchMap drops the previous fetch LiveData when a new one is created. Until the new one
        // emits, resourceFetch keeps the old status.
        marketTickerFetchLiveData = Transformations.switchMap(refreshLiveData, new Function<Integer, LiveData<Resource<Integer>>>() {
            @Override
            public LiveData<Resource<Integer>> apply(Integer input) {
                return new MarketTickerFetchLiveData();
            }
        });

        // Both lists are keyed on the currency, so changeCurrency re-runs both queries. The cached
        // lists keep their old contents until the new queries deliver.
        LiveData<List<MarketCoinTickerAsset>> marketCoinTickerListAvgData = Transformations.switchMap(currencyData,
                currency -> marketCoinTickerDao.queryMarketTickerAverageCurrency(currency));
        LiveData<List<MarketCoinTickerAsset>> marketCoinTickerListFavoriteData = Transformations.switchMap(currencyData,
                currency -> marketCoinTickerDao.queryMarketTickerCurrency(currency));

        resourceMediatorLiveData.addSource(marketTickerFetchLiveData, integerResource -> {
            resourceFetch = integerResource;
            processSetResultValue();
        });
        resourceMediatorLiveData.addSource(marketCoinTickerListAvgData, marketCoinTickerAssetList -> {
            averageMarketCoinTickerAssetList = marketCoinTickerAssetList;
            processSetResultValue();
        });
        resourceMediatorLiveData.addSource(marketCoinTickerListFavoriteData, marketCoinTickerAssetList -> {
            favoriteMarketCoinTickerAssetList = marketCoinTickerAssetList;
            processSetResultValue();
        });
    }

    public LiveData<Resource<List<MarketCoinTickerAsset>>> getMarketTickerListFavoriteData() {
        return resourceMediatorLiveData;
    }

    public void refreshNow(){
        refreshLiveData.setValue(refreshLiveData.getValue() + 1);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Re-reads the currency from config, so the new currency must be saved there before this is
     * called.
     */
    public void changeCurrency() {
        MarketCurrencyConfig currencyConfig = new MarketCurrencyConfig();
        currencyData.setValue(currencyConfig.getCurrency());
    }

    public LiveData<String> getCurrencyData() {
        return currencyData;
    }

    /**
     * Emits nothing until the fetch status and both lists are set. Then average rows come first: 2
     * average rows and 5 others give 7 assets with the averages at indices 0 and 1, tagged with
     * the fetch status.
     */
    private void processSetResultValue() {
        if ( null != resourceFetch && null != averageMarketCoinTickerAssetList &&
                null != favoriteMarketCoinTickerAssetList) {
            List<MarketCoinTickerAsset> assets = new ArrayList<>();
            assets.addAll(averageMarketCoinTickerAssetList);
            assets.addAll(favoriteMarketCoinTickerAssetList);
            switch (resourceFetch.status) {
                case ERROR:
                    resourceMediatorLiveData.setValue(Resource.error(resourceFetch.message, assets));
                    break;
                case LOADING:
                    resourceMediatorLiveData.setValue(Resource.loading(assets));
                    break;
                case SUCCESS:
                    resourceMediatorLiveData.setValue(Resource.success(assets));
                    break;
            }
        }
    }
}
