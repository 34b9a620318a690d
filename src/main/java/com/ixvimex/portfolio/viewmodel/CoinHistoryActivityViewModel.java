/*
 * Merges three inputs into one list for a single coin: a ticker fetch status, the coin's average
 * ticker row, and its per-market ticker rows. Setting a coin name drives both database queries
 * through switchMap. The merged Resource list is emitted only after all three inputs have
 * delivered a value. Separately, K-line requests are turned into candle history through a
 * repository. Adding and removing favorites happens on background threads.
 */
package com.ixvimex.portfolio.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.data.MarketCandleData;
import com.ixvimex.portfolio.database.MarketCoinDatabase;
import com.ixvimex.portfolio.database.MarketKLineRequest;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.livedata.MarketTickerFetchLiveData;
import com.ixvimex.portfolio.repository.MarketHistoryPriceRepository;

import java.util.ArrayList;
import java.util.List;

public final class CoinHistoryActivityViewModel extends ViewModel {
    private MutableLiveData<MarketKLineRequest> marketKLineLiveData = new MutableLiveData<>();
    /**
     * Latest values from the three mediator sources. Each stays null until its source first emits,
     * and processSetResultValue waits for all three.
     */
    private Resource<Integer> resourceFetch;
    private MarketCoinTickerAsset averageMarketCoinTickerAsset;
    private List<MarketCoinTickerAsset> marketCoinTickerAssetList;
    private MediatorLiveData<Resource<List<MarketCoinTickerAsset>>> resourceMediatorLiveData;
    private MutableLiveData<String> coinNameLiveData;
    private MarketCoinDatabase marketCoinDatabase;
    /**
     * Read once from the currency config at construction and used by both database queries, so a
     * currency changed later does not reach this ViewModel.
     */
    private String currency;
    //1 (the default) uses the coin ticker table, any other value the search coin ticker table
    private int nDatabaseSource = 1;
    private MarketTickerFetchLiveData marketTickerFetchLiveData;

    public CoinHistoryActivityViewModel() {
        marketCoinDatabase = PortfolioApplication.getInstance()
                .getMarketCoinDatabase();
        MarketCurrencyConfig currencyConfig = new MarketCurrencyConfig();
        currency = currencyConfig.getCurrency();

        marketTickerFetchLiveData = new MarketTickerFetchLiveData();
        resourceMediatorLiveData = new MediatorLiveData<>();
        coinNameLiveData = new MutableLiveData<>();

        // Both queries are keyed on the coin name, and switchMap drops the previous coin's query
        // when a new name arrives. nDatabaseSource is read at that moment, so setDatabaseSource
        // must come before the name it should apply to.
        LiveData<MarketCoinTickerAsset> marketCoinTickerAssetAvgLiveData = Transformations.switchMap(coinNameLiveData,
                coinName -> getMarketTickerAverageByCurrencyAtCoinName(coinName));
        LiveData<List<MarketCoinTickerAsset>> marketCoinTickerAssetListData = Transformations.switchMap(coinNameLiveData,
                coinName -> getMarketCoinTickerListCoinNameData(coinName)
        );

        // Each source stores its latest value and retries the merge, so whichever of the three
        // arrives last triggers the first emission.
        resourceMediatorLiveData.addSource(marketTickerFetchLiveData, integerResource -> {
            resourceFetch = integerResource;
            processSetResultValue();
        });
        resourceMediatorLiveData.addSource(marketCoinTickerAssetAvgLiveData, marketCoinTickerAsset -> {
            averageMarketCoinTickerAsset = marketCoinTickerAsset;
            processSetResultValue();
        });
        resourceMediatorLiveData.addSource(marketCoinTickerAssetListData, marketCoinTickerAssetList -> {
            CoinHistoryActivityViewModel.this.marketCoinTickerAssetList = marketCoinTickerAssetList;
            processSetResultValue();
        });
    }

    public void setDatabaseSource(int nSource) {
        nDatabaseSource = nSource;
    }

    public void setCoinName(String coinName) {
        coinNameLiveData.setValue(coinName);
    }

