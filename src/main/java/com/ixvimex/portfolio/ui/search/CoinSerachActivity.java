/*
 * Search screen for picking a coin. Ticker results are collapsed to one row per base symbol.
 * Tapping a row returns its symbol and description to the caller as the activity result and closes
 * the screen.
 */
package com.ixvimex.portfolio.ui.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CoinSerachActivity extends SearchActivity {

    private CoinSearchAdapter mAdapter;

    @Override
    protected RecyclerView.Adapter onCreateAdapter(SearchViewModel model) {
        mAdapter = new CoinSearchAdapter();
        mAdapter.setOnItemClickListener((v, position) -> {
            CoinSearchVH.Coin coin = mAdapter.getItem(position);
            setResult(coin.getSymbol(), coin.getDesc());
        });
        return mAdapter;
    }

    @Override
    protected void onUpdate(String key, List<MarketCoinTickerAsset> list) {
        // Stays null for a null or empty list, which clears the adapter.
        List<CoinSearchVH.Coin> coins = null;
        if (null != list && !list.isEmpty()) {
            coins = new ArrayList<>();
            // Only the first ticker seen for each base is kept, so that ticker's full name is the
            // one shown. The output keeps the input order.
            Set<String> set = new HashSet<>();
            for (MarketCoinTickerAsset ticker : list) {
                String base = ticker.base;
                if (!set.contains(base)) {
                    set.add(base);
                    CoinSearchVH.Coin coin = new CoinSearchVH.Coin(base, ticker.full_name);
                    coins.add(coin);
                }
            }
        }
        mAdapter.notifyDataSetChanged(coins);
    }

    /**
     * An empty symbol is ignored and the screen stays open. Otherwise the launching intent is
     * reused as the result, so its existing extras travel back with the two added ones.
     */
    private void setResult(String symbol, String name) {
        if (!TextUtils.isEmpty(symbol)) {
            Intent data = getIntent();
            if (null == data) {
                data = new Intent();
            }
            data.putExtra("extra_symbol", symbol);
            data.putExtra("extra_name", name);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
