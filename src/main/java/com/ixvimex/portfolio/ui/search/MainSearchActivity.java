/*
 * Search screen over market tickers that shows every result unchanged. It handles two row actions.
 * A row tap opens the coin history screen with the ticker's base, quote and market. A star tap
 * toggles the ticker's favorite state through the view model. Each action is also logged with
 * "search_result" as its source.
 */
package com.ixvimex.portfolio.ui.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvimex.portfolio.CoinHistoryActivity;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.infoc.PortfolioInfoCollect;

import java.util.List;

public final class MainSearchActivity extends SearchActivity {

    private MainSearchAdapter mAdapter;

    @Override
    protected RecyclerView.Adapter onCreateAdapter(SearchViewModel model) {
        mAdapter = new MainSearchAdapter();
        mAdapter.setOnItemClickListener(new MainSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MarketCoinTickerAsset ticker = mAdapter.getItem(position);
                // getItem returns null for an out-of-range position, so a tap on a stale position
                // does nothing.
                if (null != ticker) {
                    Intent intent = new Intent(MainSearchActivity.this, CoinHistoryActivity.class);
                    intent.putExtra("base", ticker.base);
                    intent.putExtra("quote", ticker.quote);
                    intent.putExtra("market", ticker.market);
                    intent.putExtra("from", "search");
                    startActivity(intent);
                    PortfolioInfoCollect.logViewItem(MainSearchActivity.this, "search_result", ticker.base, ticker.quote, ticker.market);
                }
            }

            @Override
            public void onItemCollectClicked(View view, int position) {
                MarketCoinTickerAsset ticker = mAdapter.getItem(position);
                if (null != ticker) {
                    // A null favoriteId means the ticker is not yet a favorite, so this tap adds
                    // it; otherwise the tap removes it. The matching collect or uncollect event is
                    // logged after the model call.
                    if (ticker.favoriteId == null) {
                        model.addToFavorite(ticker);
                        PortfolioInfoCollect.logCollectItem(MainSearchActivity.this, "search_result", ticker.base, ticker.quote, ticker.market);
                    }
                    else {
                        model.removeFromFavorite(ticker);
                        PortfolioInfoCollect.logUncollectItem(MainSearchActivity.this, "search_result", ticker.base, ticker.quote, ticker.market);
                    }
                }
            }
        });
        return mAdapter;
    }

    @Override
    protected void onUpdate(String key, List<MarketCoinTickerAsset> list) {
        // Replaces every row with the given tickers; a null or empty list empties the screen.
        mAdapter.notifyTickerUpdate(list);
    }
}
