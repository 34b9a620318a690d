/*
 * Holds the search text and maps it to ticker search results, and adds or removes favorites. Each
 * value set through changeSearchData drives a switchMap that swaps in a new repository LiveData
 * for that text and the currency read at construction, so result observers follow only the latest
 * search. addToFavorite builds a favorite from market, base and quote, starts a network fetch that
 * caches its ticker data, and inserts the favorite on a new thread; removeFromFavorite looks it up
 * and deletes it on a new thread.
 */
package com.ixvimex.portfolio.ui.search;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.data.MarketTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao;
import com.ixvimex.portfolio.httpservice.MarketTickerServiceWrapper;
import com.ixvimex.portfolio.repository.MarketSearchTickerRepository;
import com.ixvimex.portfolio.viewmodel.FavoriteTickerDaoWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchViewModel extends ViewModel {
    /**
     * Read once in the constructor, so searches keep this currency for the model's lifetime.
     */
    private String mCurrency;
    private MutableLiveData<String> mSearchText;
    private MarketSearchTickerRepository marketSearchTickerRepository = new MarketSearchTickerRepository();
    private LiveData<Resource<List<MarketCoinTickerAsset>>> mMarketSearchTickerResource;
    private MarketCoinTickerDao mMarketCoinTickerDao;

    public SearchViewModel() {
        MarketCurrencyConfig marketCurrencyConfig = new MarketCurrencyConfig();
        mCurrency = marketCurrencyConfig.getCurrency();
        mSearchText = new MutableLiveData<>();
        mMarketCoinTickerDao = PortfolioApplication.getInstance().getMarketCoinDatabase().getCoinTickerDao();
        // Each new text makes the repository return a fresh LiveData; switchMap stops forwarding
        // from the previous one.
        mMarketSearchTickerResource = Transformations.switchMap(mSearchText, newText ->
                marketSearchTickerRepository.searchTicker(newText, mCurrency));
    }

    public void changeSearchData(String newText) {
        // MutableLiveData.setValue must run on the main thread; the activity calls this from
        // onQueryTextChange.
        mSearchText.setValue(newText);
    }

    public LiveData<String> getSearchData() {
        return mSearchText;
    }

    public LiveData<Resource<List<MarketCoinTickerAsset>>> getSearchResult() {
        return mMarketSearchTickerResource;
    }


    public void addToFavorite(final MarketCoinTickerAsset item) {
        MarketCoinFavoriteTicker ticker = new MarketCoinFavoriteTicker();
        ticker.market = item.market;
        ticker.base = item.base;
        ticker.quote = item.quote;

        // The fetch and the insert run independently, so the cached ticker data and the favorite
        // row may land in either order.
        preloadFavoriteData(ticker);
        new Thread(() ->
                FavoriteTickerDaoWrapper.insertFavoriteTicker(ticker)).start();
    }

    /**
     * Matches the favorite by market, base and quote; if none exists the thread ends without
     * changes.
     */
    public void removeFromFavorite(final MarketCoinTickerAsset item) {
        new Thread(() -> {
            MarketCoinFavoriteTicker ticker = FavoriteTickerDaoWrapper.queryFavoriteTicker(
                    item.market,
                    item.base,
                    item.quote);
            if (ticker != null) {
                FavoriteTickerDaoWrapper.deleteFavoriteTicker(ticker);
            }
        }).start();
    }

    /**
     * Requests ticker data for just this one favorite and, on a successful response, converts
     * every returned MarketTicker into a MarketCoinTicker and inserts the batch through the ticker
     * DAO.
     */
    private void preloadFavoriteData(MarketCoinFavoriteTicker favoriteTicker) {
        List<MarketCoinFavoriteTicker> list = Collections.singletonList(favoriteTicker);
        MarketTickerServiceWrapper.fetchMarketTickerFavorite(
                list, new retrofit2.Callback<List<MarketTicker>>() {
                    @Override
                    public void onResponse(
                            retrofit2.Call<List<MarketTicker>> call,
                            retrofit2.Response<List<MarketTicker>> response) {
                        if (response.isSuccessful()) {
                            final List<MarketTicker> data = response.body();
                            // Seconds since the epoch, truncated: 12,345,678 ms becomes 12,345,
                            // and every ticker in this batch gets that same stamp.
                            long time = System.currentTimeMillis() / 1000;
                            List<MarketCoinTicker> tickers = new ArrayList<>();
                            for (MarketTicker item : data) {
                                MarketCoinTicker ticker = new MarketCoinTicker();
                                ticker.copyFrom(item, time);

                                tickers.add(ticker);
                            }
                            mMarketCoinTickerDao.insertMarketTicker(tickers);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<MarketTicker>> call, Throwable t) {
                        // Failures are only printed; the favorite insert still happens, just
                        // without preloaded ticker data.
                        t.printStackTrace();
                    }
                });
    }

}
