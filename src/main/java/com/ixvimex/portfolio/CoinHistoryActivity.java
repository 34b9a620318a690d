/*
 * Shows one coin pair in detail: a ticker list of the same coin across markets, with a candlestick
 * chart, volume bars and a moving average for the selected market, or a market-info panel when the
 * selected market is "average". The current market, base, quote and interval type are shared
 * state. The cache key, the chart header styling, the candle preparation and the option menu all
 * read them. Tapping a list row or an interval label changes them and calls refreshHistoryData.
 * That call either replays a cached response or asks the view model for new candles, whose
 * observer prepares the data (averages, weekly grouping, shifted closes) before refreshData draws
 * it.
 */
package com.ixvimex.portfolio;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.alert.AlertConfig;
import com.ixvimex.portfolio.alert.AlertConfigActivity;
import com.ixvimex.portfolio.alert.AlertHelper;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.data.MarketAveragePrice;
import com.ixvimex.portfolio.data.MarketCandleData;
import com.ixvimex.portfolio.database.MarketKLineRequest;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.infoc.PortfolioInfoCollect;
import com.ixvimex.portfolio.market.CoinMarketFactory;
import com.ixvimex.portfolio.market.ICoinMarket;
import com.ixvimex.portfolio.ui.main.sort.CoinSortPopupMenu;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinSortManager;
import com.ixvimex.portfolio.uicontrol.TickerLayout;
import com.ixvimex.portfolio.viewmodel.CoinHistoryActivityViewModel;
import com.ixvimex.portfolio.viewmodel.CoinMarketInfoViewModel;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.portfolio.cryptopia_tracker.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 显示单个数字货币历史信息
 */
public class CoinHistoryActivity extends AppCompatActivity {

    @BindView(R.id.recyclerViewHeader)
    View mTitleLayout;

    @BindView(R.id.tvMarket)
    TextView mTitleMarketTv;

    @BindView(R.id.tvPrice)
    TextView mTitlePriceTv;

