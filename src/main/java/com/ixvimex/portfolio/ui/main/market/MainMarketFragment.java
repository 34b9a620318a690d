/*
 * Shows the user's favorite coin tickers as a scrolling list, with a pinned title row,
 * pull-to-refresh, and cover views for the loading and error states. Ticker lists come from an
 * activity-scoped view model. The observer records each status and passes usable data to
 * processData, which hides the covers and hands the list to the adapter. The adapter holds the
 * sort and display state for the title row. Title clicks change that state in the adapter and then
 * call updateTitle to copy its display strings into the three text views. A scroll listener shows
 * or hides the title row and turns the swipe gesture on or off.
 */
package com.ixvimex.portfolio.ui.main.market;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.CoinHistoryActivity;
import com.ixvimex.portfolio.database.room.CoinBalanceAsset;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.infoc.PortfolioInfoCollect;
import com.ixvimex.portfolio.ui.main.favorite.FavoriteCoinEditActivity;
import com.ixvimex.portfolio.utils.LogController;
import com.ixvimex.portfolio.viewmodel.HomePageTickerViewModel;
import com.portfolio.cryptopia_tracker.R;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public final class MainMarketFragment extends Fragment {

    @BindView(R.id.errorLayout)
    View mErrorLayout;
    @BindView(R.id.coverLayout)
    View mCoverLayout;

    @BindView(R.id.titleLayout)
    View mTitleLayout;
    @BindView(R.id.tvCoin)
    TextView mTitleCoinTv;
    @BindView(R.id.tvPrice)
    TextView mTitlePriceTv;
    @BindView(R.id.tvChange)
    TextView mTitleChangeTv;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.loadingView)
    AVLoadingIndicatorView mLoadingView;

    private HomePageTickerViewModel mHomePageTickerViewModel;

    /**
     * Holds the status of the latest ticker-list emission, set before the switch in the observer.
     * It stays null until the first emission, and while it is null a pull-to-refresh does nothing.
     */
    private Status mCurrentStatus;
    /**
     * These four asset fields are read only by the header-row click handler, which uses them to
     * decide whether both asset sources are empty.
     */
    private CoinBalanceAsset mAssetToday;
    private CoinBalanceAsset mManualAssetToday;
    private List<CoinBalanceAsset> mAssetHistory;
    private List<CoinBalanceAsset> mManualAssetHistory;
    private MainMarketAdapter mAdapter;

    private Disposable mDisposableMarketDataRefresh;
    private boolean mMainPagePopInvalidDlg = false;
    private OnFragmentInteractionListener mOnFragmentInteractionListener;
    /**
     * Unregistered in onDestroy when it is non-null.
     */
    private BroadcastReceiver mReceiver = null;


    /**
     * Lets the host activity react when the "add more coin" row is tapped.
     */
    public interface OnFragmentInteractionListener {
        void onAddMoreCoinClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_main_market, container, false);
        ButterKnife.bind(this, fragmentView);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // A pull is ignored before the first status arrives, and also while the status is LOADING,
        // so a second request is not started during one already running. The observer stops the
        // spinner on ERROR or SUCCESS.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (null == mCurrentStatus) {
                return;
            }

            if (null == mHomePageTickerViewModel) {
                return;
            }

            if (Status.LOADING != mCurrentStatus) {
                mHomePageTickerViewModel.refreshNow();
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Position 0 is the header row. Once the first visible position is 1 or more, the
                // header has scrolled away and the pinned title row takes its place. For example,
                // when scrolled to position 3 the title shows, and back at 0 it hides.
                int tmpFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (tmpFirstVisiblePosition >= 1) {
                    // refresh the title content before it becomes visible again
                    if (View.GONE == mTitleLayout.getVisibility()) {
                        updateTitle();
                    }

                    mTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    mTitleLayout.setVisibility(View.GONE);
                }

                // Swipe stays enabled only while position 0 is fully visible, so pulling down in
                // mid-list scrolls instead of refreshing. This is skipped during a refresh so that
                // a running refresh is not disabled.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    int tmpFirstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (tmpFirstCompletelyVisiblePosition != 0) {
                        mSwipeRefreshLayout.setEnabled(false);
                    } else {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });

        mAdapter = new MainMarketAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((View view, int position) -> {
            MainMarketData itemData = mAdapter.getItem(position);

            // 3: ticker item, 1: header, 4: "add more coin" item
            int itemStyle = itemData.getStyle();
            if (3 == itemStyle) {
                MainMarketItem itemTicker = (MainMarketItem) itemData;
                MarketCoinTickerAsset ticker = itemTicker.getTicker();
                Intent assetIntent = new Intent(getActivity(), CoinHistoryActivity.class);
                assetIntent.putExtra("base", ticker.base);
                assetIntent.putExtra("quote", ticker.quote);
                assetIntent.putExtra("market", ticker.market);
                startActivity(assetIntent);

                // collect click data
                PortfolioInfoCollect.logViewItem(getActivity(), "main", ticker.base, ticker.quote, ticker.market);
            } else if (1 == itemStyle) {
                // Counts as empty when today and history are both null, or when today's total is 0
                // or less and history is present but empty. Example: total 0.0 with history [] is
                // empty, total 5.0 is not, and today null with history [] matches neither clause,
                // so it is not empty. Double.compare treats NaN as greater than 0.0, so a NaN
                // total counts as non-empty.
                boolean akEmpty = (null == mAssetToday && null == mAssetHistory) ||
                        (null != mAssetToday && Double.compare(mAssetToday.total, 0.0) <= 0 &&
                                null != mAssetHistory && mAssetHistory.isEmpty());
                boolean manualEmpty = (null == mManualAssetToday && null == mManualAssetHistory) ||
                        (null != mManualAssetToday && Double.compare(mManualAssetToday.total, 0.0) <= 0 &&
                                null != mManualAssetHistory && mManualAssetHistory.isEmpty());
                if (akEmpty && manualEmpty) {
                    promoteIxvimex();
                } else {
                    MainMarketHeader headerData = (MainMarketHeader) itemData;
                    headerData.getStatus();
                }
            } else if (4 == itemStyle) {
                if (null != mOnFragmentInteractionListener) {
                    mOnFragmentInteractionListener.onAddMoreCoinClicked();
                }
            }
        });
        mAdapter.setHeaderStatus(0);

        // Start state: the cover and spinner stay up until the first non-empty data arrives or an
        // error is shown.
        mTitleLayout.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        showLoadingView();

        // Scoped to the activity, so the same view model instance is shared by any fragment of
        // that activity that requests it.
        mHomePageTickerViewModel = ViewModelProviders.of(getActivity()).get(HomePageTickerViewModel.class);
        mHomePageTickerViewModel.changeCurrency();
        mHomePageTickerViewModel.getCurrencyData().observe(this, currency -> {
            mAdapter.setTitleCurrency(currency);
        });
        mHomePageTickerViewModel.getMarketTickerListFavoriteData().observe(this, listResource -> {
            mCurrentStatus = listResource.status;
            switch (listResource.status) {
                case ERROR:
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    // An ERROR that still carries cached rows keeps those rows on screen. The
                    // cover and error views appear only when there is nothing to show.
                    if (null == listResource.data || listResource.data.isEmpty()) {
                        mCoverLayout.setVisibility(View.VISIBLE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        hideLoadingView();
                    }
                    break;
                case LOADING:
                    // A LOADING emission that carries cached rows displays them at once. With no
                    // rows, the spinner stays up.
                    if (null == listResource.data || listResource.data.isEmpty()) {
                        break;
                    }

                    processData(listResource.data);
                    break;
                case SUCCESS:
                    // The toast appears only when the spinner is running, that is, only after a
                    // user pull.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), R.string.main_refresh_success, Toast.LENGTH_SHORT).show();
                    }

                    processData(listResource.data);
                    break;
                default:
                    break;
            }
        });

        return fragmentView;
    }

    /**
     * Both the positive button and a tap on the custom content open the store listing. The custom
     * view is not a dialog button, so it has to dismiss the dialog itself.
     */
    private void promoteIxvimex() {
        PortfolioInfoCollect.logPromotionShow();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.promotion_dialog_positive_button, (DialogInterface dialog, int which) -> {
            startupGooglePlayBitunverse();
        });
        builder.setNegativeButton(R.string.promotion_dialog_negative_button, (DialogInterface dialog, int which) -> {
        });

        // The dialog is created before the custom view so that the view's click lambda can capture
        // it and dismiss it.
        AlertDialog ad = builder.create();

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_promote_ixvimex, null);
        customView.setOnClickListener((View view) -> {
            startupGooglePlayBitunverse();
            ad.dismiss();
        });
        ad.setView(customView);

        ad.show();
    }

    private void startupGooglePlayBitunverse() {
        // collect click data
        PortfolioInfoCollect.logPromotionClick();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the store open as its own task instead of inside this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String url = "market://details?id=com.ixvimex.portfolio&referrer=utm_source%3D";
        url += "cryptopia_tracker";

        // The first try sends the market: URI to an explicitly named store activity. If that
        // component is absent, startActivity throws, and the catch block retries with the web URL
        // for any handler that accepts it.
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            url = "https://play.google.com/store/apps/details?id=com.ixvimex.portfolio&referrer=utm_source%3D";
            url += "cryptopia_tracker";
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh helpers run on resume and stop. onHiddenChanged runs them too, because a
        // fragment hidden or shown in place gets no resume or stop callback.
        startIntervalMarketDataRefresh();
    }

    @Override
    public void onStop() {
        stopIntervalMarketDataRefresh();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped in try/catch so that an exception here is only printed and
        // cannot stop super.onDestroy from running.
        try {
            if (null != mReceiver) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mReceiver = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 291: request code of the favorite coin editor
        if (291 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The list is re-sorted by the custom order from the editor. The title is
                // refreshed only when sortByCustomize reports that something changed.
                boolean sorted = mAdapter.sortByCustomize();
                if (sorted) {
                    updateTitle();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            stopIntervalMarketDataRefresh();
        } else {
            startIntervalMarketDataRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mOnFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a tap on "add more coin" after detaching does nothing, because of the
        // null check in the click handler.
        mOnFragmentInteractionListener = null;
        super.onDetach();
    }

    /**
     * Having a click listener makes the pinned row clickable, so taps on it are consumed instead
     * of reaching the views beneath it.
     */
    @OnClick(R.id.titleLayout)
    public void onTitleLayoutClicked() {
        // empty on click listener
    }

    @OnClick(R.id.ivMore)
    public void onTitleMoreClicked() {
        mAdapter.onTitleMoreClicked(mTitleLayout);
    }

    /**
     * Each title tap updates the adapter's state first, and updateTitle then reads the new display
     * text back from the adapter.
     */
    @OnClick(R.id.tvCoin)
    public void onTitleCoinClicked() {
        mAdapter.onTitleCoinClicked();
        updateTitle();
    }

    @OnClick(R.id.tvPrice)
    public void onTitlePriceClicked() {
        mAdapter.onTitlePriceClicked();
        updateTitle();
    }

    @OnClick(R.id.tvChange)
    public void onTitleChangeClicked() {
        mAdapter.onTitleChangeClicked();
        updateTitle();
    }

    /**
     * The editor is started through the activity with request code 291, the same code
     * onActivityResult checks for.
     */
    protected void showFavoriteCoinEditAct() {
        Activity activity = getActivity();

        Intent intent = new Intent(activity, FavoriteCoinEditActivity.class);
        activity.startActivityForResult(intent, 291);
    }

    private void startIntervalMarketDataRefresh() {
        LogController.d("startIntervalMarketDataRefresh()");
    }

    private void stopIntervalMarketDataRefresh() {
        LogController.d("stopIntervalMarketDataRefresh()");

        // Checking for null and then clearing makes repeated stops harmless, for example onStop
        // followed by onHiddenChanged(true).
        if (null != mDisposableMarketDataRefresh) {
            mDisposableMarketDataRefresh.dispose();
            mDisposableMarketDataRefresh = null;
        }
    }

    /**
     * All three title texts come from the adapter's current state. Context is passed so the
     * adapter can use resources to build them.
     */
    protected void updateTitle() {
        Context context = getContext();
        mTitleCoinTv.setText(mAdapter.getTitleCoinDisplay(context));
        mTitlePriceTv.setText(mAdapter.getTitlePriceDisplay(context));
        mTitleChangeTv.setText(mAdapter.getTitleChangeDisplay(context));
    }

    private void processData(List<MarketCoinTickerAsset> tickerList) {
        // Any usable data replaces the cover, error and loading views with the list.
        mCoverLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        hideLoadingView();
        mAdapter.notifyDataSetChanged(tickerList);
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.show();
    }

    private void hideLoadingView() {
        // Guarded so that a later hide does nothing once the indicator is already gone.
        if (View.GONE != mLoadingView.getVisibility()) {
            mLoadingView.hide();
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
