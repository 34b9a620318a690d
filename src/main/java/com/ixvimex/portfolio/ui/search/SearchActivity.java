/*
 * Abstract search screen that turns typed text into a sorted list of market tickers.
 * onCreateOptionsMenu wires the SearchView so each text change is pushed into SearchViewModel, and
 * the model's result LiveData, observed in onCreate, switches between loading indicator, error
 * text, empty text and list. On success, update sorts the tickers with InnerComparator and hands
 * them, with the keyword, to the subclass through onUpdate, while onCreateAdapter lets the
 * subclass supply an adapter for the same model. Both ViewModelProviders lookups use this
 * activity, so they return one shared model instance.
 */
package com.ixvimex.portfolio.ui.search;

import android.app.SearchManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.infoc.PortfolioInfoCollect;
import com.portfolio.cryptopia_tracker.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class SearchActivity extends AppCompatActivity {

    @BindView(R.id.lv_tickers_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTv;

    @BindView(R.id.loading_view)
    AVLoadingIndicatorView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Both start hidden because switchMap emits nothing until the first search text is set, so
        // a fresh screen shows neither a message nor a spinner.
        mEmptyTv.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);

        SearchViewModel searchViewModel = ViewModelProviders.of(this)
                .get(SearchViewModel.class);
        // Observer is bound to this activity's lifecycle; LOADING and ERROR only toggle views, and
        // every other status goes to update.
        searchViewModel.getSearchResult().observe(this, resource -> {
            if (resource.status == Status.LOADING) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                mEmptyTv.setVisibility(View.INVISIBLE);

                mLoadingView.setVisibility(View.VISIBLE);
            } else if (resource.status == Status.ERROR) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                mEmptyTv.setVisibility(View.VISIBLE);

                mLoadingView.setVisibility(View.INVISIBLE);
                mEmptyTv.setText(R.string.failed_to_connect_server);
            } else {
                // The keyword comes from the model's current search text rather than from the
                // resource, so sorting and empty handling use the latest typed text.
                String keyword = searchViewModel.getSearchData().getValue();
                List<MarketCoinTickerAsset> data = resource.data;
                update(keyword, data);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Registered after the observer; the subclass receives the model so its adapter works with
        // the same instance the activity observes.
        mRecyclerView.setAdapter(onCreateAdapter(searchViewModel));
    }

    /**
     * Hides the spinner, then picks views: an empty or null list shows the "no results" text only
     * when a keyword exists, so clearing the box gives a blank screen instead. onUpdate runs in
     * every case, possibly with a null list.
     */
    private void update(String keyword, List<MarketCoinTickerAsset> tickers) {
        mLoadingView.setVisibility(View.INVISIBLE);
        if (tickers == null || tickers.isEmpty()) {
            mRecyclerView.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(keyword)) {
                mEmptyTv.setVisibility(View.INVISIBLE);
            } else {
                mEmptyTv.setVisibility(View.VISIBLE);
                mEmptyTv.setText(R.string.search_coin_market_empty);
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTv.setVisibility(View.INVISIBLE);
            //数据排序
            Collections.sort(tickers, new InnerComparator(keyword));
        }

        onUpdate(keyword, tickers);
    }

    /**
     * Called after visibility is set, with the sorted list or a null/empty one.
     */
    protected abstract void onUpdate(String keyword, List<MarketCoinTickerAsset> tickers);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Lifts the default width cap so the expanded field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        //添加搜索功能
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Search configuration is looked up for this activity's own component.
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        // Closing the search field ends the screen; returning false keeps SearchView's default
        // close handling.
        searchView.setOnCloseListener(() -> {
            finish();
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                PortfolioInfoCollect.logSearchEvent(SearchActivity.this, s);
                // Returning false leaves submit handling to SearchView after the query is logged.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Fetches the model again instead of capturing it; it is the same instance created
                // in onCreate.
                SearchViewModel searchViewModel = ViewModelProviders.of(
                        SearchActivity.this).get(SearchViewModel.class);
                searchViewModel.changeSearchData(s);
                return true;
            }
        });

        // Expands and focuses the field so the user can type as soon as the menu appears.
        item.expandActionView();
        //搜索框默认展开
        searchView.setIconified(false);
        searchView.requestFocus();

        return true;
    }


    /**
     * Called once from onCreate, after the result observer is registered.
     */
    protected abstract RecyclerView.Adapter onCreateAdapter(final SearchViewModel model);


    /**
     * Orders tickers by keyword relevance: exact base match first, then exact full name match,
     * then exact market match, then alphabetically by market, base and quote. All strings are
     * lower-cased with the English locale, and null or empty fields count as "".
     */
    private static final class InnerComparator implements Comparator<MarketCoinTickerAsset> {
        private String mKeyword;

        public InnerComparator(String keyword) {
            mKeyword = keyword;
        }

        @Override
        public int compare(MarketCoinTickerAsset o1, MarketCoinTickerAsset o2) {
            // Recomputed on every comparison, so the keyword is compared case-insensitively; an
            // empty keyword only matches empty fields.
            final String keyword = TextUtils.isEmpty(mKeyword) ? "" : mKeyword.toLowerCase(Locale.ENGLISH);
            final String base1 = TextUtils.isEmpty(o1.base) ? "":o1.base.toLowerCase(Locale.ENGLISH);
            final String base2 = TextUtils.isEmpty(o2.base) ? "":o2.base.toLowerCase(Locale.ENGLISH);

            // Each side scores 0 on an exact match and 1 otherwise, so -1 puts o1 first. For
            // keyword "BTC", base "btc" on market "x" beats base "eth" on market "a" here, before
            // market order is checked.
            int result = (TextUtils.equals(keyword, base1) ? 0 : 1) -
                    (TextUtils.equals(keyword, base2) ? 0 : 1);
            if (result != 0) {
                return result;
            }

            final String fullname1 = TextUtils.isEmpty(o1.full_name) ? "":o1.full_name.toLowerCase(Locale.ENGLISH);
            final String fullname2 = TextUtils.isEmpty(o2.full_name) ? "":o2.full_name.toLowerCase(Locale.ENGLISH);
            result = (TextUtils.equals(keyword, fullname1) ? 0 : 1) -
                    (TextUtils.equals(keyword, fullname2) ? 0 : 1);
            if (result != 0) {
                return result;
            }

            final String market1 = TextUtils.isEmpty(o1.market) ? "":o1.market.toLowerCase(Locale.ENGLISH);
            final String market2 = TextUtils.isEmpty(o2.market) ? "":o2.market.toLowerCase(Locale.ENGLISH);
            result = (TextUtils.equals(keyword, market1) ? 0 : 1) -
                    (TextUtils.equals(keyword, market2) ? 0 : 1);
            if (result != 0) {
                return result;
            }


            // Only reached when neither or both match on all three fields; ties fall to plain
            // alphabetical order of market, then base, then quote.
            result = market1.compareTo(market2);
            if (result != 0) {
                return result;
            }

            result = base1.compareTo(base2);
            if (result != 0) {
                return result;
            }

            final String quote1 = TextUtils.isEmpty(o1.quote) ? "":o1.quote.toLowerCase(Locale.ENGLISH);
            final String quote2 = TextUtils.isEmpty(o2.quote) ? "":o2.quote.toLowerCase(Locale.ENGLISH);
            return quote1.compareTo(quote2);
        }
    }
}