    @BindView(R.id.tvChange)
    TextView mTitleChangeTv;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.chartErrorFrame)
    View mChartErrorFrame;

    @BindView(R.id.chartLoadingFrame)
    View mChartLoadingFrame;

    @BindView(R.id.chartHeaderLayout)
    View mChartHeaderLayout;

    @BindView(R.id.chart)
    CombinedChart mChart;

    @BindView(R.id.tvLoading)
    View mChartLoadingTv;

    @BindView(R.id.textViewWhenNoChart)
    TextView mNoChartTextView;

    @BindView(R.id.tvHourly)
    TextView mTextHourly;

    @BindView(R.id.tvDaily)
    TextView mTextDaily;

    @BindView(R.id.tvWeekly)
    TextView mTextWeekly;

    @BindView(R.id.tvDesc)
    TextView mTextDesc;

    @BindView(R.id.coinMarketInfoLayout)
    View mCoinMarketInfoLayout;

    @BindView(R.id.tvMarketInfoRank)
    TextView mMarketInfoRankTv;

    @BindView(R.id.tvMarketInfoCap)
    TextView mMarketInfoCapTv;

    @BindView(R.id.tvMarketInfoCirculate)
    TextView mMarketInfoCirculateTv;

    @BindView(R.id.tvMarketInfoSupply)
    TextView mMarketInfoSupplyTv;

    private KProgressHUD mProgressHud; // 等待框
    private String mstrBase;
    private String mstrQuote;
    private String mstrMarket;
    private String mCurrentCurrency;
    private RecyclerViewCoinMarketTickerAdapter mTickerAdapter; // 适配器
    private CustomMarkView mMarkerView = null;
    private View.OnClickListener mOnClickListener = null;
    private TickerLayout mTickerLayout;
    private CoinMarketInfoViewModel mCoinMarketInfoViewModel;
    /**
     * Last successful market-info result, kept so that later loading or error resources still show
     * the known figures instead of the error text.
     */
    private CoinMarketInfoViewModel.CoinMarketInfo mCacheCoinMarketInfo;

    /**
     * Drives the cache key, which averages are built, the header highlight and the marker view, so
     * every path that changes the selected pair resets it to the hourly interval.
     */
    private int mCurrentIntervalType = MarketKLineRequest.KLINE_INTERVAL_HOUR;
    /**
     * Captured from the weekly label before any label is bolded, so it is the layout's own
     * typeface and can be restored to labels that lose the highlight.
     */
    private Typeface mOldTypeface = null;
    private Typeface mNewTypeface = null;
    /**
     * Maps historyCacheKey() to the last non-empty successful candle response for that pair and
     * interval. The stored object is the same one later mutated by preparation.
     */
    private Map<String, CandleCacheData> mHistoryCacheMap = new HashMap<>();

    /**
     * Created when the activity is constructed, so posted runnables run on the UI thread that owns
     * the chart.
     */
    private Handler mHandler = new Handler();

    /**
     * One cache entry. The time field is the wall-clock moment the response arrived, compared
     * against the 30-hour limit in refreshHistoryData.
     */
    private static final class CandleCacheData {

        /**
         * Milliseconds from System.currentTimeMillis().
         */
        public long time;
        public MarketCandleData marketCandleData;
    }

    /**
     * Saves the current selection rather than the intent extras, so after recreation the activity
     * reopens on the last row the user tapped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("base", mstrBase);
        outState.putString("quote", mstrQuote);
        outState.putString("market", mstrMarket);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_history);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Saved state wins over the intent, because list taps may have moved the selection away
        // from what the intent named.
        if(savedInstanceState != null) {
            mstrBase = savedInstanceState.getString("base");
            mstrQuote = savedInstanceState.getString("quote");
            mstrMarket = savedInstanceState.getString("market");
        } else {
            mstrBase = getIntent().getStringExtra("base");
            mstrQuote = getIntent().getStringExtra("quote");
            mstrMarket = getIntent().getStringExtra("market");
        }

        // The chart, the cache key and the title all need all three values, so the screen closes
        // rather than run without any of them.
        if(TextUtils.isEmpty(mstrBase) || TextUtils.isEmpty(mstrQuote) || TextUtils.isEmpty(mstrMarket)) {
            finish();
            return;
        }

        initChart();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTickerAdapter = new RecyclerViewCoinMarketTickerAdapter();
        mRecyclerView.setAdapter(mTickerAdapter);
        mTickerLayout = new TickerLayout(this);

        // The "average" pseudo-market has no quote in its title and gets no candle request at the
        // end of onCreate.
        if(TextUtils.equals("average", mstrMarket)) {
            getSupportActionBar().setTitle(mstrBase + "(" + getResources().getString(R.string.exchange_average) + ")");
        } else {
            getSupportActionBar().setTitle(mstrBase + " : " + mstrQuote + "(" + mstrMarket + ")");
        }

        mProgressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.loading_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        mProgressHud.show();

        MarketCurrencyConfig currencyConfig = new MarketCurrencyConfig();
        mCurrentCurrency = currencyConfig.getCurrency();
        updateTitle();

        // The "from" extra is always read from the intent, even after a restore, so the source
        // choice and the back behaviour survive recreation.
        final CoinHistoryActivityViewModel coinHistoryActivityViewModel = ViewModelProviders.of(this).get(CoinHistoryActivityViewModel.class);
        String strFrom = getIntent().getStringExtra("from");
        if(null != strFrom && 0 == strFrom.compareTo("search")) {
            coinHistoryActivityViewModel.setDatabaseSource(2);
        } else {
            if (TextUtils.equals("notification_price_alarm", strFrom)) {
                PortfolioInfoCollect.logEntrancePriceAlarm();
            }
            coinHistoryActivityViewModel.setDatabaseSource(1);
        }

        // Row taps switch the whole screen to another market of the same coin. Star taps only
        // toggle the favourite state.
        mTickerAdapter.setOnItemClickListener(new RecyclerViewCoinMarketTickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MarketCoinTickerAsset asset = mTickerAdapter.getItem(position);
                mTickerLayout.updateData(asset);
                mstrMarket = asset.market;
                mstrBase = asset.base;
                mstrQuote = asset.quote;

                // The new market may not support daily or weekly candles, so the interval is
                // forced back to hourly before the header is restyled for it.
                mCurrentIntervalType = MarketKLineRequest.KLINE_INTERVAL_HOUR;
                resetChartHeaderStatus();
                // For "average" no chart is fetched. The market-info view model gets the row's
                // latest price and refreshes, and its observer shows the info panel.
                if(TextUtils.equals("average", mstrMarket)) {
                    getSupportActionBar().setTitle(mstrBase + "(" +
                            CoinHistoryActivity.this.getResources().getString(R.string.exchange_average) + ")");
                    mCoinMarketInfoViewModel.updatePrice(asset.latest);
                    mCoinMarketInfoViewModel.update();
                } else {
                    getSupportActionBar().setTitle(mstrBase + " : " + mstrQuote + "(" + mstrMarket+")");
                    refreshHistoryData(coinHistoryActivityViewModel);
                }
                // Makes onPrepareOptionsMenu run again, so the alert item hides or shows for the
                // new market.
                invalidateOptionsMenu();//刷新menu项
                PortfolioInfoCollect.logViewItem(CoinHistoryActivity.this,"detail", mstrBase, mstrQuote, mstrMarket);
            }

            @Override
            public void onItemCollectClicked(View view, int position) {
                boolean favoriteFirst = ExchangeCoinSortManager.getIns().isCoinSortFavoriteFirst();

                MarketCoinTickerAsset asset = mTickerAdapter.getItem(position);
                String message;
                // A null favoriteId means the row is not a favourite yet, so the tap adds it.
                // Otherwise the tap removes it.
                if(null == asset.favoriteId) {

                    coinHistoryActivityViewModel.addToFavorite(asset);
                    PortfolioInfoCollect.logCollectItem(CoinHistoryActivity.this,"detail", asset.base, asset.quote, asset.market);

                    message = getString(R.string.collect_toast_add);
                    // When favourites are sorted first, the toast gets an extra note appended in
                    // parentheses, e.g. "added(...)".
                    if (favoriteFirst) {
                        message = String.format(Locale.ENGLISH, "%s(%s)", message,
                                getString(R.string.coin_history_toast_collect));
                    }
                } else {

                    coinHistoryActivityViewModel.removeFromFavorite(asset);
                    PortfolioInfoCollect.logUncollectItem(CoinHistoryActivity.this,"detail", asset.base, asset.quote, asset.market);
                    message = getString(R.string.collect_toast_remove);
                    if (favoriteFirst) {
                        message = String.format(Locale.ENGLISH, "%s(%s)", message,
                                getString(R.string.coin_history_toast_uncollect));
                    }
                }

                Toast.makeText(CoinHistoryActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

        coinHistoryActivityViewModel.setCoinName(mstrBase);
        // Each list delivery dismisses the progress dialog first, whatever its status, so a failed
        // load does not leave the screen blocked.
        coinHistoryActivityViewModel.getMarketTickerListData().observe(this, listResource -> {
            mProgressHud.dismiss();

            // Every status, loading and error included, takes the same path. Any status carrying a
            // non-null list updates the rows.
            switch (listResource.status) {

                case SUCCESS:
                default:

                    if (null != listResource.data) {

                        // 过滤掉yahoo的数据
                        Iterator<MarketCoinTickerAsset> marketCoinTickerAssetIte = listResource.data.iterator();
                        while (marketCoinTickerAssetIte.hasNext()) {
                            MarketCoinTickerAsset marketCoinTickerAssetTemp = marketCoinTickerAssetIte.next();
                            if(TextUtils.equals("yahoo", marketCoinTickerAssetTemp.market)) {
                                marketCoinTickerAssetIte.remove();
                            }
                        }
                        // The first "average" row with the same base and quote supplies the price
                        // for the market-info view model, whichever market is currently selected.
                        for (MarketCoinTickerAsset marketTicker : listResource.data) {
                            if (TextUtils.equals("average", marketTicker.market)
                                    && TextUtils.equals(mstrBase, marketTicker.base)
                                    && TextUtils.equals(mstrQuote, marketTicker.quote)) {
                                mCoinMarketInfoViewModel.updatePrice(marketTicker.latest);
                                break;
                            }
                        }

                        // Only the row matching the current selection fills the ticker layout. If
                        // no row matches, the layout keeps its previous values.
                        for (MarketCoinTickerAsset marketTicker : listResource.data) {
                            if (TextUtils.equals(mstrMarket, marketTicker.market)
                                    && TextUtils.equals(mstrBase, marketTicker.base)
                                    && TextUtils.equals(mstrQuote, marketTicker.quote)) {
                                mTickerLayout.updateData(marketTicker);
                                break;
                            }
                        }

                        // The list is handed over after the yahoo rows are removed, and the
                        // selection is applied after the adapter has the new data.
                        mTickerAdapter.notifyDataSetChanged(listResource.data);
                        mTickerAdapter.setSelected(mstrMarket, mstrBase, mstrQuote);
                    }
                    break;
            }
        });

        // Candle responses are ignored while "average" is selected, so a late answer for a
        // previous market cannot replace the info panel.
        coinHistoryActivityViewModel.getCandleHistoryData().observe(this, response -> {

            //判断是否不是average
            if(!TextUtils.equals("average", mstrMarket)) {
                // Only successful, non-empty answers are cached. The cache holds the same object
                // that updateChartData then prepares in place, which is why cache replays skip
                // preparation.
                if(Status.SUCCESS == response.status
                        && null != response.data
                        && null != response.data.history_price
                        && !response.data.history_price.isEmpty()) {
                    CandleCacheData candleCacheData = new CandleCacheData();
                    candleCacheData.time = System.currentTimeMillis();
                    candleCacheData.marketCandleData = response.data;
                    mHistoryCacheMap.put(historyCacheKey(), candleCacheData);
                }

                // LOADING shows the spinner state, SUCCESS with no candles shows the not-supported
                // text, and ERROR shows the error frame.
                switch (response.status) {

                    case LOADING:

                        changeShowedView(1);
                        break;
                    case SUCCESS:

                        if(null != response.data.history_price
                            && !response.data.history_price.isEmpty()) {
                            updateChartData(response.data, true);
                        } else {
                            changeShowedView(4);
                        }

                        break;
                    case ERROR:

                        changeShowedView(2);
                        break;
                }
            }
        });

        // Labels start with hourly and the description bold, with the 24-hour average text,
        // matching the default interval.
        mOldTypeface = mTextWeekly.getTypeface();
        mNewTypeface = Typeface.defaultFromStyle(Typeface.BOLD);

        mTextHourly.setTypeface(mNewTypeface);
        mTextDesc.setTypeface(mNewTypeface);
        mTextDesc.setText(getString(R.string.kilne_ma, getString(R.string.kline_24h)));
        // One listener serves all four labels. On a supported market, a label whose interval is
        // already active only skips the restyling but still reaches refreshHistoryData below.
        mOnClickListener = view -> {

            // Hourly taps on an unsupported market do nothing and show no toast, since hourly is
            // the only interval such markets offer.
            boolean bSupported = checkMarketKlineIsSupported();
            if (view == mTextHourly && bSupported) {

                if(mCurrentIntervalType != MarketKLineRequest.KLINE_INTERVAL_HOUR) {

                    mCurrentIntervalType = MarketKLineRequest.KLINE_INTERVAL_HOUR;
                    mTextHourly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_active));
                    mTextDaily.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
                    mTextWeekly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
                    mTextHourly.setTypeface(mNewTypeface);
                    mTextDaily.setTypeface(mOldTypeface);
                    mTextWeekly.setTypeface(mOldTypeface);
                    mTextDesc.setText(getString(R.string.kilne_ma, getString(R.string.kline_24h)));
                }
            } else if (view == mTextDaily) {

                if(bSupported) {

                    if(mCurrentIntervalType != MarketKLineRequest.KLINE_INTERVAL_DAY) {
                        mCurrentIntervalType = MarketKLineRequest.KLINE_INTERVAL_DAY;
                        mTextDaily.setTextColor(ContextCompat.getColor(this, R.color.chart_header_active));
                        mTextHourly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
                        mTextWeekly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
                        mTextDaily.setTypeface(mNewTypeface);
                        mTextHourly.setTypeface(mOldTypeface);
                        mTextWeekly.setTypeface(mOldTypeface);
                        mTextDesc.setText(getString(R.string.kilne_ma, getString(R.string.kline_7d)));
                    }
                } else {
                    // Daily and weekly taps on an unsupported market only explain themselves in a
                    // toast and keep the interval unchanged.
                    Toast.makeText(getBaseContext(), getString(R.string.kline_toast, getString(R.string.kline_daily), mstrMarket), Toast.LENGTH_SHORT).show();
                }
            } else if (view == mTextWeekly) {

                if(bSupported) {

                    if(mCurrentIntervalType != MarketKLineRequest.KLINE_INTERVAL_WEEK) {
                        mCurrentIntervalType = MarketKLineRequest.KLINE_INTERVAL_WEEK;
                        mTextWeekly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_active));
                        mTextHourly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
                        mTextDaily.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
                        mTextWeekly.setTypeface(mNewTypeface);
                        mTextHourly.setTypeface(mOldTypeface);
                        mTextDaily.setTypeface(mOldTypeface);
                        mTextDesc.setText(getString(R.string.kilne_ma, getString(R.string.kline_1m)));
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.kline_toast, getString(R.string.kline_weekly), mstrMarket), Toast.LENGTH_SHORT).show();
                }
            } else if (view == mTextDesc) {

                // The description label never changes the interval. It only shows a toast on
                // markets without averages.
                if(!bSupported) {
                    Toast.makeText(getBaseContext(), getString(R.string.kline_ma_toast, mstrMarket), Toast.LENGTH_SHORT).show();
                }
            }

            // Every supported interval tap, repeated ones included, goes through
            // refreshHistoryData, where a fresh cache entry avoids a new request.
            if (bSupported && view != mTextDesc) {
                refreshHistoryData(coinHistoryActivityViewModel);
            }
        };

        mTextHourly.setOnClickListener(mOnClickListener);
        mTextDaily.setOnClickListener(mOnClickListener);
        mTextWeekly.setOnClickListener(mOnClickListener);
        mTextDesc.setOnClickListener(mOnClickListener);

        // Must run after the typefaces are captured above, because it assigns mOldTypeface and
        // mNewTypeface to the labels.
        resetChartHeaderStatus();

        // Created after the ticker observer is registered but before that observer can run, since
        // LiveData delivers only once the activity is started.
        mCoinMarketInfoViewModel = ViewModelProviders.of(this).get(CoinMarketInfoViewModel.class);
        mCoinMarketInfoViewModel.updateSymbol(mstrBase);
        mCoinMarketInfoViewModel.getCoinMarketInfoLiveData().observe(this, this::updateCoinMarketInfo);

        // The first chart load happens only for real markets. "average" waits for the market-info
        // observer instead.
        if(!TextUtils.equals("average", mstrMarket)) {
            refreshHistoryData(coinHistoryActivityViewModel);
        }
    }

    /**
     * The key joins market, base, quote and interval with no separator, e.g. "binance" + "BTC" +
     * "USDT" + interval.
     */
    private String historyCacheKey() {
        return mstrMarket+mstrBase+mstrQuote+mCurrentIntervalType;
    }

    /**
     * A cache hit younger than 108,000,000 ms, which is 30 hours, is redrawn without a request.
     * Otherwise the view model gets a new candle request for the current pair and interval.
     */
    private void refreshHistoryData(CoinHistoryActivityViewModel coinHistoryActivityViewModel) {
        CandleCacheData candleCacheData = mHistoryCacheMap.get(historyCacheKey());
        // Math.abs treats a clock set backwards like elapsed time, so an entry stamped in the
        // future still expires once it is 30 hours away.
        if(null != candleCacheData
                && Math.abs(System.currentTimeMillis() - candleCacheData.time) <= 108000000L) {

            // The loading state is shown first and the redraw is posted 200 ms later. The redraw
            // passes false because the cached object was already prepared when it first arrived.
            changeShowedView(1);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChartData(candleCacheData.marketCandleData, false);
                }
            }, 200);
        } else {
            // The view model's LiveData delivers the answer to the candle observer in onCreate,
            // which caches and draws it.
            coinHistoryActivityViewModel.changeKLineRequest(mstrMarket, mstrBase, mstrQuote,
                    mCurrentIntervalType);
        }
    }

    /**
     * Restyles the interval labels for the current market and always leaves the description on the
     * 24-hour text.
     */
    @SuppressLint("ResourceAsColor")
    private void resetChartHeaderStatus() {

        // Supported markets get all labels on the header colour with hourly active. Unsupported
        // ones keep only hourly active and grey out the rest.
        boolean bSupported = checkMarketKlineIsSupported();
        if(bSupported) {

            int nColorBg = ContextCompat.getColor(this, R.color.colorKlineHeader);
            mTextHourly.setBackgroundColor(nColorBg);
            mTextDaily.setBackgroundColor(nColorBg);
            mTextWeekly.setBackgroundColor(nColorBg);
            mTextDesc.setBackgroundColor(nColorBg);

            mTextDesc.setTextColor(ContextCompat.getColor(this, R.color.chart_header_active));
            mTextHourly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_active));
            mTextDaily.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
            mTextWeekly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unactive));
            mTextHourly.setTypeface(mNewTypeface);
            mTextDaily.setTypeface(mOldTypeface);
            mTextWeekly.setTypeface(mOldTypeface);
            mTextDesc.setTypeface(mNewTypeface);
        } else {

            String strColorBg = "#33000000";
            mTextHourly.setBackgroundColor(ContextCompat.getColor(this, R.color.colorKlineHeader));
            mTextDaily.setBackgroundColor(Color.parseColor(strColorBg));
            mTextWeekly.setBackgroundColor(Color.parseColor(strColorBg));
            mTextDesc.setBackgroundColor(Color.parseColor(strColorBg));

            mTextDaily.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unfocus));
            mTextWeekly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unfocus));
            mTextDesc.setTextColor(ContextCompat.getColor(this, R.color.chart_header_unfocus));

            mTextHourly.setTextColor(ContextCompat.getColor(this, R.color.chart_header_active));
            mTextHourly.setTypeface(mNewTypeface);
            mTextDaily.setTypeface(mOldTypeface);
            mTextWeekly.setTypeface(mOldTypeface);
            mTextDesc.setTypeface(mOldTypeface);
            // Only the unsupported branch forces the interval. The supported branch relies on
            // callers having set hourly already.
            mCurrentIntervalType = MarketKLineRequest.KLINE_INTERVAL_HOUR;
        }
        mTextDesc.setText(getString(R.string.kilne_ma, getString(R.string.kline_24h)));
    }

    /**
     * Opened from a price-alarm notification, the activity may have no main screen beneath it, so
     * one is started with CLEAR_TOP before the normal back handling closes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if(null != intent) {
            String strFrom = intent.getStringExtra("from");

            if (TextUtils.equals("notification_price_alarm", strFrom)) {
                Intent intentGobackMain = new Intent(this, MainActivity.class);
                intentGobackMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentGobackMain);
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coin_history, menu);

        return true;
    }

    /**
     * Alerts need a real market, so the item is hidden for "average".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.actionAlert).setVisible(!TextUtils.equals("average", mstrMarket));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The alert screen opens only when AlertHelper.checkEnable allows it. It receives the
            // current selection packed into an AlertConfig.
            case R.id.actionAlert:

                if(AlertHelper.checkEnable(this)) {
                    AlertConfig alertConfig = new AlertConfig();
                    alertConfig.setMarket(mstrMarket);
                    alertConfig.setBase(mstrBase);
                    alertConfig.setQuote(mstrQuote);

                    Intent intent = new Intent(this, AlertConfigActivity.class);
                    intent.putExtra("extra_config", alertConfig);
                    startActivity(intent);
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both popup callbacks compare against the stored setting first, so re-choosing the current
     * option neither re-sorts nor rewrites the header.
     */
    @OnClick(R.id.ivMore)
    public void onTitleMoreClicked() {

        CoinSortPopupMenu popupMenu = new CoinSortPopupMenu();

        popupMenu.setOnSingleChoiceChange(method -> {
            if(ExchangeCoinSortManager.getIns().getCoinSortMethod() != method) {
                ExchangeCoinSortManager.getIns().setCoinSortMethod(method);
                mTickerAdapter.sort();
                updateTitle();
            }
        });

        // Only the favourite-first flag changes here, which adds no arrow, so the header text
        // stays as it is.
        popupMenu.setOnCheckChangeListener(((method, isChecked) -> {
            if(ExchangeCoinSortManager.getIns().isCoinSortFavoriteFirst() != isChecked) {
                ExchangeCoinSortManager.getIns().setCoinSortFavoriteFirst(isChecked);
                mTickerAdapter.sort();
            }
        }));

        Resources res = getResources();
        int xOff = res.getDimensionPixelSize(R.dimen.coin_sort_popup_menu_xoff);
        // The offset is negated so the popup is lifted upward relative to the header's lower edge.
        int yOff = 0 - res.getDimensionPixelSize(R.dimen.coin_sort_popup_menu_yoff_up);
        popupMenu.createCoin(this).showAsDropDown(mTitleLayout, xOff, yOff);
    }

    /**
     * Tapping a column header toggles between its ascending code and its plain code. Any other
     * current method goes to ascending first, e.g. PRICE_ASC then price tap gives MARKET_ASC →
     * MARKET only for the market column.
     */
    @OnClick(R.id.tvMarket)
    public void onTitleMarketClicked() {
        ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        // Example: with PRICE active, a market tap gives MARKET_ASC, a second tap gives MARKET,
        // and a third gives MARKET_ASC again.
        if(ExchangeCoinSortManager.CoinSortMethod.MARKET_ASC == coinSortManager.getCoinSortMethod()) {
            coinSortManager.setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.MARKET);
        } else {
            coinSortManager.setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.MARKET_ASC);
        }

        mTickerAdapter.sort();
        updateTitle();
    }

    @OnClick(R.id.tvPrice)
    public void onTitlePriceClicked() {
        ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        if(ExchangeCoinSortManager.CoinSortMethod.PRICE_ASC == coinSortManager.getCoinSortMethod()) {
            coinSortManager.setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.PRICE);
        } else {
            coinSortManager.setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.PRICE_ASC);
        }

        mTickerAdapter.sort();
        updateTitle();
    }

    @OnClick(R.id.tvChange)
    public void onTitleChangeClicked() {
        ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        if(ExchangeCoinSortManager.CoinSortMethod.CHANGE_ASC == coinSortManager.getCoinSortMethod()) {
            coinSortManager.setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.CHANGE);
        } else {
            coinSortManager.setCoinSortMethod(ExchangeCoinSortManager.CoinSortMethod.CHANGE_ASC);
        }

        mTickerAdapter.sort();
        updateTitle();
    }

    /**
     * Adds an arrow only to the column whose sort code is active, e.g. PRICE_ASC gives the price
     * header "(currency)↑".
     */
    private void updateTitle() {
        int method = ExchangeCoinSortManager.getIns().getCoinSortMethod();
        final String SORT_ASC = "↑";
        final String SORT_DESC = "↓";

        String strTitle = getString(R.string.recycler_view_header_exchange);
        if(ExchangeCoinSortManager.CoinSortMethod.MARKET_ASC == method) {
            strTitle = strTitle.concat(SORT_ASC);
        } else if(ExchangeCoinSortManager.CoinSortMethod.MARKET == method) {
            strTitle = strTitle.concat(SORT_DESC);
        }
        mTitleMarketTv.setText(strTitle);

        strTitle = String.format(Locale.ENGLISH, "%s(%s)",
                getString(R.string.recycler_view_header_price), mCurrentCurrency);
        if(ExchangeCoinSortManager.CoinSortMethod.PRICE_ASC == method) {
            strTitle = strTitle.concat(SORT_ASC);
        } else if(ExchangeCoinSortManager.CoinSortMethod.PRICE == method) {
            strTitle = strTitle.concat(SORT_DESC);
        }
        mTitlePriceTv.setText(strTitle);

        strTitle = getString(R.string.recycler_view_header_change);
        if(ExchangeCoinSortManager.CoinSortMethod.CHANGE_ASC == method) {
            strTitle = strTitle.concat(SORT_ASC);
        } else if(ExchangeCoinSortManager.CoinSortMethod.CHANGE == method) {
            strTitle = strTitle.concat(SORT_DESC);
        }
        mTitleChangeTv.setText(strTitle);
    }

    /**
     * Sets up the chart once per creation. Later redraws only swap data sets and reuse these axes,
     * the marker and the no-data text.
     */
    private void initChart() {

        int nColorHomeBg = getResources().getColor(R.color.colorPrimaryDark);
        int nColorLine = getResources().getColor(R.color.common_divider);
        int nColorText = getResources().getColor(R.color.text_grey_light);

        mChart.setDescription(null);
        mChart.setDrawGridBackground(true);
        mChart.setBackgroundColor(nColorHomeBg);
        mChart.setGridBackgroundColor(nColorHomeBg);
        // Vertical scaling is off and auto min/max is on, so horizontal zoom or drag refits the
        // price axis to the visible candles.
        mChart.setScaleYEnabled(false);
        mChart.setPinchZoom(true);
        mChart.setNoDataText(getString(R.string.chart_loading));
        mChart.setAutoScaleMinMaxEnabled(true);

        mChart.setDragEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);

        final XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(nColorLine);
        xAxis.setTextColor(nColorText);
        xAxis.setTextSize(8f);
        xAxis.setLabelCount(4);

        final YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(8f);
        leftAxis.setLabelCount(5, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setGridColor(nColorLine);
        leftAxis.setTextColor(nColorText);

        final YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTextSize(8f);
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setGridColor(nColorLine);
        rightAxis.setTextColor(nColorText);
        // The right axis carries the volume bars, so it is pinned at zero.
        rightAxis.setAxisMinimum(0.0f);

        mMarkerView = new CustomMarkView(this, R.layout.marker_view);
        mChart.setMarker(mMarkerView);
        mMarkerView.setChartView(mChart);
    }

    /**
     * With bNeedPrepareData true, the response object is changed in place before drawing. False is
     * used only for cache replays that were prepared already.
     */
    private void updateChartData(MarketCandleData data, boolean bNeedPrepareData) {

        boolean result = true;
        if(bNeedPrepareData) {
            result = prepareHistoryPriceData(data);
        }

        if(!result) {
            // The cached answer cannot be drawn either, so the next tap asks again.
            mHistoryCacheMap.remove(historyCacheKey());
        } else {
            refreshData(data);
            // Chart x values are candle indexes, not times, so the formatter maps an index back to
            // that candle's date in the list it was built with.
            class XAxisValueFormatter implements IAxisValueFormatter {
                private List<HistoryPrice> mListPrices;

                public XAxisValueFormatter(List<HistoryPrice> listPrices) {
                    mListPrices = listPrices;
                }

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String strDate = "";
                    int nValue = (int) value;
                    // Fractional or out-of-range x values, e.g. -0.5 or the size of the list,
                    // yield an empty label.
                    if (nValue < mListPrices.size() && value >= 0) {
                        Date dateValue = mListPrices.get(nValue).date;
                        // A new formatter is built for each label, so the default locale and time
                        // zone apply.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                        strDate = sdf.format(dateValue);
                    }
                    return strDate;
                }
            }

            IAxisValueFormatter xAxisValueFormatter = new XAxisValueFormatter(data.history_price);
            mChart.getXAxis().setValueFormatter(xAxisValueFormatter);
        }
    }

    /**
     * Builds a simple moving average over the previous 24 hourly or 7 daily closes, not counting
     * the current candle. Only the HOUR and DAY intervals call this. Any other interval would
     * leave windowSize at 0.
     */
    private void resolveDataWithIntervalType(MarketCandleData data, int intervalType) {

        // Example: the DAY interval gives a window of 7, so with 10 daily candles averages exist
        // for indexes 7, 8 and 9.
        int windowSize = 0;
        if(intervalType == MarketKLineRequest.KLINE_INTERVAL_HOUR) {

            windowSize = 24;
        } else if(intervalType == MarketKLineRequest.KLINE_INTERVAL_DAY) {

            windowSize = 7;
        }

        List<MarketAveragePrice> listAverages = new ArrayList<>();
        // With 30 hourly candles this yields 6 averages. The first one, at index 24, is the mean
        // of closes 0 to 23. Fewer than windowSize + 1 candles yields an empty list.
        for(int i = windowSize; i < data.history_price.size(); i++) {


            HistoryPrice currentPrice = data.history_price.get(i);
            MarketAveragePrice averagePrice;

            double sum = 0;
            for(int j = i - windowSize; j < i; j++) {
                HistoryPrice price = data.history_price.get(j);
                sum += price.close;
            }
            sum /= windowSize;
            averagePrice = new MarketAveragePrice();
            // Each average is stamped with the candle it follows, so refreshData can align the
            // list with the tail of the candles.
            averagePrice.timestamp = currentPrice.date.getTime();
            averagePrice.price = sum;
            listAverages.add(averagePrice);
        }
        // The averages replace any list already on the response object.
        data.average_price = listAverages;
    }

    /**
     * Groups daily candles into weekly ones and builds a 4-week moving average. It returns false,
     * after showing the too-little-history state, when there are fewer than 7 days.
     */
    private boolean resolveWeekData(MarketCandleData data) {

        boolean result;
        if(data.history_price.size() < 7) {

            changeShowedView(7);
            result = false;
        } else {

            List<HistoryPrice> listPrices = new ArrayList<>();
            List<HistoryPrice> listPriceTemp = new ArrayList<>();
            int i = 0;
            // Consecutive runs of 7 entries become one week, and a shorter tail becomes a partial
            // week. Example: 60 days give 8 full weeks plus one 4-day week, 9 weekly candles in
            // all.
            for(i = 0; i < data.history_price.size(); i++) {

                HistoryPrice currentPrice = data.history_price.get(i);

                listPriceTemp.add(currentPrice);
                if(listPriceTemp.size() == 7) {

                    currentPrice = getWeekPriceData(listPriceTemp);
                    listPrices.add(currentPrice);
                    listPriceTemp.clear();
                }
            }

            // The partial week still becomes a candle, so the newest days are never dropped.
            if(!listPriceTemp.isEmpty()) {
                HistoryPrice currentPrice = getWeekPriceData(listPriceTemp);
                listPrices.add(currentPrice);
            }
            listPriceTemp.clear();

            List<MarketAveragePrice> listAveragePrices = new ArrayList<>();
            // With more than 4 weeks, each week from index 4 on is averaged over the 4 weeks
            // before it. Example: 9 weeks give 5 averages, for weeks 4 to 8.
            if (listPrices.size() > 4) {

                int windowSize = 4;
                for (i = windowSize; i < listPrices.size(); i++) {
                    HistoryPrice currentPrice = listPrices.get(i);
                    listPriceTemp.add(currentPrice);

                    double sum = 0;
                    for (int j = i - windowSize; j < i; j++) {
                        HistoryPrice price = listPrices.get(j);
                        sum += price.close;
                    }

                    MarketAveragePrice averagePrice = new MarketAveragePrice();
                    averagePrice.price = sum / (windowSize*1.0d);
                    averagePrice.timestamp = listPrices.get(i).date.getTime();
                    listAveragePrices.add(averagePrice);
                }

                // The response then keeps only the weeks that have an average, e.g. weeks 4 to 8,
                // so candles and averages have equal length and refreshData starts both at x 0.
                data.history_price = listPriceTemp;
                data.average_price = listAveragePrices;
            }

            result = true;
        }

        return result;
    }

    /**
     * Averages are built from the original closes before the loop below rewrites them. Markets
     * that fail checkMarketKlineIsSupported pass through untouched, and the result is true.
     */
    private boolean prepareHistoryPriceData(MarketCandleData data) {
        boolean result = true;

        // Only the weekly branch can report failure. Hourly and daily preparation always yields
        // true.
        if (checkMarketKlineIsSupported()) {

            if(mCurrentIntervalType == MarketKLineRequest.KLINE_INTERVAL_HOUR
                    || mCurrentIntervalType == MarketKLineRequest.KLINE_INTERVAL_DAY) {

                resolveDataWithIntervalType(data, mCurrentIntervalType);
            } else if(mCurrentIntervalType == MarketKLineRequest.KLINE_INTERVAL_WEEK) {

                result = resolveWeekData(data);
            }

            // Each candle's close becomes the next candle's open and the last candle keeps its
            // own. Example: opens 10, 12, 11 with closes 11.5, 10.8, 11.4 become closes 12, 11,
            // 11.4.
            for (int i = 0; i < data.history_price.size(); i++) {
                if(i+1 < data.history_price.size()) {
                    data.history_price.get(i).close = data.history_price.get(i + 1).open;
                }
            }
        }
        return result;
    }

    /**
     * Merges consecutive daily candles into one. The open and start date come from the first day,
     * the close and end date from the last day, high and low are the extremes, and volumes are
     * summed.
     */
    private HistoryPrice getWeekPriceData(List<HistoryPrice> listDayPrices) {

        // The first day seeds every field, so a single-day list returns a copy of that day's
        // values.
        HistoryPrice historyPrice = listDayPrices.get(0);
        double high = historyPrice.high;
        double low = historyPrice.low;
        double open = historyPrice.open;
        double close = historyPrice.close;
        double volume = historyPrice.volume;
        Date startDate = historyPrice.date;
        Date endDate = historyPrice.endDate;

        for (int i = 1; i < listDayPrices.size(); i++) {
            HistoryPrice currentPrice = listDayPrices.get(i);

            if (Double.compare(currentPrice.high, high) > 0)
                high = currentPrice.high;
            if (Double.compare(currentPrice.low, low) < 0)
                low = currentPrice.low;
            // Only the final entry sets close and endDate. endDate takes that day's date field,
            // not its endDate.
            if ((i + 1) == listDayPrices.size()) {
                close = listDayPrices.get(i).close;
                endDate = listDayPrices.get(i).date;
            }
            volume += currentPrice.volume;
        }

        HistoryPrice result = new HistoryPrice();
        result.high = high;
        result.low = low;
        result.open = open;
        result.close = close;
        result.volume = volume;
        result.date = startDate;
        result.endDate = endDate;
        return result;
    }

    /**
     * The five listed markets always count as supported. Any other market is unsupported only when
     * CoinMarketFactory returns an interface for it, so a null from the factory leaves it
     * supported.
     */
    private boolean checkMarketKlineIsSupported() {
        boolean bSupported = true;
        if (!(TextUtils.equals(mstrMarket, "bittrex") ||
                TextUtils.equals(mstrMarket, "bitfinex") ||
                TextUtils.equals(mstrMarket, "hitbtc") ||
                TextUtils.equals(mstrMarket, "poloniex") ||
                TextUtils.equals(mstrMarket, "binance"))) {

            ICoinMarket coinMarket = CoinMarketFactory.getMarketInterface(mstrMarket);
            if (null != coinMarket) {
                bSupported = false;
            }
        }

        return bSupported;
    }

    /**
     * Rebuilds the candle, volume and moving-average sets from the prepared response and swaps
     * them into the chart's existing combined data, then shows the chart state.
     */
    private void refreshData(MarketCandleData marketCandleData) {

        int i = 0;
        List<CandleEntry> yVals = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();
        // Candles and volume bars share the running index as their x value, so candle n and its
        // bar line up, and the x formatter looks up dates by the same index.
        for (final HistoryPrice price : marketCandleData.history_price) {
            int nPosition = i++;
            final CandleEntry candleEntry = new CandleEntry(nPosition,
                    (float)price.high, (float)price.low, (float)price.open, (float)price.close, price);
            yVals.add(candleEntry);

            final BarEntry barEntry = new BarEntry(nPosition, (float)(price.volume));
            entries.add(barEntry);
        }

        final CandleDataSet kSet = new CandleDataSet(yVals, "");

        kSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        kSet.setShadowWidth(0.7f);
        kSet.setDecreasingPaintStyle(Paint.Style.FILL);
        //涨的颜色 跌的颜色

        int nColorIncreasing = PortfolioApplication.getInstance().getChangeColorConfig().getIncreasingColor();
        int nColorDecreasing = PortfolioApplication.getInstance().getChangeColorConfig().getDecreasingColor();
        kSet.setDecreasingColor(nColorDecreasing);
        kSet.setIncreasingColor(nColorIncreasing);
        kSet.setNeutralColor(nColorIncreasing);
        kSet.setIncreasingPaintStyle(Paint.Style.FILL);
        kSet.setShadowColorSameAsCandle(true);
        kSet.setHighlightLineWidth(0.5f);
        kSet.setHighLightColor(Color.WHITE);
        kSet.setDrawValues(false);
        kSet.setForm(Legend.LegendForm.EMPTY);

        BarDataSet set = new BarDataSet(entries, "");
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // The alpha of 25 out of 255 keeps the volume bars faint behind the candles.
        set.setColor(getResources().getColor(R.color.grey), 25);
        set.setDrawValues(false);
        set.setForm(Legend.LegendForm.EMPTY);

        List<Entry> entryMovingAverage = new ArrayList<>();
        if (null != marketCandleData.average_price && !marketCandleData.average_price.isEmpty()) {
            // Averages cover only the newest candles, so they start at the first index whose
            // candle has one. Example: 30 hourly candles and 6 averages place the line at x 24 to
            // 29.
            int startNum = marketCandleData.history_price.size()-marketCandleData.average_price.size();
            for (int k = 0; k < marketCandleData.average_price.size(); k++) {
                entryMovingAverage.add(new Entry(startNum++,
                        (float)marketCandleData.average_price.get(k).price));
            }
        }

        LineDataSet dataSetMovingAverage = new LineDataSet(entryMovingAverage, "");
        dataSetMovingAverage.setDrawValues(false);
        dataSetMovingAverage.setColor(Color.parseColor("#0099ff"));
        dataSetMovingAverage.setDrawCircles(false);
        dataSetMovingAverage.setForm(Legend.LegendForm.EMPTY);

        // The combined data is reused across redraws. Each type keeps a single data set, so the
        // old set at index 0 is removed before the new one is added.
        CombinedData combinedData = mChart.getCombinedData();
        if (null == combinedData) {
            combinedData = new CombinedData();
        }

        CandleData candleData = combinedData.getCandleData();
        if (null == candleData) {
            candleData = new CandleData();
        }

        if (candleData.getDataSetCount() > 0) {
            candleData.removeDataSet(0);
            candleData.notifyDataChanged();
            mChart.notifyDataSetChanged();
        }
        candleData.addDataSet(kSet);
        candleData.notifyDataChanged();
        combinedData.setData(candleData);

        BarData barData = combinedData.getBarData();
        if (null == barData) {
            barData = new BarData();
        }

        if (barData.getDataSetCount() > 0) {
            barData.removeDataSet(0);
            barData.notifyDataChanged();
            mChart.notifyDataSetChanged();
        }
        barData.addDataSet(set);
        barData.notifyDataChanged();
        combinedData.setData(barData);

        LineData lineData = combinedData.getLineData();
        if (null == lineData) {
            lineData = new LineData();
        }

        if (lineData.getDataSetCount() > 0) {
            lineData.removeDataSet(0);
            lineData.notifyDataChanged();
            mChart.notifyDataSetChanged();
        }

        // When no averages exist, the line data is cleared and not re-attached, so no line is
        // drawn.
        if (!entryMovingAverage.isEmpty()) {
            lineData.addDataSet(dataSetMovingAverage);
            lineData.notifyDataChanged();
            combinedData.setData(lineData);
        }

        mChart.setData(combinedData);
        mChart.notifyDataSetChanged();

        // Zoom is reset, at most 48 candles are shown, and the view moves to the newest ones.
        // Example: with 100 candles the window starts near x 52.
        mChart.fitScreen();
        mChart.setVisibleXRangeMaximum(48f);
        mChart.moveViewToX(mChart.getXChartMax() - 48f);

        changeShowedView(3);

        // The marker gets the same prepared list the chart uses, so a highlighted index maps to
        // the matching candle.
        mMarkerView.setHistoryPriceList(marketCandleData.history_price);
        mMarkerView.setCurrencyInfo(mstrBase, mstrQuote, mCurrentIntervalType);
    }

    /**
     * Every update stores successful data, but only the "average" market shows the panel. Other
     * markets just refresh the cache for a later switch.
     */
    private void updateCoinMarketInfo(Resource<CoinMarketInfoViewModel.CoinMarketInfo> resource) {
        if(null != resource && Status.SUCCESS == resource.status && null != resource.data) {
            mCacheCoinMarketInfo = resource.data;
        }

        // Without cached data, a loading resource shows the bare loading frame. Any other case, a
        // null resource included, shows the panel with error text and dashes, and clears the
        // 24-hour volume.
        if(TextUtils.equals("average", mstrMarket)) {

            if(null == mCacheCoinMarketInfo) {

                if(null != resource && Status.LOADING == resource.status) {
                    changeShowedView(5);
                } else {
                    changeShowedView(6);
                    mTickerLayout.setVolume24H(null);

                    mMarketInfoRankTv.setText(R.string.coin_history_coin_market_info_error);
                    mMarketInfoCapTv.setText("-");
                    mMarketInfoCirculateTv.setText("-");
                    mMarketInfoSupplyTv.setText("-");
                }
            } else {
                // Once any success has been cached, later loading or error resources still show
                // the cached figures.
                changeShowedView(6);
                updateCoinMarketInfo(mCacheCoinMarketInfo);
            }
        }
    }

    /**
     * Rank zero or below, and amounts zero or below, show the unknown text instead of a number.
     * Cap is labelled with the chosen currency and the supplies with the base coin.
     */
    private void updateCoinMarketInfo(CoinMarketInfoViewModel.CoinMarketInfo data) {
        String strNotApplicable = getString(R.string.coin_history_coin_market_info_unknown);

        mMarketInfoRankTv.setText(data.rank <= 0 ? strNotApplicable : String.format(Locale.ENGLISH, "#%d", data.rank));

        // This pattern groups thousands and drops fractions, e.g. 1234567.8 becomes "1,234,568".
        DecimalFormat decimalFormat = new DecimalFormat("###,###");

        mMarketInfoCapTv.setText(Double.compare(data.cap, 0.0d) <= 0 ? strNotApplicable
                : String.format(Locale.ENGLISH, "%s %s", mCurrentCurrency, decimalFormat.format(data.cap)));

        mMarketInfoCirculateTv.setText(Double.compare(data.circulateSupply, 0.0d) <= 0 ? strNotApplicable
                : String.format(Locale.ENGLISH, "%s %s", mstrBase, decimalFormat.format(data.circulateSupply)));

        mMarketInfoSupplyTv.setText(Double.compare(data.supply, 0.0d) <= 0 ? strNotApplicable
                : String.format(Locale.ENGLISH, "%s %s", mstrBase, decimalFormat.format(data.supply)));


        // Volume keeps up to four decimals, e.g. 1520.123456 gives "1,520.1235 (BTC)" for base
        // BTC. A value of zero or below passes null to the ticker layout.
        String strVolume24H = Double.compare(data.volume24h, 0.0d) <= 0 ? null
                : String.format(Locale.ENGLISH, "%s (%s)", new DecimalFormat("###,###.####").format(data.volume24h), mstrBase);
        mTickerLayout.setVolume24H(strVolume24H);
    }

    /**
     * View states: 0 no history, 1 loading, 2 error, 3 chart, 4 not supported, 5 loading without
     * header, 6 market info, 7 too little history (header and chart left as they are).
     */
    private void changeShowedView(int viewState) {

        // Each state sets every view it touches, so states may follow one another in any order.
        switch (viewState) {

            case 2:

                mChartHeaderLayout.setVisibility(View.VISIBLE);
                mChart.setVisibility(View.INVISIBLE);
                mChartLoadingFrame.setVisibility(View.INVISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.VISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.INVISIBLE);
                break;

            case 1:

                mChartHeaderLayout.setVisibility(View.VISIBLE);
                mChart.setVisibility(View.INVISIBLE);
                mChartLoadingFrame.setVisibility(View.VISIBLE);
                mChartLoadingTv.setVisibility(View.VISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.INVISIBLE);
                break;

            case 0:

                mChartHeaderLayout.setVisibility(View.INVISIBLE);
                mChart.setVisibility(View.INVISIBLE);
                mChartLoadingFrame.setVisibility(View.INVISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.VISIBLE);
                mNoChartTextView.setText(R.string.coin_history_activity_when_no_history_data);
                break;

            case 3:

                mChartHeaderLayout.setVisibility(View.VISIBLE);
                mChart.setVisibility(View.VISIBLE);
                mChartLoadingFrame.setVisibility(View.INVISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.INVISIBLE);
                break;

            case 7:

                mChartLoadingFrame.setVisibility(View.INVISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.VISIBLE);
                mNoChartTextView.setText(R.string.coin_history_activity_when_no_history_data);
                break;

            case 4:

                mChartHeaderLayout.setVisibility(View.INVISIBLE);
                mChart.setVisibility(View.INVISIBLE);
                mChartLoadingFrame.setVisibility(View.INVISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.VISIBLE);
                mNoChartTextView.setText(R.string.coin_history_activity_when_not_support_history_data);
                break;

            case 6:

                mChartHeaderLayout.setVisibility(View.INVISIBLE);
                mChart.setVisibility(View.INVISIBLE);
                mChartLoadingFrame.setVisibility(View.INVISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.VISIBLE);
                mNoChartTextView.setVisibility(View.INVISIBLE);
                break;

            case 5:

                mChartHeaderLayout.setVisibility(View.INVISIBLE);
                mChart.setVisibility(View.INVISIBLE);
                mChartLoadingFrame.setVisibility(View.VISIBLE);
                mChartLoadingTv.setVisibility(View.INVISIBLE);
                mChartErrorFrame.setVisibility(View.INVISIBLE);
                mCoinMarketInfoLayout.setVisibility(View.INVISIBLE);
                mNoChartTextView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
