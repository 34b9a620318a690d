/*
 * Builds rank, supply, market cap and 24h volume for one coin from four inputs: a symbol that
 * triggers a network query, a price pushed in by the caller, a USD exchange row from the database,
 * and a refresh trigger. The network result supplies rank, supply and raw volume. calcInfo then
 * derives cap and volume from the current price and exchange rate. The mediator emits loading
 * while a query runs or an input is missing, success once calcInfo can compute, and error when the
 * query fails.
 */
package com.ixvimex.portfolio.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.data.CoinMarketCap;
import com.ixvimex.portfolio.data.CurrencyExchange;
import com.ixvimex.portfolio.httpservice.MarketTickerService;
import com.ixvimex.portfolio.utils.ConstURL;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class CoinMarketInfoViewModel extends ViewModel {
    /**
     * Uptime of the last successful query, set in onSuccess. update() compares against it to
     * decide whether ten minutes have passed; it starts at 0.
     */
    private long mLastTimeMillis;

    private MutableLiveData<String> mSymbol = new MutableLiveData<>();
    private MutableLiveData<Double> mPrice = new MutableLiveData<>();
    /**
     * Its value is never read; setting it only makes the mediator query the current symbol again.
     */
    private MutableLiveData<Long> mTimeMillis = new MutableLiveData<>();

    /**
     * Raw 24h volume from the last network result. It is kept apart from the info object because
     * calcInfo rescales it into volume24h on every recompute.
     */
    private double mVolume24h;

    /**
     * First row of the USD-to-currency exchange query, replaced only when its base, quote or price
     * change.
     */
    private CurrencyExchange mCurrencyExchange;

    private CoinMarketInfo mCoinMarketInfo;

    private MediatorLiveData<Resource<CoinMarketInfo>> mLiveCoinMarketInfo;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public LiveData<Resource<CoinMarketInfo>> getCoinMarketInfoLiveData() {
        return mLiveCoinMarketInfo;
    }

    public CoinMarketInfoViewModel() {
        mLiveCoinMarketInfo = new MediatorLiveData<>();

        // A new non-empty symbol starts a query and emits loading with whatever info is held from
        // the previous symbol. An empty or null symbol emits nothing.
        mLiveCoinMarketInfo.addSource(mSymbol, symbol -> {
            if (queryCoinMarketCap(symbol)){
                mLiveCoinMarketInfo.setValue(Resource.loading(mCoinMarketInfo));
            }
        });
        // Price changes are ignored until the first network result has created mCoinMarketInfo.
        // After that, success also needs the exchange rate; otherwise the mediator emits loading.
        mLiveCoinMarketInfo.addSource(mPrice, price -> {
            if (null != price && null != mCoinMarketInfo){
                if (calcInfo()){
                    mLiveCoinMarketInfo.setValue(Resource.success(mCoinMarketInfo));
                } else {
                    mLiveCoinMarketInfo.setValue(Resource.loading(mCoinMarketInfo));
                }
            }
        });

        MarketCurrencyConfig currencyConfig = new MarketCurrencyConfig();
        final String currency = currencyConfig.getCurrency();
        // The currency is read once here, and the USD row for it feeds the exchange cache.
        mLiveCoinMarketInfo.addSource(PortfolioApplication.getInstance().getMarketCoinDatabase().getCoinTickerDao().queryCurrencyExchange("USD", currency),
                exchanges -> {
                    if (null != exchanges && !exchanges.isEmpty()){
                        CurrencyExchange exchange = exchanges.get(0);
                        // Skips emissions whose first row matches the cached one in base, quote
                        // and price, so identical database re-deliveries neither recompute nor
                        // re-emit.
                        if (null != exchange && (null == mCurrencyExchange ||
                                !TextUtils.equals(mCurrencyExchange.base, exchange.base) ||
                                !TextUtils.equals(mCurrencyExchange.quote, exchange.quote) ||
                                Double.compare(mCurrencyExchange.price, exchange.price) != 0)){
                            mCurrencyExchange = exchange;
                            if (calcInfo()){
                                mLiveCoinMarketInfo.setValue(Resource.success(mCoinMarketInfo));
                            } else {
                                mLiveCoinMarketInfo.setValue(Resource.loading(mCoinMarketInfo));
                            }
                        }
                    }
        });
        mLiveCoinMarketInfo.addSource(mTimeMillis, timeMillis -> {
           if (queryCoinMarketCap(mSymbol.getValue())){
               mLiveCoinMarketInfo.setValue(Resource.loading(mCoinMarketInfo));
           }
        });
    }

    /**
     * TextUtils.equals accepts nulls, so repeated symbols, and null followed by null, are dropped
     * and do not fire another query.
     */
    public void updateSymbol(String symbol){
        if (!TextUtils.equals(mSymbol.getValue(), symbol)){
            mSymbol.setValue(symbol);
        }
    }

    /**
     * Only a changed price is set. Double.compare treats NaN as equal to NaN and 0.0 as different
     * from -0.0.
     */
    public void updatePrice(double price){
        Double currentPrice = mPrice.getValue();
        if (null == currentPrice){
            mPrice.setValue(price);
        } else if (Double.compare(currentPrice, price) != 0){
            mPrice.setValue(price);
        }
    }

    public void update(){
        // Query again once the last result is older than ten minutes
        if (SystemClock.uptimeMillis() - mLastTimeMillis > 10 * 60 * 1000){
            mTimeMillis.setValue(System.currentTimeMillis());
        } else {
            if (calcInfo()){
                mLiveCoinMarketInfo.setValue(Resource.success(mCoinMarketInfo));
            } else {
                mLiveCoinMarketInfo.setValue(Resource.loading(mCoinMarketInfo));
            }
        }
    }

    /**
     * Builds a fresh Retrofit client per call and returns true as soon as the request is
     * subscribed, so callers emit loading. Results are observed on the main thread, which setValue
     * requires, and arrive through a later main-thread post, so they land after that loading
     * value.
     */
    private boolean queryCoinMarketCap(String symbol){
        if (TextUtils.isEmpty(symbol)){
            return false;
        }

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://ticker.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        final MarketTickerService service = retrofit.create(MarketTickerService.class);
        mDisposables.add(service.queryCoinMarketCap(symbol, System.currentTimeMillis())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        coinMarketCap -> {
                            // A non-zero code, missing data or an empty symbol all become an error
                            // carrying the last info, which may still be null.
                            if (null != coinMarketCap && coinMarketCap.code == 0){
                                if (null != coinMarketCap.data &&
                                    !TextUtils.isEmpty(coinMarketCap.data.symbol)){
                                    onSuccess(coinMarketCap.data);
                                } else {
                                    mLiveCoinMarketInfo.setValue(Resource.error(null, mCoinMarketInfo));
                                }
                            } else {
                                mLiveCoinMarketInfo.setValue(Resource.error(null, mCoinMarketInfo));
                            }
                        },
                        throwable -> {
                            mLiveCoinMarketInfo.setValue(Resource.error(null, mCoinMarketInfo));
                        }
                ));

        return true;
    }

    @Override
    protected void onCleared() {
        // Disposes pending requests so no callback sets a value after the ViewModel is cleared.
        mDisposables.clear();
    }

    /**
     * Reuses the same info instance across results, so observers holding it see it change in
     * place. Supply is raised to at least the circulating supply; for example, supply 900 with
     * circulate 1000 gives 1000.
     */
    private void onSuccess(CoinMarketCap.Data data){
        mLastTimeMillis = SystemClock.uptimeMillis();

        if (null == mCoinMarketInfo){
            mCoinMarketInfo = new CoinMarketInfo();
        }
        mCoinMarketInfo.rank            = data.rank;
        mCoinMarketInfo.circulateSupply = data.circulate;
        mCoinMarketInfo.supply          = Math.max(data.supply, data.circulate);
        mVolume24h                      = data.volume_24h;

        if (calcInfo()){
            mLiveCoinMarketInfo.setValue(Resource.success(mCoinMarketInfo));
        } else {
            mLiveCoinMarketInfo.setValue(Resource.loading(mCoinMarketInfo));
        }
    }

    /**
     * Needs the info, the exchange rate and a price. It returns false and leaves cap and volume
     * untouched if any is missing or the rate is not positive. Example: price 700 and rate 7 give
     * priceUSD 100; circulate 1000 gives cap 700000, and raw volume 1000000 gives volume24h 10000.
     * A price of zero or below sets both to 0, because with a positive rate priceUSD is then not
     * positive either.
     */
    private boolean calcInfo(){
        if (null != mCoinMarketInfo &&
            null != mCurrencyExchange) {

            Double currentPrice = mPrice.getValue();
            if (currentPrice != null) {
                double exchangePrice = mCurrencyExchange.price;
                if (Double.compare(exchangePrice, 0.f) <= 0) {
                    return false;
                }

                double price = currentPrice;
                double priceUSD = price / exchangePrice;

                if (Double.compare(price, 0.f) <= 0) {
                    mCoinMarketInfo.cap = 0.f;
                } else {
                    mCoinMarketInfo.cap = mCoinMarketInfo.circulateSupply * price;
                }

                if (Double.compare(priceUSD, 0.f) <= 0) {
                    mCoinMarketInfo.volume24h = 0.f;
                } else {
                    mCoinMarketInfo.volume24h = mVolume24h / priceUSD;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Plain holder emitted inside the Resource. cap and volume24h are derived by calcInfo; the
     * other fields are copied from the network data.
     */
    public static final class CoinMarketInfo {
        public int    rank;

        public double cap;
        public double supply;
        public double circulateSupply;

        public double volume24h;
    }
}
