/*
 * Screen for editing the saved favorite coin tickers. initData loads them from the favorites DAO
 * on an io thread, sorts them, and hands them to a draggable, checkable list. The user can check
 * rows and delete them after a confirm dialog, or reorder them by dragging or pinning a row to the
 * top. Leaving through back or the toolbar check icon writes the on-screen order back as
 * manual_idx. RESULT_OK is set when the set or order of favorites differs from what was loaded.
 * Each database step shows a blocking progress HUD, and initView must run before initData because
 * the load uses the HUD and adapter it creates.
 */
package com.ixvimex.portfolio.ui.main.favorite;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.database.ticker.MarketFavoriteCoinTickerDao;
import com.ixvimex.portfolio.ui.main.favorite.FavoriteCoinEditVH.Data;
import com.ixvimex.portfolio.ui.main.sort.CoinFavoriteComparator;
import com.ixvimex.portfolio.widget.recyclerview.DraggableItemTouchHelperCallback;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.portfolio.cryptopia_tracker.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class FavoriteCoinEditActivity extends AppCompatActivity {
    /**
     * Bound by ButterKnife.bind in onCreate, so these are null before that call.
     */
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.tvSelect) TextView mSelectTv;
    @BindView(R.id.tvDelete) TextView mDeleteTv;

    private FavoriteCoinEditAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    private KProgressHUD mProgressHud;
    /**
     * Sorted snapshot taken at load time. The adapter copies its entries into its own list, so
     * drags and deletes leave this order intact for the comparison on exit.
     */
    private List<Data> mOriginList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_favorite_coin_edit);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        // Does not call super: the order is saved first, and onExitUpdate finishes the activity
        // once the write completes.
        onExitUpdate();
    }

    @OnClick(R.id.tvSelect)
    protected void onButtonSelectClick() {
        // isSelect(true) is true only when every row is checked, so this clears all rows when all
        // are checked and checks all rows otherwise.
        mAdapter.setSelect(!mAdapter.isSelect(true));
        onItemCheckedChange();
    }

    @OnClick(R.id.tvDelete)
    protected void onButtonDeleteClick() {
        // isSelect(false) is true when no row is checked or the list is empty, so there is nothing
        // to delete.
        boolean noneChecked = mAdapter.isSelect(false);
        if (noneChecked) {
            return;
        }

        // Number of checked rows, shown in the confirm message.
        int check = mAdapter.getSelectCount(true);

        AlertDialog dialog = new AlertDialog.Builder(FavoriteCoinEditActivity.this)
                .setMessage(getString(R.string.favorite_coin_edit_delete_confirm_message, check))
                .setCancelable(true)
                .setNegativeButton(R.string.cancel_up,
                        (dialog1, which) -> {
                        })
                .setPositiveButton(R.string.delete_up,
                        (dialog1, which) -> onDeleteSelected())
                .create();
        dialog.show();
        // getButton only returns the buttons after show() has run, so the colours are set here.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(FavoriteCoinEditActivity.this, R.color.colorRed));
    }

    private void onDeleteSelected() {
        mProgressHud.show();
        // Database work runs on an io thread, and the adapter is updated back on the main thread
        // afterwards.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(r -> {
                    List<MarketCoinFavoriteTicker> list = new ArrayList<>();
                    List<Data> itemList = mAdapter.getItemList();
                    for (Data data : itemList) {
                        if (data.isCheck()) {
                            MarketCoinFavoriteTicker t = data.getFavorite();
                            list.add(t);
                        }
                    }

                    MarketFavoriteCoinTickerDao dao = PortfolioApplication.getInstance()
                            .getMarketCoinDatabase()
                            .getFavoriteCoinTickerDao();
                    // Removes only the checked tickers from the database.
                    dao.deleteFavoriteTicker(list);

                    return 0;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    mProgressHud.dismiss();
                    // The rows are dropped from the adapter only after the database delete has
                    // finished.
                    mAdapter.deleteSelected();
                    // Deleting every favorite ends the screen at once with RESULT_OK, skipping the
                    // order save in onExitUpdate.
                    if (mAdapter.isEmpty()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        onItemCheckedChange();
                    }
                });
    }

    private void onExitUpdate() {
        mProgressHud.show();
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(c -> {
                    final int count = mAdapter.getItemCount();
                    if (count > 0) {
                        // Persist the current list order as the manual sort index
                        List<MarketCoinFavoriteTicker> list = new ArrayList<>();
                        List<Data> itemList = mAdapter.getItemList();
                        for (int i = 0; i < count; i++) {
                            Data data = itemList.get(i);
                            MarketCoinFavoriteTicker t = data.getFavorite();
                            // The position becomes a 1-based manual index: the first row gets 1
                            // and the third gets 3.
                            t.manual_idx = i + 1;
                            list.add(t);
                        }

                        MarketFavoriteCoinTickerDao dao = PortfolioApplication.getInstance()
                                .getMarketCoinDatabase()
                                .getFavoriteCoinTickerDao();
                        // Writes the renumbered tickers back through the DAO. With an empty list
                        // nothing is written.
                        dao.insertFavoriteTicker(list);
                    }

                    return 0;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // Compares favorite IDs position by position against the loaded order. For
                    // example, IDs [5,2,9] against [2,5,9] differ at index 0, so RESULT_OK is set.
                    // A size change, such as after a delete, also sets it.
                    if (mOriginList != null && !mOriginList.isEmpty()) {
                        List<Data> current = mAdapter.getItemList();
                        boolean same = true;
                        final int count = mOriginList.size();
                        if (count == current.size()) {
                            for (int j = 0; j < count; j++) {
                                Data data = mOriginList.get(j);
                                Data newData = current.get(j);
                                if (data.getFavoriteID() != newData.getFavoriteID()) {
                                    same = false;
                                    break;
                                }
                            }
                        } else {
                            same = false;
                        }

                        // When nothing changed, no result is set and the activity finishes with
                        // the default result.
                        if (!same) {
                            setResult(RESULT_OK);
                        }
                    }

                    mProgressHud.dismiss();
                    finish();
                }, t -> Exceptions.propagate(t));
    }

    /**
     * Refreshes the two bottom buttons after any change to the checked rows or to the list.
     */
    private void onItemCheckedChange() {
        int itemSize = mAdapter.getItemCount();
        int select = mAdapter.getSelectCount(true);

        // Shows the "select none" label when every row is checked. An empty list (0 == 0) also
        // shows it.
        mSelectTv.setText(itemSize == select ?
                R.string.favorite_coin_edit_btn_select_none :
                R.string.favorite_coin_edit_btn_select_all);

        String textDelete = getString(R.string.favorite_coin_edit_btn_delete);

        mDeleteTv.setEnabled(select > 0);
        // For example, with 3 rows checked the label reads "<delete>(3)". Locale.ENGLISH keeps the
        // digits in ASCII.
        mDeleteTv.setText(select > 0 ?
                String.format(Locale.ENGLISH, textDelete + "(%d)", select) :
                textDelete);
    }

    private void initView() {
        // Not cancellable, so the user cannot act on the list while a background step is running.
        mProgressHud = KProgressHUD.create(FavoriteCoinEditActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The check icon replaces the up arrow, and tapping it saves and exits through
        // onBackPressed.
        toolbar.setNavigationIcon(R.drawable.ic_check_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The lambda reads mItemTouchHelper only when a drag starts, so assigning the helper below
        // is early enough.
        mAdapter = new FavoriteCoinEditAdapter(viewHolder -> mItemTouchHelper.startDrag(viewHolder));
        mAdapter.setOnCheckedChangeListener((v, isChecked, position) -> onItemCheckedChange());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FavoriteCoinEditActivity.this));
        mRecyclerView.setAdapter(mAdapter);

        // The callback turns drag gestures on the RecyclerView into moves within mAdapter's list.
        ItemTouchHelper.Callback callback = new DraggableItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    private void initData() {
        mProgressHud.show();
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(r -> {
                    MarketFavoriteCoinTickerDao dao = PortfolioApplication.getInstance()
                            .getMarketCoinDatabase()
                            .getFavoriteCoinTickerDao();
                    return dao.queryFavoriteTicker();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mProgressHud.dismiss();
                    // With no favorites stored, there is nothing to edit, so the screen closes
                    // without setting a result.
                    if (list == null || list.isEmpty()) {
                        finish();
                        return;
                    }

                    mOriginList = new ArrayList<>();
                    for (MarketCoinFavoriteTicker ft : list) {
                        Data data = new Data(ft);
                        mOriginList.add(data);
                    }
                    // Sorted with CoinFavoriteComparator before display. This order is the
                    // baseline checked in onExitUpdate.
                    Collections.sort(mOriginList, new CoinFavoriteComparator());
                    mAdapter.notifyDataSetChanged(mOriginList);
                    onItemCheckedChange();
                }, t -> Exceptions.propagate(t));
    }
}
