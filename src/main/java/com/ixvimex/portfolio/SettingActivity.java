/*
 * Settings screen with two actions: choosing a display currency, and showing a promotion dialog
 * that opens a store listing. Choosing a currency other than Default or USD first fetches its USD
 * rate as a ticker, stores it in the ticker database on the disk executor, and only then saves the
 * preference; a failed fetch leaves the preference unchanged and shows an error dialog. Each
 * successful change, and any return from request 10001, is reported to the caller through the
 * result intent's key_change extra. initView must run before any click handler, since mProgressHud
 * is created there.
 */
package com.ixvimex.portfolio;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvimex.livedata.network.ApiResponse;
import com.ixvimex.portfolio.data.MarketTicker;
import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.ixvimex.portfolio.database.ticker.MarketCoinTicker;
import com.ixvimex.portfolio.httpservice.MarketTickerService;
import com.ixvimex.portfolio.httpservice.MarketTickerServiceWrapper;
import com.ixvimex.portfolio.infoc.PortfolioInfoCollect;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.portfolio.cryptopia_tracker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SettingActivity extends AppCompatActivity {
  private KProgressHUD mProgressHud;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result for request 10001, whatever its resultCode, is reported as a switch change; the
    // launching intent is reused, so its extras are passed back too.
    if (requestCode == 10001) {
      Intent it = getIntent();
      if (it == null) {
        it = new Intent();
      }
      it.putExtra("key_change", "change_switch");
      setResult(RESULT_OK, it);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    ButterKnife.bind(this);
    initView();
  }

  @OnClick(R.id.tvCurrency)
  protected void onClickCurrency() {
    // Builds two parallel arrays: rates holds the labels shown and currencies the values stored,
    // with index 0 being the translated default label and the stored value Default. For example, a
    // sorted resource array [CNY, EUR, USD] gives currencies [Default, CNY, EUR, USD], and a
    // stored EUR checks item 2.
    String[] originalRates = getResources().getStringArray(R.array.exchange_rate);
    Arrays.sort(originalRates);

    String[] rates = new String[originalRates.length + 1];
    String[] currencies = new String[originalRates.length + 1];
    rates[0] = getString(R.string.setting_exchange_rate_default);
    currencies[0] = "Default";
    for (int i = 0; i < originalRates.length; i++) {
      rates[i + 1] = originalRates[i];
      currencies[i + 1] = originalRates[i];
    }
    String currency = PortfolioPreference.getString("currency_setting", currencies[0]);
    int checkedItem = -1;
    for(int i = 0; i < currencies.length; ++i) {
      if (TextUtils.equals(currencies[i], currency)) {
        checkedItem = i;
        break;
      }
    }
    // A stored value that is not among the choices falls back to Default and is written back, so
    // the dialog always has one item checked.
    if (checkedItem == -1) {
      checkedItem = 0;
      currency = currencies[0];
      PortfolioPreference.putString("currency_setting", currency);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.setting_currency_dialog_title);
    // Picking an item starts the fetch and closes the dialog at once, and the HUD then covers the
    // wait; the positive button, labelled cancel, only closes the dialog.
    builder.setSingleChoiceItems(rates, checkedItem, (dialog, which) -> {
      fetchCurrencyRate(currencies[which]);
      dialog.dismiss();
    });
    builder.setPositiveButton(R.string.cancel, null);
    builder.create().show();
  }

  @OnClick(R.id.tvAlert)
  protected void onClickAlert() {
    promoteIxvimex();
  }

  private void promoteIxvimex() {
    // Logs the show here and the click in startupGooglePlayBitunverse. The positive button and a
    // tap anywhere on the custom view both open the store; the negative button only closes the
    // dialog.
    PortfolioInfoCollect.logPromotionShow();
    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
    builder.setPositiveButton(R.string.promotion_dialog_positive_button, (dialog, which) -> startupGooglePlayBitunverse());
    builder.setNegativeButton(R.string.promotion_dialog_negative_button, (dialog, which) -> {
    });
    AlertDialog dialog = builder.create();

    View view = LayoutInflater.from(this).inflate(R.layout.dialog_promote_ixvimex, null);
    TextView tv = view.findViewById(R.id.promotion_text);
    tv.setText(R.string.alert_promotion_dialog_message);
    view.setOnClickListener(v -> {
      startupGooglePlayBitunverse();
      dialog.dismiss();
    });

    dialog.setView(view);
    dialog.show();
  }

  private void startupGooglePlayBitunverse() {
    PortfolioInfoCollect.logPromotionClick();

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    String url = "market://details?id=com.ixvimex.portfolio&referrer=utm_source%3D";
    url += "cryptopia_tracker";
    // Targets the Play Store app's activity class directly, so startActivity throws when that
    // class is missing and the catch block takes over.
    intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
    intent.setData(Uri.parse(url));
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      // Fall back to the Play Store web page when the store app can't be opened
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      url = "https://play.google.com/store/apps/details?id=com.ixvimex.portfolio&referrer=utm_source%3D";
      url += "cryptopia_tracker";
      intent.setData(Uri.parse(url));
      startActivity(intent);
    }
  }

  private void fetchCurrencyRate(final String currency) {
    // The HUD stays up until the success or error handler dismisses it. USD is the pair's base, so
    // no rate is fetched for it; nor for "Default", which is no currency: the main screen's poll
    // fetches the rate of the currency it stands for.
    mProgressHud.show();
    if (TextUtils.equals("USD", currency) || TextUtils.equals("Default", currency)) {
      onCurrencyChangeSuccess(currency);
    } else {
      MarketCurrencyPair pair = new MarketCurrencyPair();
      pair.market = "yahoo";
      pair.base = "USD";
      pair.quote = currency;
      MarketTickerService service = MarketTickerServiceWrapper.getMarketTickerService();
      LiveData<ApiResponse<List<MarketTicker>>> liveData =
          service.getMarketTickerLiveDataByPair(Collections.singleton(pair), System.currentTimeMillis());
      // Observing with the activity as owner stops delivery once the activity is destroyed.
      liveData.observe(SettingActivity.this, response -> {
        if (response.isSuccessful()) {
          List<MarketCoinTicker> tickerList = new ArrayList<>();
          // Every ticker in the response is stamped with the same timestamp, in seconds.
          long timestamp = System.currentTimeMillis() / 1000L;
          for (MarketTicker ticker : response.body) {
            MarketCoinTicker coinTicker = new MarketCoinTicker();
            coinTicker.copyFrom(ticker, timestamp);
            tickerList.add(coinTicker);
          }

          // Runs the insert on the disk executor to keep database work off the main thread; the
          // preference is saved right after, without waiting for the insert to finish.
          PortfolioApplication.getInstance().getAppExecutors().diskIO().execute(() -> {
            PortfolioApplication.getInstance().getMarketCoinDatabase().getCoinTickerDao().insertMarketTicker(tickerList);
          });

          onCurrencyChangeSuccess(currency);
        } else {
          onCurrencyChangeError();
        }
      });
    }
  }

  private void onCurrencyChangeError() {
    mProgressHud.dismiss();
    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
        .setTitle(R.string.setting_currency_dialog_error_title)
        .setMessage(R.string.setting_currency_dialog_error_message)
        .setPositiveButton(R.string.ok, null);
    builder.show();
  }

  /**
   * Persists the choice and reports change_currency to the caller; the result is delivered when
   * this activity finishes.
   */
  private void onCurrencyChangeSuccess(String currency) {
    mProgressHud.dismiss();

    PortfolioPreference.putString("currency_setting", currency);

    Intent it = getIntent();
    if (it == null) {
      it = new Intent();
    }
    it.putExtra("key_change", "change_currency");
    setResult(RESULT_OK, it);
  }

  private void initView() {
    // Not cancellable, so the user cannot dismiss the HUD while a rate fetch is in flight.
    mProgressHud = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel(getString(R.string.loading_wait))
        .setCancellable(false)
        .setAnimationSpeed(2)
        .setDimAmount(0.5f);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(v -> SettingActivity.this.onBackPressed());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }
}
