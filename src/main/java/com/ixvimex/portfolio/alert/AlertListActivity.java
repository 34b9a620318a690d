/*
 * Shows the saved price alerts and lets the user add, open or delete them. A view model delivers
 * PriceAlarmSetting rows as LiveData, and each market and pair is merged into one AlertConfig
 * holding its above and below targets, then passed to AlertConfigAdapter. An empty-state view is
 * shown when no alerts remain. Tapping a row opens AlertConfigActivity with that config. A long
 * press offers delete, which runs the DAO call on a worker thread behind a progress dialog and
 * reports back through a weakly held activity.
 */
package com.ixvimex.portfolio.alert;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.push.PushManager;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSetting;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.portfolio.cryptopia_tracker.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AlertListActivity extends AppCompatActivity {

    @BindView(R.id.rvContent)
    RecyclerView mRecyclerView;

    @BindView(R.id.rlEmpty)
    View mEmptyView;

    private AlertConfigAdapter mAdapter;

    private KProgressHUD mProgressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_list);
        ButterKnife.bind(this);
        // Binding must come before initView, which uses the bound views, and initView must come
        // before initData, whose observer writes into mAdapter.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alert_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionAdd:
                // Opens the config screen without extra_config, unlike a row tap. Both paths pass
                // extra_show_list_entry as false.
                final Intent intent = new Intent(this, AlertConfigActivity.class);
                intent.putExtra("extra_show_list_entry", false);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onClickDelete(int position) {
        final AlertConfig config = mAdapter.getItem(position);
        if (config != null) {
            // The dialog cannot be cancelled and stays up until onDeleteFinish dismisses it.
            mProgressHud.show();

            final DeleteRunnable deleteRunnable = new DeleteRunnable(this);
            // The worker thread gets a copy of the config, not the adapter's own instance.
            deleteRunnable.setConfig(new AlertConfig(config));

            final Thread thread = new Thread(deleteRunnable);
            thread.start();
        }
    }

    /**
     * DeleteRunnable posts this to the UI thread only while the activity is not finishing.
     */
    private void onDeleteFinish() {
        mProgressHud.dismiss();

        Toast.makeText(this, R.string.alert_list_toast_delete_success, Toast.LENGTH_LONG).show();
    }

    private void initView() {
        // Init progress loading UI.
        mProgressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.loading_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Setup top toolbar.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup content list UI.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlertConfigAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemCallback(new AlertConfigAdapter.ItemCallback() {

            @Override
            public void onClick(View view, int position) {
                // A tap opens the editor with the row's AlertConfig passed as a Parcelable extra.
                final AlertConfig config = mAdapter.getItem(position);
                if (config != null) {
                    final Intent intent = new Intent(AlertListActivity.this, AlertConfigActivity.class);
                    intent.putExtra("extra_show_list_entry", false);
                    intent.putExtra("extra_config", config);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onLongClick(View view, int position) {
                final AlertConfig config = mAdapter.getItem(position);
                boolean handle;
                // A missing item leaves the long press unconsumed. Otherwise a popup with a delete
                // entry is shown.
                if (config == null) {
                    handle = false;
                } else {
                    handle = true;

                    final PopupMenu popupMenu = new PopupMenu(AlertListActivity.this, view,
                            Gravity.RIGHT);
                    getMenuInflater().inflate(R.menu.menu_alert_list_delete, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(item -> {
                        boolean result;
                        final int itemId = item.getItemId();
                        // Only the delete entry is handled, and it acts on the position captured
                        // when the row was bound.
                        if (R.id.actionDelete == itemId) {
                            result = true;
                            onClickDelete(position);
                        } else {
                            result = false;
                        }
                        return result;
                    });
                    popupMenu.show();
                }
                return handle;
            }

        });

        // Runs here so the empty view is shown before the first data arrives.
        toggleEmptyView();
    }

    private void initData() {
        final AlertViewModel viewModel = ViewModelProviders.of(this).get(AlertViewModel.class);
        viewModel.setup(10);
        viewModel.getPriceAlarmSettingData().observe(this, priceAlarmSettings -> {

            if (priceAlarmSettings != null && !priceAlarmSettings.isEmpty()) {
                final Set<String> marketSymbolSet = new HashSet<>();

                final Map<String, PriceAlarmSetting> abovePriceAlarmSettingMap = new HashMap<>();
                final Map<String, PriceAlarmSetting> belowPriceAlarmSettingMap = new HashMap<>();

                for (PriceAlarmSetting setting : priceAlarmSettings) {
                    // Only rows with valid == 1 and alarm way 1 or 2 are used. A later row with
                    // the same key and way replaces the earlier one in its map.
                    if (setting.valid == 1) {
                        final String key = genKey(setting);
                        if (2 == setting.alarmway) {
                            // Way 2 is the above-price alarm.
                            marketSymbolSet.add(key);
                            abovePriceAlarmSettingMap.put(key, setting);
                        } else if (1 == setting.alarmway) {
                            marketSymbolSet.add(key);
                            belowPriceAlarmSettingMap.put(key, setting);
                        }
                    }
                }

                final List<AlertConfig> configList = new ArrayList<>();
                // Each key was added together with at least one map entry, so aboveSetting and
                // belowSetting are never both null here.
                for (final String key : marketSymbolSet) {
                    final PriceAlarmSetting aboveSetting = abovePriceAlarmSettingMap.get(key);
                    final PriceAlarmSetting belowSetting = belowPriceAlarmSettingMap.get(key);

                    final int aboveTimes = aboveSetting == null
                            ? 0 : aboveSetting.times;
                    final int belowTimes = belowSetting == null
                            ? 0 : belowSetting.times;

                    // Market and pair names come from the above setting when present, otherwise
                    // from the below one. Both settings share this key.
                    final String market = aboveSetting == null ? belowSetting.market : aboveSetting.market;
                    final String base = aboveSetting == null ? belowSetting.base : aboveSetting.base;
                    final String quote = aboveSetting == null ? belowSetting.quote : aboveSetting.quote;

                    final AlertConfig config = new AlertConfig();
                    // The 1000L factor makes the product a long. Example: above times 100 and
                    // below times 250 give 250000.
                    config.updateTimeMillis(Math.max(aboveTimes, belowTimes) * 1000L);
                    config.setMarket(market);
                    config.setBase(base);
                    config.setQuote(quote);

                    // A side with no setting leaves its target null, and the adapter renders it as
                    // absent.
                    if (aboveSetting != null) {
                        config.setPriceAbove(aboveSetting.price);
                    }

                    if (belowSetting != null) {
                        config.setPriceBelow(belowSetting.price);
                    }

                    configList.add(config);
                }

                // The adapter copies and sorts this list, so the HashSet iteration order does not
                // set the display order.
                mAdapter.notifyDataSetChanged(configList);
                toggleEmptyView();
            } else {
                mAdapter.notifyDataSetChanged(null);
                toggleEmptyView();
            }
        });
    }

    private void toggleEmptyView() {
        final boolean isEmpty = mAdapter.getItemCount() <= 0;
        if (isEmpty) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the same "[market] base:quote" text as AlertHelper.genKey, for example "[X] ETH:BTC".
     * It groups the above and below rows of one pair.
     */
    private String genKey(@NonNull PriceAlarmSetting setting) {
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[").append(setting.market).append("]").append(" ")
                .append(setting.base).append(":").append(setting.quote);
        return strBuilder.toString();
    }

    /**
     * Deletes one alert's settings off the UI thread. setConfig must be called before the thread
     * starts, because run reads mConfig unchecked.
     */
    private static final class DeleteRunnable implements Runnable {

        /**
         * Held weakly so a pending delete does not keep a closed activity in memory.
         */
        private Reference<AlertListActivity> mActRef;

        private AlertConfig mConfig;

        public DeleteRunnable(@NonNull AlertListActivity activity) {
            mActRef = new WeakReference<>(activity);
        }

        public void setConfig(@NonNull AlertConfig config) {
            mConfig = config;
        }

        @Override
        public void run() {
            // The DAO takes base, quote and market in that order, unlike the market-first key.
            PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().deletePriceAlarmSetting(
                    mConfig.getBase(), mConfig.getQuote(), mConfig.getMarket());

            final AlertListActivity activity = mActRef.get();
            // The result is posted only to an activity that still exists and is not finishing.
            // Otherwise the delete still runs, but nothing is shown.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> activity.onDeleteFinish());
            }
        }

    }

}
