/*
 * Serves coin-ticker search results as LiveData, combining a local Room-style cache with a server
 * search keyed only by the keyword's first letter. searchTicker answers empty text with an empty
 * success. Otherwise it either reuses the current InnerSearchResource, when the currency matches
 * and a fetch for the same first letter is running, or creates a new one. Each InnerSearchResource
 * wraps a NetworkBoundResource whose overrides read the cache by keyword prefix and currency,
 * decide whether to fetch, call the server and store results with a timestamp. mLastSuccFetchKey
 * lives on the repository, so it persists across replaced resources and lets a new search skip the
 * network when its first letter was fetched before and the cache has matches.
 */
package com.ixvimex.portfolio.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.ixvimex.livedata.network.ApiResponse;
import com.ixvimex.livedata.network.AppExecutors;
import com.ixvimex.livedata.network.LiveDataCallAdapterFactory;
import com.ixvimex.livedata.network.NetworkBoundResource;
import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.data.MarketTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.database.ticker.MarketSearchCoinTicker;
import com.ixvimex.portfolio.database.ticker.MarketSearchCoinTickerDao;
import com.ixvimex.portfolio.httpservice.MarketTickerService;
import com.ixvimex.portfolio.utils.LogController;
import com.ixvimex.portfolio.utils.ConstURL;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Repository handling search of coin tickers.
 *
 */
public final class MarketSearchTickerRepository {
    /**
     * The DAO comes from the application singleton when the repository is built, so the
     * application must be initialised first.
     */
    private MarketSearchCoinTickerDao mMarketSearchCoinTickerDao
            = PortfolioApplication.getInstance().getMarketCoinDatabase().getSearchCoinTickerDao();
    private MarketTickerService mMarketTickerService;
    private AppExecutors mExecutors;

    /**
     * Current search resource, reused while new keywords keep its fetch key and currency.
     */
    private InnerSearchResource mSearchResource;

    /**
     * First letter of the lowercase keyword, as sent to the server,
     * of the last fetch that succeeded.
     */
    private String mLastSuccFetchKey;