    /**
     * The argument order here differs from the MarketKLineRequest constructor, which takes base,
     * quote, exchange, then interval.
     */
    public void changeKLineRequest(String exchangeName, String baseName, String quoteName, int nKLineIntervalType){
        marketKLineLiveData.setValue(new MarketKLineRequest(baseName, quoteName, exchangeName, nKLineIntervalType));
    }

    /**
     * Each call builds its own switchMap chain, so callers should keep and observe one returned
     * instance. Every request posted through changeKLineRequest creates a fresh repository and
     * swaps in its candle LiveData.
     */
    public LiveData<Resource<MarketCandleData>> getCandleHistoryData(){
        return Transformations.switchMap(marketKLineLiveData, data -> {
            MarketHistoryPriceRepository repository = new MarketHistoryPriceRepository(data);
            return repository.getCandleHistoryData(data.mIntervalType);
        });

    }

    /**
     * Returns a new database LiveData on each call. A source value of 1 selects the coin ticker
     * DAO and any other value the search DAO; both are filtered by coin name and the stored
     * currency.
     */
    public LiveData<List<MarketCoinTickerAsset>> getMarketCoinTickerListCoinNameData(String coinName) {
        if ( 1 == nDatabaseSource ){
            return marketCoinDatabase.getCoinTickerDao().queryMarketTickerCurrencyAtCoin(coinName, currency);
        }

        return marketCoinDatabase.getSearchCoinTickerDao().queryMarketTickerCurrencyAtCoin(coinName, currency);
    }

    /**
     * Uses the same source choice as the list query, but yields the single average row for the
     * coin.
     */
    public LiveData<MarketCoinTickerAsset> getMarketTickerAverageByCurrencyAtCoinName(String coinName) {
        if ( 1  == nDatabaseSource ){
            return marketCoinDatabase.getCoinTickerDao().queryMarketTickerAverageCurrencyAtCoin(coinName, currency);
        }

        return marketCoinDatabase.getSearchCoinTickerDao().queryMarketTickerAverageCurrencyAtCoin(coinName, currency);
    }

    public LiveData<Resource<List<MarketCoinTickerAsset>>> getMarketTickerListData() {
        return resourceMediatorLiveData;
    }

    /**
     * Only market, base and quote are copied into the new favorite entity. The insert runs on a
     * new thread so the database write stays off the caller's thread.
     */
    public void addToFavorite(MarketCoinTickerAsset marketCoinTickerAsset){
        final MarketCoinFavoriteTicker marketCoinFavoriteTicker = new MarketCoinFavoriteTicker();
        marketCoinFavoriteTicker.market = marketCoinTickerAsset.market;
        marketCoinFavoriteTicker.base = marketCoinTickerAsset.base;
        marketCoinFavoriteTicker.quote = marketCoinTickerAsset.quote;

        new Thread(new Runnable() {
            @Override
            public void run() {
                FavoriteTickerDaoWrapper.insertFavoriteTicker(marketCoinFavoriteTicker);
            }
        }).start();
    }

    /**
     * Looks up the stored favorite by market, base and quote on a new thread and deletes it only
     * if a row is found, so removing a ticker that is not a favorite does nothing.
     */
    public void removeFromFavorite(MarketCoinTickerAsset marketCoinTickerAsset){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MarketCoinFavoriteTicker marketCoinFavoriteTicker = FavoriteTickerDaoWrapper.queryFavoriteTicker(marketCoinTickerAsset.market, marketCoinTickerAsset.base, marketCoinTickerAsset.quote);

                if ( null != marketCoinFavoriteTicker ){
                    FavoriteTickerDaoWrapper.deleteFavoriteTicker(marketCoinFavoriteTicker);
                }
            }
        }).start();
    }

    /**
     * Merges only when all three caches are set, putting the average row first. For example, a
     * coin with three market rows yields four assets with the average at index 0, wrapped in the
     * fetch's status and, for an error, its message. Every later update from any source re-emits a
     * freshly built list.
     */
    private void processSetResultValue() {
        if ( null!= resourceFetch && null != averageMarketCoinTickerAsset && null != marketCoinTickerAssetList ){
            List<MarketCoinTickerAsset> assets = new ArrayList<>();
            assets.add(averageMarketCoinTickerAsset);
            assets.addAll(marketCoinTickerAssetList);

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
