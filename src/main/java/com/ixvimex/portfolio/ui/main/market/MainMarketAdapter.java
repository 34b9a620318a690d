/*
 * Feeds a RecyclerView of market tickers laid out as a header, a sort title row, zero or more coin
 * rows and a tail row, told apart by style codes 1 to 4. The constructor puts header, title and
 * tail in place; notifyDataSetChanged(List) swaps in fresh coin rows at index 2, sorted by the
 * comparator from the ExchangeCoinSortManager singleton, and marks rows whose change text differs
 * from the previous set so binding plays a shining animation. Title taps change the shared sort
 * method and re-sort the coin rows in place, and the title texts show the current method with an
 * arrow.
 */
package com.ixvimex.portfolio.ui.main.market;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.ixvimex.portfolio.CoinIconManager;
import com.ixvimex.portfolio.alert.AlertHelper;
import com.ixvimex.portfolio.database.room.CoinBalanceAsset;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.ui.main.sort.CoinSortPopupMenu;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinComparator;
import com.ixvimex.portfolio.ui.main.sort.ExchangeCoinSortManager;
import com.ixvimex.portfolio.utils.Common;
import com.ixvimex.portfolio.widget.ChangePercentageView;
import com.portfolio.cryptopia_tracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MainMarketAdapter extends RecyclerView.Adapter<MainMarketViewHolder.ViewHolder> {
    private String mTitleCurrency;
    /**
     * Header stays at index 0 and title at index 1, because the only removals drop style 3 rows;
     * coin rows sit between the title and the tail.
     */
    private List<MainMarketData> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Keys from AlertHelper.genKey(market, base, quote) for rows whose change text changed on the
     * last update; a key leaves when its animation ends, and all leave when a null or empty list
     * arrives.
     */
    private Set<String> mSetShining = new HashSet<>();
    /**
     * Used by the title popup to refresh the host's title and open the favorite edit screen.
     */
    private MainMarketFragment mHostFragment;

    public MainMarketAdapter(MainMarketFragment hostFragment) {
        mHostFragment = hostFragment;
        // styles: 1 header, 2 title, 3 item, 4 tail
        mList.add(new MainMarketHeader());
        // Title and tail are plain MainMarketData carrying only their style.
        mList.add(new MainMarketData(2));
        mList.add(new MainMarketData(4));
    }

    @Override
    public MainMarketViewHolder.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        MainMarketViewHolder.ViewHolder holder = null;
        switch(viewType) {
            case 1:
                holder = new MainMarketViewHolder.HeaderHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_main_market_header, parent, false));
                break;
            case 2:
                holder = new MainMarketViewHolder.TitleHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_main_market_title, parent, false));
                break;
            case 3:
                holder = new MainMarketViewHolder.ItemHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_main_market_item, parent, false));
                break;
            case 4:
                holder = new MainMarketViewHolder.TailHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_main_market_tail, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MainMarketViewHolder.ViewHolder holder, int position) {
        final MainMarketData data = mList.get(position);
        // The casts hold because style 1 is only ever added as a MainMarketHeader and style 3 only
        // as a MainMarketItem.
        switch(data.getStyle()) {
            case 1:
                onBindViewHolder((MainMarketViewHolder.HeaderHolder) holder, (MainMarketHeader) data, position);
                break;
            case 2:
                onBindViewHolder((MainMarketViewHolder.TitleHolder) holder, data, position);
                break;
            case 3:
                onBindViewHolder((MainMarketViewHolder.ItemHolder) holder, (MainMarketItem) data, position);
                break;
            case 4:
                onBindViewHolder((MainMarketViewHolder.TailHolder) holder, data, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row style, so onCreateViewHolder receives 1 to 4.
        return mList.get(position).getStyle();
    }

    public MainMarketData getItem(int position) {
        return mList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setHeaderStatus(int status) {
        // Index 0 is the header for the adapter's whole life, so this cast holds.
        final MainMarketHeader header = (MainMarketHeader) mList.get(0);
        // Rebinds only when the status actually changes, avoiding needless full refreshes.
        if( header.getStatus() != status ) {
            header.setStatus(status);
            notifyDataSetChanged();
        }
    }

    public void setTitleCurrency(String currency) {
        // TextUtils.equals treats two nulls as equal, so setting null again does nothing.
        if( !TextUtils.equals(mTitleCurrency,currency) ) {
            mTitleCurrency = currency;
            notifyDataSetChanged();
        }
    }

    /**
     * Every existing coin row is pulled out first and kept for comparison, then new rows built
     * from the tickers are sorted and inserted. Example: a key whose change text was one value
     * before and a different one now goes into mSetShining; keys that appear only in the old or
     * only in the new list are left out.
     */
    public void notifyDataSetChanged(List<MarketCoinTickerAsset> list) {
        final List<MainMarketItem> listLastItem = new ArrayList<>();

        // remove old items first
        Iterator<MainMarketData> it = mList.iterator();
        while(it.hasNext()){
            MainMarketData data = it.next();
            if( 3 == data.getStyle() ) {
                listLastItem.add((MainMarketItem) data);
                it.remove();
            }
        }

        // A null or empty list leaves only header, title and tail, and drops all pending shining
        // keys.
        if( list != null && !list.isEmpty() ) {
            // to item and add to list
            final List<MainMarketItem> listItem = new ArrayList<>();
            for( MarketCoinTickerAsset ticker : list ) {
                final MainMarketItem item = new MainMarketItem(ticker);
                listItem.add(item);
            }

            sort(listItem);
            // Index 2 puts the coin rows right after header and title and before the tail.
            mList.addAll(2,listItem);

            // update shining info
            final Map<String,String> mapLastPercent = listPrice2PercentMap(listLastItem);
            final Map<String,String> mapPercent = listPrice2PercentMap(listItem);
            Iterator<Map.Entry<String,String>> itMp = mapLastPercent.entrySet().iterator();
            while(itMp.hasNext()){
                final Map.Entry<String,String> entry = itMp.next();
                final String key = entry.getKey();
                final String percent = mapPercent.get(key);
                if( percent != null ) {
                    final String lastPercent = entry.getValue();
                    if( !TextUtils.equals(percent,lastPercent)) {
                        mSetShining.add(key);
                    }
                }
            }
        } else {
            mSetShining.clear();
        }

        notifyDataSetChanged();
    }

    public void onTitleMoreClicked(View view) {
        final Context context = view.getContext();
        final Resources res = context.getResources();
        final CoinSortPopupMenu popupMenu = new CoinSortPopupMenu();
        // A choice equal to the current method does nothing; otherwise the rows re-sort and the
        // host title is refreshed.
        popupMenu.setOnSingleChoiceChange(method -> {
            if( ExchangeCoinSortManager.getIns().getMainSortMethod() != method ) {
                ExchangeCoinSortManager.getIns().setMainSortMethod(method);
                onSortMethodChanged();
                mHostFragment.updateTitle();
            }
        });
        popupMenu.setOnItemClickListener(v -> mHostFragment.showFavoriteCoinEditAct());

        final int xoff = res.getDimensionPixelSize(R.dimen.coin_sort_popup_menu_xoff);
        // The y offset is negated so the menu shifts up by the dimension's size.
        final int yoff = 0 - res.getDimensionPixelSize(R.dimen.coin_sort_popup_menu_yoff);
        popupMenu.createMain(view.getContext()).showAsDropDown(view, xoff, yoff);
    }

    public void onTitleCoinClicked() {
        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        // Toggles between NAME_REVERSED and NAME. From any other method the first click gives
        // NAME_REVERSED. Price and change follow the same pattern.
        if( ExchangeCoinSortManager.MainSortMethod.NAME_REVERSED == coinSortManager.getMainSortMethod() ) {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.NAME);
        } else {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.NAME_REVERSED);
        }

        onSortMethodChanged();
    }

    public void onTitlePriceClicked() {
        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        if( ExchangeCoinSortManager.MainSortMethod.PRICE_REVERSED == coinSortManager.getMainSortMethod() ) {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.PRICE);
        } else {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.PRICE_REVERSED);
        }

        onSortMethodChanged();
    }

    public void onTitleChangeClicked() {
        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        if( ExchangeCoinSortManager.MainSortMethod.CHANGE_REVERSED == coinSortManager.getMainSortMethod() ) {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.CHANGE);
        } else {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.CHANGE_REVERSED);
        }

        onSortMethodChanged();
    }

    /**
     * Returns true only when the method was not already NONE and has been switched to it.
     */
    public boolean sortByCustomize() {
        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        if( ExchangeCoinSortManager.MainSortMethod.NONE != coinSortManager.getMainSortMethod() ) {
            coinSortManager.setMainSortMethod(ExchangeCoinSortManager.MainSortMethod.NONE);
            onSortMethodChanged();
            return true;
        }

        return false;
    }

    public String getTitleCoinDisplay(Context context) {
        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        final int sortMethod = coinSortManager.getMainSortMethod();

        String display = context.getString(R.string.recycler_view_header_coin);
        // NAME appends a down arrow and NAME_REVERSED an up arrow. Any other method leaves the label bare.
        if( ExchangeCoinSortManager.MainSortMethod.NAME == sortMethod ) {
            display = display.concat("↓");
        } else if( ExchangeCoinSortManager.MainSortMethod.NAME_REVERSED == sortMethod ) {
            display = display.concat("↑");
        }
        return display;
    }

    public String getTitlePriceDisplay(Context context) {
        String currency;
        // A null or empty currency falls back to "USD". Example: currency "EUR" with PRICE
        // gives the price label followed by "(EUR)↓".
        if( TextUtils.isEmpty(mTitleCurrency )) {
            currency = "USD";
        } else {
            currency = mTitleCurrency;
        }

        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        final int sortMethod = coinSortManager.getMainSortMethod();

        String display = context.getString(R.string.recycler_view_header_price);
        if( ExchangeCoinSortManager.MainSortMethod.PRICE == sortMethod ) {
            display = String.format(Locale.ENGLISH,"%s(%s)%s"
                    ,display
                    ,currency
                    ,"↓");
        } else if( ExchangeCoinSortManager.MainSortMethod.PRICE_REVERSED == sortMethod ) {
            display = String.format(Locale.ENGLISH,"%s(%s)%s"
                    ,display
                    ,currency
                    ,"↑");
        } else {
            // With no price sort the currency still shows, just without an arrow.
            display = String.format(Locale.ENGLISH,"%s(%s)"
                    ,display
                    ,currency);

        }
        return display;
    }

    public String getTitleChangeDisplay(Context context) {
        final ExchangeCoinSortManager coinSortManager = ExchangeCoinSortManager.getIns();
        final int sortMethod = coinSortManager.getMainSortMethod();

        String display = context.getString(R.string.recycler_view_header_change);
        if( ExchangeCoinSortManager.MainSortMethod.CHANGE == sortMethod ) {
            display = display.concat("↓");
        } else if( ExchangeCoinSortManager.MainSortMethod.CHANGE_REVERSED == sortMethod ) {
            display = display.concat("↑");
        }
        return display;
    }

    private void onBindViewHolder(final MainMarketViewHolder.HeaderHolder holder, final MainMarketHeader header, final int position) {
        // The lambda captures position at bind time; every list change here calls
        // notifyDataSetChanged, so rows are rebound with current positions.
        holder.itemView.setOnClickListener(v -> {
            if( mOnItemClickListener != null ) {
                mOnItemClickListener.onClicked(v, position);
            }
        });

        // Status 0 shows tvImportKey, 1 shows the balance header filled from the four assets, 2
        // shows only the loading view; any other value leaves the views as they were.
        final int status = header.getStatus();
        if( status == 0 ) {
            holder.tvImportKey.setVisibility(View.VISIBLE);
            // hide is called only while the loading view is visible, so repeated binds make no
            // redundant calls.
            if( View.VISIBLE == holder.viewLoading.getVisibility() ) {
                holder.viewLoading.hide();
                holder.viewLoading.setVisibility(View.GONE);
            }
            holder.balanceHeader.itemView.setVisibility(View.GONE);
        } else if( 1 == status ) {
            holder.tvImportKey.setVisibility(View.GONE);
            if( View.VISIBLE == holder.viewLoading.getVisibility() ) {
                holder.viewLoading.hide();
                holder.viewLoading.setVisibility(View.GONE);
            }
            holder.balanceHeader.itemView.setVisibility(View.VISIBLE);

            final CoinBalanceAsset assetToday = header.getAssetNow();
            final CoinBalanceAsset assetYesterday = header.getAssetEnd();
            final CoinBalanceAsset assetMonth = header.getAssetBeg();
            final CoinBalanceAsset assetWallet = header.getAssetWallet();

            // Currency is set before update, so the balances are drawn with the current title
            // currency, which may be null.
            holder.balanceHeader.setCurrency(mTitleCurrency);
            holder.balanceHeader.update(assetToday
                    ,assetYesterday
                    ,assetMonth
                    ,assetWallet
                    ,header.isHide());
        } else if( 2 == status ) {
            holder.tvImportKey.setVisibility(View.GONE);
            // smoothToShow runs only on a real change to visible, so rebinding while loading does
            // not call it again.
            if( View.VISIBLE != holder.viewLoading.getVisibility() ) {
                holder.viewLoading.setVisibility(View.VISIBLE);
                holder.viewLoading.smoothToShow();
            }
            holder.balanceHeader.itemView.setVisibility(View.GONE);
        }
    }

    private void onBindViewHolder(final MainMarketViewHolder.TitleHolder holder, final MainMarketData title, final int position) {
        // The popup anchors on the whole title row, not on the button.
        holder.ivMore.setOnClickListener(v -> onTitleMoreClicked(holder.itemView));
        holder.tvCoin.setOnClickListener(v -> onTitleCoinClicked());
        holder.tvPrice.setOnClickListener(v -> onTitlePriceClicked());
        holder.tvChange.setOnClickListener(v -> onTitleChangeClicked());

        final Context context = holder.itemView.getContext();
        holder.tvCoin.setText(getTitleCoinDisplay(context));
        holder.tvPrice.setText(getTitlePriceDisplay(context));
        holder.tvChange.setText(getTitleChangeDisplay(context));
    }

    private void onBindViewHolder(final MainMarketViewHolder.ItemHolder holder, final MainMarketItem item, final int position) {
        holder.itemView.setOnClickListener(v -> {
            if( mOnItemClickListener != null ) {
                mOnItemClickListener.onClicked(v, position);
            }
        });

        // ticker view
        final MarketCoinTickerAsset ticker = item.getTicker();

        // coin icon
        final CoinIconManager iconManager = CoinIconManager.getInstance();
        // The icon is looked up by the ticker's base symbol alone.
        final int resId = iconManager.getResId(ticker.base);
        holder.ivCoin.setImageResource(resId);

        if( TextUtils.equals("average",ticker.market) ) {
            holder.tvSymbol.setText(ticker.base);
            holder.tvMarket.setText(R.string.exchange_average);
        } else {
            holder.tvSymbol.setText(String.format(Locale.ENGLISH,"%s : %s",ticker.base,ticker.quote));
            holder.tvMarket.setText(ticker.market);
        }

        // Without a currency the raw latest price shows and tvCurrency hides; with one, latest
        // times mediatorprice shows and the raw price sits beside it. Example: latest 0.05,
        // mediatorprice 8000 and quote BTC show precisionPrice(400.0) and "= ฿" plus
        // precisionPrice(0.05).
        if( TextUtils.isEmpty(ticker.currency)) {
            // coin price
            final double price = ticker.latest;
            holder.tvPrice.setText(Common.precisionPrice(price));
            holder.tvCurrency.setVisibility(View.GONE);
        } else {
            // coin price
            final double price = ticker.latest * ticker.mediatorprice;
            holder.tvPrice.setText(Common.precisionPrice(price));
            holder.tvCurrency.setVisibility(View.VISIBLE);
            if( TextUtils.equals("BTC",ticker.quote)) {
                holder.tvCurrency.setText("= ฿" + Common.precisionPrice(ticker.latest));
            } else {
                holder.tvCurrency.setText("= " + Common.precisionPrice(ticker.latest) + " " + ticker.quote);
            }
        }

        // percentage of change
        final double changePercentage = (ticker.latest - ticker.prev24h) / ticker.prev24h * 100.d;

        holder.changePercentageView.setPercentage(changePercentage);
        final String key = AlertHelper.genKey(ticker.market,ticker.base,ticker.quote);
        // Animates only while the key is pending; removing it when the animation ends stops later
        // rebinds from shining again until the next changed update.
        if( mSetShining.contains(key) ) {
            holder.changePercentageView.shining(new ChangePercentageView.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSetShining.remove(key);
                }
            });
        }
    }

    private void onBindViewHolder(MainMarketViewHolder.TailHolder holder, MainMarketData tail, int position) {
        holder.layoutAdd.setOnClickListener(v -> {
            if( mOnItemClickListener != null ) {
                mOnItemClickListener.onClicked(v, position);
            }
        });
    }

    /**
     * Pulls out all coin rows, re-sorts them with the current method and reinserts them at index
     * 2. The finally block makes reinsertion and refresh run even on the early return or if the
     * loop throws; with an empty list sort returns false and nothing is added.
     */
    private void onSortMethodChanged() {
        final List<MainMarketItem> list = new ArrayList<>();
        try {
            if( mList.isEmpty() ) {
                return;
            }

            final Iterator<MainMarketData> it = mList.iterator();
            while (it.hasNext()) {
                final MainMarketData data = it.next();
                if (3 == data.getStyle()) {
                    list.add((MainMarketItem) data);
                    it.remove();
                }
            }

        } finally {
            if( sort(list) ) {
                mList.addAll(2, list);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returning false on an empty list lets callers skip insertion; the comparator is fetched on
     * every call so it matches the current main sort method.
     */
    private boolean sort(List<MainMarketItem> list) {
        if( list.isEmpty() ) {
            return false;
        }

        final ExchangeCoinComparator comparator = ExchangeCoinSortManager.getIns().getMainCoinComparator();
        Collections.sort(list,comparator);

        return true;
    }

    /**
     * Maps each row's key to its change text, computed as in the item bind; when two rows share a
     * key, the later row's text wins.
     */
    private Map<String,String> listPrice2PercentMap(List<MainMarketItem> list) {
        final Map<String,String> map = new HashMap<>();
        if( list == null || list.isEmpty() ) {
            return map;
        }

        for( MainMarketItem item : list ) {
            final MarketCoinTickerAsset ticker = item.getTicker();
            final double percent = (ticker.latest - ticker.prev24h) / ticker.prev24h * 100.d;
            map.put(AlertHelper.genKey(ticker.market,ticker.base,ticker.quote)
                    ,ChangePercentageView.getPercentageDisplay(percent));
        }
        return map;
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position captured when the row was bound.
         */
        void onClicked(View view, int position);
    }
}
