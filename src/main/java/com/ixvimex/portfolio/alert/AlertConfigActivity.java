/*
 * Lets the user pick a market and trading pair from live ticker data, set price targets above and
 * below the current price, and register them as price alarms. Ticker lists from AlertViewModel
 * fill two maps. checkMarket and checkSymbol then fit mConfig to those lists, and a change of
 * market or pair starts QueryRunnable. QueryRunnable reads saved settings off the main thread and
 * posts them back into the price inputs. Text edits in either input run updateHint, which writes
 * the cleaned prices into mConfig and rebuilds the hint. Submit validates mConfig and hands a new
 * AlertConfig to RegisterRunnable, whose result returns through runOnUiThread.
 */
package com.ixvimex.portfolio.alert;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.push.PushManager;
import com.ixvimex.portfolio.push.alarm.PriceAlarmService;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSetting;
import com.ixvimex.portfolio.utils.Common;
import com.ixvimex.portfolio.utils.NumericUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.portfolio.cryptopia_tracker.R;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlertConfigActivity extends AppCompatActivity
{
	@BindView(R.id.topBar)
	View mTopBar;
	@BindView(R.id.tvPairMarket)
	TextView mPairMarketTv;
	@BindView(R.id.tvPairSymbol)
	TextView mPairSymbolTv;
	@BindView(R.id.etTargetCurrent)
	EditText mTargetCurrentEt;
	@BindView(R.id.tvTargetCurrentCurrency)
	TextView mTargetCurrentCurrencyTv;
	@BindView(R.id.tvHint)
	TextView mHintTv;
	@BindView(R.id.etTargetAbove)
	EditText mTargetAboveEt;
	@BindView(R.id.etTargetBelow)
	EditText mTargetBelowEt;

	/**
	 * Kept so onDestroy can detach the same watcher instance from both price inputs.
	 */
	private TextWatcher mTextWatcher;
	private KProgressHUD mProgressHud;
	/**
	 * Both dialog references are kept so that isDialogShowing, clearDialog and onDestroy can reach
	 * whichever selection dialog was opened last.
	 */
	private AlertDialog mMarketDialog;
	private AlertDialog mSymbolDialog;

	/**
	 * The working selection and prices; background runnables get a separate AlertConfig built from
	 * it, not this object.
	 */
	private AlertConfig mConfig;
	/**
	 * getDisplayPrice adds a converted amount only when the pair's quote differs from this code.
	 */
	private String mCurrentCurrencyCode;
	/**
	 * Keyed by AlertHelper.genKey(market, base, quote); entries are overwritten by later tickers
	 * with the same key and never removed.
	 */
	private Map<String, MarketCoinTickerAsset> mMarket2PriceMap;
	/**
	 * Market name to its tickers; filled only while no selection dialog is showing.
	 */
	private Map<String, List<MarketCoinTickerAsset>> mMarket2PriceListMap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_config);
		ButterKnife.bind(this);

		// 初始化
		mConfig = new AlertConfig();
		mMarket2PriceMap = new HashMap<>();
		mMarket2PriceListMap = new HashMap<>();
		MarketCurrencyConfig currencyConfig = new MarketCurrencyConfig();
		mCurrentCurrencyCode = currencyConfig.getCurrency();

		// parseIntent needs mConfig to exist because it copies the intent's config into it.
		parseIntent(getIntent());
		initView();
		initData();
	}

	@Override
	protected void onStop()
	{
		// Only hides open dialogs, so isDialogShowing reads false while stopped and later ticker
		// updates may rebuild the lists.
		clearDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		if (mTextWatcher != null) {
			mTargetAboveEt.removeTextChangedListener(mTextWatcher);
			mTargetBelowEt.removeTextChangedListener(mTextWatcher);
		}
		// A dialog hidden at onStop still holds its window until it is dismissed.
		if (mMarketDialog != null) {
			mMarketDialog.dismiss();
		}
		if (mSymbolDialog != null) {
			mSymbolDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_alert_config, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		// updateHint turns each input into a cleaned price or null, e.g. "0" or "abc" become null,
		// so writing them back clears such fields and leaves that side out of the submit; each
		// setText fires the watcher and runs updateHint again on the new text.
		case R.id.actionConfirm:
			// 先更新输入框的值, 供提交使用
			updateHint();
			// 再去提交
			mTargetAboveEt.setText(mConfig.getPriceAbove());
			mTargetBelowEt.setText(mConfig.getPriceBelow());
			onClickSubmit();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.topBar)
	public void onClickTopBar()
	{
		// The top bar that leads here is hidden when the intent passes extra_show_list_entry as
		// false.
		Intent intent = new Intent(this, AlertListActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.pairMarketLayout)
	public void onClickMarket()
	{
		// Nothing opens until the first ticker list has been grouped by market.
		if (mMarket2PriceListMap.isEmpty()) {
			return;
		}

		String configMarket = mConfig.getMarket();
		// The dialog opens only when the current market is a key of the grouped lists.
		if ((TextUtils.isEmpty(configMarket)) || (!mMarket2PriceListMap.keySet().contains(configMarket))) {
			return;
		}

		List<String> marketList = getSortMarketList();
		int size = marketList.size();
		String[] marketArray = new String[size];
		// Stays -1 when the current market is a key but not in the sorted list, e.g. "yahoo",
		// which getSortMarketList removes; then no item is checked.
		int idxSelected = -1;
		for (int i = 0; i < size; i++) {
			String market = marketList.get(i);
			if (TextUtils.equals(configMarket, market)) {
				idxSelected = i;
			}
			marketArray[i] = market;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertConfigDialog));
		builder.setSingleChoiceItems(marketArray, idxSelected, (dialog, which) -> {
			dialog.dismiss();
			// checkSymbol runs before querySetting so the query uses a pair valid in the new
			// market, since checkSymbol may reset base and quote to that market's first pair.
			if (!TextUtils.equals(mConfig.getMarket(), marketArray[which])) {
				// 选择的交易市场发生了变化
				String market = marketArray[which];
				mConfig.setMarket(market);
				// 设置交易市场
				mPairMarketTv.setText(market);
				// 检测交易对
				checkSymbol(market);
				// 更新查询市场设置信息
				querySetting();
				// 更新当前市场价格
				updateCurrentPrice();
			}
		});

		// Hides whichever selection dialog is open before its reference is replaced.
		clearDialog();
		mMarketDialog = builder.create();
		mMarketDialog.show();
		// Resized after show so the height of two thirds of the screen applies to the created
		// window.
		resizeDialogHeight(mMarketDialog);
	}

	@OnClick(R.id.pairSymbolLayout)
	public void onClickSymbol()
	{
		if (mMarket2PriceListMap.isEmpty()) {
			return;
		}

		String market = mConfig.getMarket();
		if (TextUtils.isEmpty(market)) {
			return;
		}

		String base = mConfig.getBase();
		String quote = mConfig.getQuote();
		if ((TextUtils.isEmpty(base)) || (TextUtils.isEmpty(quote))) {
			return;
		}

		List<MarketCoinTickerAsset> symbolList = getSortSymbolList(market);
		if (symbolList.isEmpty()) {
			return;
		}

		int size = symbolList.size();
		String[] symbolArray = new String[size];
		int idxSelected = -1;
		for (int i = 0; i < size; i++) {
			MarketCoinTickerAsset symbol = symbolList.get(i);
			if ((TextUtils.equals(base, symbol.base)) && (TextUtils.equals(quote, symbol.quote))) {
				idxSelected = i;
			}
			// Labels use the same "base:quote" form as strSymbol and mPairSymbolTv, so a label
			// comparison detects a changed pair.
			symbolArray[i] = symbol.base.concat(":").concat(symbol.quote);
		}

		// If the current pair is not traded in this market, no dialog is shown.
		if (idxSelected == -1) {
			return;
		}

		String strSymbol = base.concat(":").concat(quote);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertConfigDialog));
		// which indexes both symbolArray and symbolList, since both were filled in the same sorted
		// order.
		builder.setSingleChoiceItems(symbolArray, idxSelected, (dialog, which) -> {
			dialog.dismiss();
			if (!TextUtils.equals(strSymbol, symbolArray[which])) {
				// 选择的交易对发生了变化
				MarketCoinTickerAsset symbol = symbolList.get(which);
				mConfig.setBase(symbol.base);
				mConfig.setQuote(symbol.quote);
				// 设置当前交易对信息
				mPairSymbolTv.setText(symbolArray[which]);
				// 更新查询市场设置信息
				querySetting();
				// 更新当前市场价格
				updateCurrentPrice();

			}
		});

		clearDialog();
		mSymbolDialog = builder.create();
		mSymbolDialog.show();
		resizeDialogHeight(mSymbolDialog);
	}

	/**
	 * 点击提交
	 */
	private void onClickSubmit()
	{
		// 检测交易市场
		String market = mConfig.getMarket();
		if (TextUtils.isEmpty(market)) {
			onSubmitError(new IllegalArgumentException(getString(R.string.alert_config_error_market_none)));
			return;
		}

		// 检测交易对
		String base = mConfig.getBase();
		String quote = mConfig.getQuote();
		if ((TextUtils.isEmpty(base)) || (TextUtils.isEmpty(quote))) {
			onSubmitError(new IllegalArgumentException(getString(R.string.alert_config_error_symbol_none)));
			return;
		}

		// 检测用户输入的价格
		String strAbove = mConfig.getPriceAbove();
		String strBelow = mConfig.getPriceBelow();
		boolean isEmptyAbove = TextUtils.isEmpty(strAbove);
		boolean isEmptyBelow = TextUtils.isEmpty(strBelow);
		if ((isEmptyAbove) && (isEmptyBelow)) {
			onSubmitError(new IllegalArgumentException(getString(R.string.alert_config_error_price_none)));
			return;
		}

		// 检查价格范围
		double priceCurrent = mConfig.getPriceCurrent();
		// Parsed even when empty; the value is only used when the string is non-empty.
		double priceAbove = NumericUtil.parseDouble(strAbove);
		// Prices come from updateHint, so they are positive. With a current price of 100, an above
		// target of 120 passes and 100 fails; a below target of 80 passes, while 100 or 0 fail.
		if ((!isEmptyAbove) && (Double.compare(priceAbove, priceCurrent) <= 0)) {
			onSubmitError(new IllegalArgumentException(getString(R.string.alert_config_error_price_above)));
			return;
		}

		double priceBelow = NumericUtil.parseDouble(strBelow);
		// When no ticker was found, priceCurrent is 0, so every below target fails: it would have
		// to be both under 0 and over 0.
		if ((!isEmptyBelow) && ((Double.compare(priceBelow, priceCurrent) >= 0)
				|| (Double.compare(priceBelow, 0.0d) <= 0))) {
			onSubmitError(new IllegalArgumentException(getString(R.string.alert_config_error_price_below)));
			return;
		}

		// Dismissed by onSubmitSuccess or onSubmitError, whichever RegisterRunnable posts back.
		mProgressHud.show();

		RegisterRunnable r = new RegisterRunnable(this);
		// The runnable gets its own AlertConfig, so edits made while it runs do not reach the
		// object it reads.
		r.setConfig(new AlertConfig(mConfig));

		Thread thread = new Thread(r);
		thread.start();
	}

	private void onSubmitSuccess()
	{
		mProgressHud.dismiss();

		Toast.makeText(this, R.string.alert_config_toast_set_success, Toast.LENGTH_LONG).show();
		// Closes the screen after a successful registration.
		finish();
	}

	private void onSubmitError(Exception e)
	{
		mProgressHud.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.import_fail_dialog_title);
		builder.setMessage(
				(e instanceof IOException) ? getString(R.string.import_fail_dialog_message_network) : e.getMessage());
		builder.setPositiveButton(R.string.import_fail_dialog_button, null);
		builder.show();
	}

	/**
	 * 解析意图参数
	 *
	 * @param intent 意图
	 */
	private void parseIntent(Intent intent)
	{
		// Without an intent the list entry stays visible and mConfig stays empty.
		if (intent == null) {
			mTopBar.setVisibility(View.VISIBLE);
			return;
		}

		boolean showListEntry = true;
		try {
			showListEntry = intent.getBooleanExtra("extra_show_list_entry", true);
			AlertConfig config = intent.getParcelableExtra("extra_config");
			mConfig.copyFrom(config);
		} finally {
			// Runs even if reading the extras throws; the top bar then uses the default of
			// visible, and the exception still propagates.
			mTopBar.setVisibility(showListEntry ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		// Not cancellable, so the spinner stays until a submit result is posted back.
		mProgressHud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.loading_wait))
				.setCancellable(false)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> onBackPressed());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mTextWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each edit of either price input rewrites mConfig's above and below prices.
				updateHint();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		mTargetAboveEt.addTextChangedListener(mTextWatcher);
		mTargetBelowEt.addTextChangedListener(mTextWatcher);
	}

	/**
	 * 初始化数据及观察者
	 */
	private void initData()
	{
		AlertViewModel model = ViewModelProviders.of(this).get(AlertViewModel.class);
		model.setup(11);
		// Each emitted ticker list passes through here while this activity is the lifecycle owner.
		model.getSymbolPriceData().observe(this, tickerList -> {
			if ((tickerList == null) || (tickerList.isEmpty())) {
				return;
			}

			// A pair that drops out of a later list keeps its last ticker here, since keys are
			// never removed.
			for (MarketCoinTickerAsset ticker : tickerList) {
				mMarket2PriceMap.put(AlertHelper.genKey(ticker.market, ticker.base, ticker.quote), ticker);
			}

			if (!isDialogShowing()) {
				// 如果选择的对话框已经关闭了, 就需要更新交易市场及对应的交易对信息(交易对有可能需要重新设置)
				Map<String, List<MarketCoinTickerAsset>> mapMarket2SymbolPrice = new HashMap<>();
				for (MarketCoinTickerAsset ticker : tickerList) {
					String market = ticker.market;
					List<MarketCoinTickerAsset> list = mapMarket2SymbolPrice.get(market);
					if (list == null) {
						list = new ArrayList<>();
						mapMarket2SymbolPrice.put(market, list);
					}
					list.add(ticker);
				}
				// putAll replaces the list of every market in this emission but keeps markets
				// missing from it; with A and B before and only A now, B's old list remains.
				mMarket2PriceListMap.putAll(mapMarket2SymbolPrice);

				// checkMarket first so checkSymbol receives the market it may have just chosen;
				// both run before the changed flags are combined.
				boolean marketChanged = checkMarket();
				boolean symbolChanged = checkSymbol(mConfig.getMarket());

				// 交易市场或者交易对信息发生了变化, 则查询设置信息
				if ((marketChanged) || (symbolChanged)) {
					querySetting();
				}
			}

			// 刷新当前市场价格
			updateCurrentPrice();
		});
	}

	/**
	 * 检测交易市场
	 */
	private boolean checkMarket()
	{
		boolean changed;

		String market = mConfig.getMarket();
		if (!TextUtils.isEmpty(market)) {
			String tvMarket = (String) mPairMarketTv.getText();
			mPairMarketTv.setText(market);
			// Compared with the label's previous text, so a market from the intent that is not yet
			// shown counts as changed and triggers a settings query.
			changed = !TextUtils.equals(market, tvMarket);
		} else {
			// With no market chosen, the first market in sorted order is picked; this reports a
			// change even when no market exists.
			List<String> marketList = getSortMarketList();
			if (marketList.isEmpty()) {
				mPairMarketTv.setText(null);
			} else {
				market = marketList.get(0);
				mConfig.setMarket(market);
				mPairMarketTv.setText(market);
			}
			changed = true;
		}

		return changed;
	}

	/**
	 * 检测交易对
	 *
	 * @param market 交易市场
	 */
	private boolean checkSymbol(String market)
	{
		boolean changed;

		String base = mConfig.getBase();
		String quote = mConfig.getQuote();
		// strSymbol is null unless both base and quote are set.
		String strSymbol = ((!TextUtils.isEmpty(base)) && (!TextUtils.isEmpty(quote)))
				? base.concat(":").concat(quote) : null;
		List<MarketCoinTickerAsset> symbolList = getSortSymbolList(market);
		// An unknown or empty market has no pairs; the label is cleared but mConfig's base and
		// quote are left as they are.
		if (symbolList.isEmpty()) {
			mPairSymbolTv.setText(null);
			changed = true;
		} else if (TextUtils.isEmpty(strSymbol)) {
			MarketCoinTickerAsset symbol = symbolList.get(0);
			base = symbol.base;
			quote = symbol.quote;
			mConfig.setBase(base);
			mConfig.setQuote(quote);
			mPairSymbolTv.setText(base.concat(":").concat(quote));
			changed = true;
		} else {
			boolean found = false;
			for (MarketCoinTickerAsset symbol : symbolList) {
				if ((TextUtils.equals(base, symbol.base)) && (TextUtils.equals(quote, symbol.quote))) {
					found = true;
					break;
				}
			}
			if (found) {
				mPairSymbolTv.setText(strSymbol);
				changed = false;
			} else {
				MarketCoinTickerAsset symbol = symbolList.get(0);
				base = symbol.base;
				quote = symbol.quote;
				mConfig.setBase(base);
				mConfig.setQuote(quote);
				mPairSymbolTv.setText(base.concat(":").concat(quote));
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * 查询用户对当前交易市场及交易对的设置信息
	 */
	private void querySetting()
	{
		String market = mConfig.getMarket();
		String base = mConfig.getBase();
		String quote = mConfig.getQuote();
		// A settings query needs a complete selection.
		if ((TextUtils.isEmpty(market)) || (TextUtils.isEmpty(base)) || (TextUtils.isEmpty(quote))) {
			return;
		}

		// Each call starts its own thread, so several queries can overlap; QueryRunnable drops
		// results for a pair no longer selected.
		QueryRunnable r = new QueryRunnable(this);
		r.setConfig(new AlertConfig(mConfig));

		Thread thread = new Thread(r);
		thread.start();
	}

	/**
	 * 查询到用户的设置信息
	 *
	 * @param strPriceAbove 上方设置信息
	 * @param strPriceBelow 下方设置信息
	 */
	private void onQuerySettingDone(String strPriceAbove, String strPriceBelow)
	{
		// Null values clear the inputs, so a pair with no valid saved setting shows empty targets.
		mTargetAboveEt.setText(strPriceAbove);
		mTargetBelowEt.setText(strPriceBelow);

		updateHint();
	}

	/**
	 * 更新当前价格
	 */
	private void updateCurrentPrice()
	{
		// Reset first so every early return leaves 0 as the current price shown by the finally
		// block.
		mConfig.setPriceCurrent(0.0d);

		String quote = mConfig.getQuote();
		try {
			String market = mConfig.getMarket();
			String base = mConfig.getBase();
			if ((TextUtils.isEmpty(market)) || (TextUtils.isEmpty(base)) || (TextUtils.isEmpty(quote))) {
				return;
			}

			if (mMarket2PriceMap.isEmpty()) {
				return;
			}

			String key = AlertHelper.genKey(market, base, quote);
			MarketCoinTickerAsset ticker = mMarket2PriceMap.get(key);
			if (ticker == null) {
				return;
			}

			mConfig.setPriceCurrent(ticker.latest);
		} finally {
			mTargetCurrentEt.setText(Common.precisionPrice(mConfig.getPriceCurrent()));
			// Runs on each path, also after an early return, so the field and currency label
			// always match mConfig.
			mTargetCurrentCurrencyTv.setText(quote);
		}
	}

	/**
	 * 更新价格描述信息
	 */
	private void updateHint()
	{
		String quote = mConfig.getQuote();
		// Without a quote, mConfig's prices and the hint stay as they were.
		if (TextUtils.isEmpty(quote)) {
			return;
		}

		String strAbove = getPrecisionPrice(mTargetAboveEt);
		String strBelow = getPrecisionPrice(mTargetBelowEt);
		mConfig.setPriceAbove(strAbove);
		mConfig.setPriceBelow(strBelow);

		String displayPriceAbove = getDisplayPrice(strAbove, quote);
		String displayPriceBelow = getDisplayPrice(strBelow, quote);
		String priceTarget = AlertHelper.descriptionPriceTarget(displayPriceAbove, displayPriceBelow);

		if (TextUtils.isEmpty(priceTarget)) {
			mHintTv.setText(R.string.alert_config_hint_none);
		} else {
			// The text is rendered as HTML so the bold tags from getDisplayPrice show as bold.
			mHintTv.setText(Html.fromHtml(getString(R.string.alert_config_hint_desc, priceTarget)));
		}
	}

	/**
	 * 获取精确的价格
	 *
	 * @param editText 输入框
	 * @return 精确的价格, 没有则返回空
	 */
	private String getPrecisionPrice(EditText editText)
	{
		String precisionPrice = null;
		String strPrice = editText.getText().toString();
		if (!TextUtils.isEmpty(strPrice)) {
			try {
				// "12.5" yields Common.precisionPrice(12.5); "0", "-5" and unparseable text yield
				// null.
				double price = Double.parseDouble(strPrice);
				if (Double.compare(price, 0.0d) > 0) {
					precisionPrice = Common.precisionPrice(price);
				}
			} catch (NumberFormatException ignore) {
			}
		}

		return precisionPrice;
	}

	/**
	 * 获取显示的价格描述信息
	 *
	 * @param price 交易对报价
	 * @param quote 语义化的交易对报价
	 * @return 显示的价格描述信息
	 */
	private String getDisplayPrice(String price, String quote)
	{
		String displayPrice;
		if (TextUtils.isEmpty(price)) {
			displayPrice = null;
		} else {
			// Price and quote are joined without a space, e.g. "1.5" and "BTC" give "1.5BTC".
			String completePrice = price.concat(quote);
			String completeCurrencyPrice = null;
			if (!TextUtils.equals(quote, mCurrentCurrencyCode)) {
				// With a price of 2 and mediatorprice 3000, the bracket holds
				// Common.precisionPrice(6000.0) and then the currency code; a rate of 0 leaves the
				// bracket out.
				double currencyPrice = NumericUtil.parseDouble(price) * getExchangePrice();
				if (Double.compare(currencyPrice, 0.0d) > 0) {
					completeCurrencyPrice = Common.precisionPrice(currencyPrice).concat(mCurrentCurrencyCode);
				}
			}

			displayPrice = "<b>".concat(completePrice).concat("</b>");
			if (!TextUtils.isEmpty(completeCurrencyPrice)) {
				displayPrice = displayPrice.concat("(").concat(completeCurrencyPrice).concat(")");
			}
		}

		return displayPrice;
	}

	/**
	 * 获取当前汇率
	 *
	 * @return 当前汇率
	 */
	private double getExchangePrice()
	{
		// Returns the selected ticker's mediatorprice, or 0 when the selection is incomplete or
		// the ticker is missing.
		double price = 0.0d;
		String market = mConfig.getMarket();
		String base = mConfig.getBase();
		String quote = mConfig.getQuote();
		if ((!TextUtils.isEmpty(market)) && (!TextUtils.isEmpty(base)) && (!TextUtils.isEmpty(quote))) {
			if (!mMarket2PriceMap.isEmpty()) {
				String key = AlertHelper.genKey(market, base, quote);
				MarketCoinTickerAsset ticker = mMarket2PriceMap.get(key);
				if (ticker != null) {
					price = ticker.mediatorprice;
				}
			}
		}
		return price;
	}

	/**
	 * 获取排序后的交易市场列表
	 */
	private List<String> getSortMarketList()
	{
		// A new list on each call, sorted by name; empty until tickers arrive.
		List<String> marketList = new ArrayList<>();
		if (!mMarket2PriceListMap.isEmpty()) {
			marketList.addAll(mMarket2PriceListMap.keySet());
			// 删除Yahoo
			marketList.remove("yahoo");
			Collections.sort(marketList);
		}
		return marketList;
	}

	/**
	 * 根据交易市场, 获取其中的交易对并进行排序
	 *
	 * @param market 交易市场
	 */
	private List<MarketCoinTickerAsset> getSortSymbolList(String market)
	{
		// Sorted as a new list so the order stored in mMarket2PriceListMap is not changed.
		List<MarketCoinTickerAsset> symbolList = new ArrayList<>();
		if ((!TextUtils.isEmpty(market)) && (!mMarket2PriceListMap.isEmpty())) {
			List<MarketCoinTickerAsset> list = mMarket2PriceListMap.get(market);
			if ((list != null) && (!list.isEmpty())) {
				symbolList.addAll(list);
				// Orders by base, then quote; both fields must be non-null for compareTo.
				Collections.sort(symbolList, (left, right) -> {
					int res = left.base.compareTo(right.base);
					if (res == 0) {
						res = left.quote.compareTo(right.quote);
					}
					return res;
				});
			}
		}
		return symbolList;
	}

	/**
	 * 调整对话框的大小
	 *
	 * @param dialog 对话框
	 */
	private void resizeDialogHeight(Dialog dialog)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// A 1920-pixel-tall screen gives 1280.
		int height = (int) (displayMetrics.heightPixels * (2.0f / 3.0f));
		// A height of 0 falls back to WRAP_CONTENT.
		height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = height;
		window.setAttributes(lp);
	}

	private boolean isDialogShowing()
	{
		// A hidden dialog counts as not showing.
		return ((mMarketDialog != null) && (mMarketDialog.isShowing()))
				|| ((mSymbolDialog != null) && (mSymbolDialog.isShowing()));
	}

	private void clearDialog()
	{
		// Dialogs are hidden, not dismissed, so isDialogShowing turns false and the next ticker
		// update may rebuild the lists. onDestroy dismisses them.
		if ((mMarketDialog != null) && (mMarketDialog.isShowing())) {
			mMarketDialog.hide();
		}

		if ((mSymbolDialog != null) && (mSymbolDialog.isShowing())) {
			mSymbolDialog.hide();
		}
	}

	/**
	 * 后台切换线程查询设置
	 */
	private static final class QueryRunnable implements Runnable
	{
		/**
		 * Held weakly so the running thread does not keep a closed activity alive.
		 */
		private Reference<AlertConfigActivity> mActRef;
		private AlertConfig mConfig;

		public QueryRunnable(AlertConfigActivity activity)
		{
			mActRef = new WeakReference<>(activity);
		}

		public void setConfig(AlertConfig config)
		{
			mConfig = config;
		}

		@Override
		public void run()
		{
			// Stay null when no valid setting exists, which clears the matching input.
			String strAbove = null;
			String strBelow = null;

			try {
				String market = mConfig.getMarket();
				String base = mConfig.getBase();
				String quote = mConfig.getQuote();
				if ((TextUtils.isEmpty(market)) || (TextUtils.isEmpty(base)) || (TextUtils.isEmpty(quote))) {
					return;
				}

				List<PriceAlarmSetting> settingList = PushManager.getInstance().getPushDatabase()
						.getPriceAlarmSettingDao().queryPriceAlarmSetting(base, quote, market);
				if ((settingList != null) && (!settingList.isEmpty())) {
					for (PriceAlarmSetting setting : settingList) {
						// Only valid rows count; when several valid rows share one alarm way, the
						// last one in the list wins.
						if (setting.valid == 1) {
							// 2: 上方价格, 1: 下方价格
							if (2 == setting.alarmway) {
								strAbove = setting.price;
							} else if (1 == setting.alarmway) {
								strBelow = setting.price;
							}
						}
					}
				}
			} finally {
				// Runs on early return and after a database exception too, so a reply is still
				// posted with whatever was found.
				AlertConfigActivity activity = mActRef.get();
				if ((activity != null) && (!activity.isFinishing())) {
					String strPriceAbove = strAbove;
					String strPriceBelow = strBelow;
					// Dropped when another pair was chosen meanwhile, so an older query finishing last
					// does not fill in the settings of that pair.
					activity.runOnUiThread(() -> {
						if (TextUtils.equals(mConfig.getMarket(), activity.mConfig.getMarket())
								&& TextUtils.equals(mConfig.getBase(), activity.mConfig.getBase())
								&& TextUtils.equals(mConfig.getQuote(), activity.mConfig.getQuote())) {
							activity.onQuerySettingDone(strPriceAbove, strPriceBelow);
						}
					});
				}
			}
		}
	}

	/**
	 * 后台切换线程提交数据
	 */
	private static final class RegisterRunnable implements Runnable
	{
		private Reference<AlertConfigActivity> mActRef;
		private AlertConfig mConfig;

		public RegisterRunnable(AlertConfigActivity activity)
		{
			mActRef = new WeakReference<>(activity);
		}

		public void setConfig(AlertConfig config)
		{
			mConfig = config;
		}

		@Override
		public void run()
		{
			// Registers the above target, then the below target; a failure on the second leaves
			// the first registered and reports only the error.
			String market = mConfig.getMarket();
			String base = mConfig.getBase();
			String quote = mConfig.getQuote();

			PriceAlarmService priceAlarmService = PushManager.getInstance().getPriceAlarmService();

			String strPriceAbove = mConfig.getPriceAbove();
			if (!TextUtils.isEmpty(strPriceAbove)) {
				try {
					priceAlarmService
							.registerPriceAlarm(market, base, quote, strPriceAbove, 2);
				} catch (Exception e) {
					e.printStackTrace();
					failure(e);
					return;
				}
			}

			String strPriceBelow = mConfig.getPriceBelow();
			if (!TextUtils.isEmpty(strPriceBelow)) {
				try {
					priceAlarmService
							.registerPriceAlarm(market, base, quote, strPriceBelow, 1);
				} catch (Exception e) {
					e.printStackTrace();
					failure(e);
					return;
				}
			}

			// Reached only when every non-empty target registered without an exception.
			success();
		}

		private void failure(final Exception e)
		{
			AlertConfigActivity activity = mActRef.get();
			// Results are dropped when the activity is gone or finishing, and the progress HUD is
			// then not dismissed.
			if ((activity != null) && (!activity.isFinishing())) {
				activity.runOnUiThread(() -> activity.onSubmitError(e));
			}
		}

		private void success()
		{
			AlertConfigActivity activity = mActRef.get();
			if ((activity != null) && (!activity.isFinishing())) {
				activity.runOnUiThread(activity::onSubmitSuccess);
			}
		}
	}
}