    public MarketSearchTickerRepository() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://ticker.api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
        mMarketTickerService = retrofit.create(MarketTickerService.class);
        mExecutors = PortfolioApplication.getInstance().getAppExecutors();
    }

    /**
     * Search coin tickers.
     */
    public LiveData<Resource<List<MarketCoinTickerAsset>>> searchTicker(String text, String currency) {
        LiveData<Resource<List<MarketCoinTickerAsset>>> result;
        // TextUtils.isEmpty is true for null and "", so neither reaches the network and no
        // resource is created or replaced.
        if (TextUtils.isEmpty(text)) {
            MutableLiveData<Resource<List<MarketCoinTickerAsset>>> emptyResult = new MutableLiveData<>();
            emptyResult.setValue(Resource.success(new ArrayList<>()));
            result = emptyResult;
        } else if (mSearchResource != null && TextUtils.equals(mSearchResource.mCurrency, currency)
                && mSearchResource.updateKeyword(text)) {
            result = mSearchResource.getLiveData();
        } else {
            // Replacing the field drops the repository's reference to the previous resource;
            // callers still holding its LiveData keep it.
            mSearchResource = new InnerSearchResource(mExecutors, text, currency);
            result = mSearchResource.getLiveData();
        }
        return result;
    }

    private final class InnerSearchResource {
        private NetworkBoundResource<List<MarketCoinTickerAsset>, List<MarketTicker>> mResource;
        private String mKeyword;
        private String mFetchKey;
        private String mCurrency;

        private boolean mFetching;

        public InnerSearchResource(AppExecutors executors, String keyword, final String currency) {
            // The keyword is non-empty here because searchTicker filters empty text, so
            // substring(0, 1) cannot fail; "BTC" gives keyword "btc" and fetch key "b".
            mKeyword = keyword.toLowerCase();
            mCurrency = currency;
            mFetchKey = mKeyword.substring(0, 1);
            if (LogController.isLoggable()) {
                LogController.d("SearchRepository", "<<<<<< NEW >>>>>>");
                LogController.d("SearchRepository", "[ KeyWord ] : " + mKeyword);
                LogController.d("SearchRepository", "[ FetchKey ] : " + mFetchKey);
            }

            mResource = new NetworkBoundResource<List<MarketCoinTickerAsset>, List<MarketTicker>>(executors) {
                @Override
                protected void saveCallResult(List<MarketTicker> item) {
                    List<MarketSearchCoinTicker> marketCoinTickerList = new ArrayList<>();
                    // One timestamp in seconds is shared by every ticker of this batch and passed
                    // to copyFrom.
                    final long curTime = System.currentTimeMillis() / 1000L;
                    for (MarketTicker ticker : item) {
                        MarketSearchCoinTicker marketCoinTicker = new MarketSearchCoinTicker();
                        marketCoinTicker.copyFrom(ticker, curTime);
                        marketCoinTickerList.add(marketCoinTicker);
                    }
                    mMarketSearchCoinTickerDao.insertMarketTicker(marketCoinTickerList);
                }

                @Override
                protected boolean shouldFetch(List<MarketCoinTickerAsset> data) {
                    // Example: last success key "b" and a new search "bnb" give no key change, so
                    // only an empty cache triggers a fetch.
                    final boolean fetchKeyChanged = !TextUtils.equals(
                            mLastSuccFetchKey, mFetchKey);
                    final boolean isDataEmpty = (data == null || data.isEmpty());

                    if (LogController.isLoggable()) {
                        LogController.d("SearchRepository", "+ shouldFetch()");
                        LogController.d("SearchRepository", "FetchKeyChanged ? "
                                + fetchKeyChanged);
                        LogController.d("SearchRepository", "CacheEmpty ? " + isDataEmpty);
                    }

                    // Always fetch when key change or cache is empty
                    mFetching = (fetchKeyChanged || isDataEmpty);
                    // This flag is what updateKeyword checks, so a resource accepts new keywords
                    // only while this returns true and before onFetchSuccess or onFetchFailed
                    // clears it.
                    return mFetching;
                }

                @Override
                protected LiveData<List<MarketCoinTickerAsset>> loadFromDb() {
                    if (LogController.isLoggable()) {
                        LogController.d("SearchRepository", "+ loadFromDb()");
                        LogController.d("SearchRepository", "KeyWord : " + mKeyword);
                    }
                    // The trailing "%" makes a prefix pattern such as "btc%"; mKeyword is read at
                    // call time, while currency is the value captured at construction, together
                    // with the current time in seconds.
                    return mMarketSearchCoinTickerDao.searchMarketTickerCurrencyAtName(mKeyword + "%", currency,
                            System.currentTimeMillis() / 1000L);
                }

                @Override
                protected LiveData<ApiResponse<List<MarketTicker>>> createCall() {
                    if (LogController.isLoggable()) {
                        LogController.d("SearchRepository", "+ createCall("
                                + mFetchKey + ")");
                    }
                    // The server is asked for the single fetch key letter, with the current time
                    // in milliseconds, unlike the seconds used for the cache.
                    return mMarketTickerService.searchMarketCoinTickerLiveData(mFetchKey,
                            System.currentTimeMillis());
                }

                @Override
                protected void onFetchSuccess() {
                    if (LogController.isLoggable()) {
                        LogController.d("SearchRepository", "onFetchSuccess()");
                    }
                    // Recording the key on the repository lets later resources with the same first
                    // letter rely on the cache.
                    mLastSuccFetchKey = mFetchKey;
                    mFetching = false;
                }

                @Override
                protected void onFetchFailed() {
                    if (LogController.isLoggable()) {
                        LogController.d("SearchRepository", "onFetchFailed()");
                    }
                    // A failure leaves mLastSuccFetchKey unchanged, so the next search with this
                    // key still sees the key as changed and fetches again.
                    mFetching = false;
                }
            };
        }

        public LiveData<Resource<List<MarketCoinTickerAsset>>> getLiveData() {
            return mResource.asLiveData();
        }

        /**
         * Returns whether this resource takes the keyword; on false the caller builds a new
         * resource.
         */
        public boolean updateKeyword(String keyword) {
            if (LogController.isLoggable()) {
                LogController.d("SearchRepository", "+ updateKeyword("
                        + keyword + ")");
                LogController.d("SearchRepository", "Fetching ? " + mFetching);
                LogController.d("SearchRepository", "mFetchKey : " + mFetchKey);
            }
            // When fetching with new key, we cannot reuse current resource.
            // Thus, client has to create a new resource
            boolean canUpdate = mFetching && keyword.toLowerCase().startsWith(mFetchKey);
            if (canUpdate) {
                // Only mKeyword changes, so later cache loads use the new prefix while the fetch
                // key and currency stay as built.
                mKeyword = keyword;
            }
            return canUpdate;
        }
    }
}
