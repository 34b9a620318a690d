/*
 * Both factory methods inflate a layout, wrap it in a focusable popup, and fill its RadioGroup
 * with one button per method, checking the one ExchangeCoinSortManager reports. Choices flow back
 * only through the three listeners, which are read at the moment of each click, so they may be set
 * before or after a menu is built. Nothing here stores the chosen method or the check state.
 * Callers must show the returned window themselves.
 */
package com.ixvimex.portfolio.ui.main.sort;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.portfolio.cryptopia_tracker.R;

/**
 * Sort menu shown under a list title. createMain offers the main list's sort methods and an item
 * opening the favourites editor; createCoin offers a coin's market list sort methods and a
 * "favourites first" check box. The method in use is checked when the menu opens.
 */
public final class CoinSortPopupMenu {
    /**
     * Main list methods 0-6 (ExchangeCoinSortManager.MainSortMethod) and their labels.
     */
    private static final int[] MAIN_METHODS = {
            ExchangeCoinSortManager.MainSortMethod.NONE,
            ExchangeCoinSortManager.MainSortMethod.NAME,
            ExchangeCoinSortManager.MainSortMethod.NAME_REVERSED,
            ExchangeCoinSortManager.MainSortMethod.PRICE,
            ExchangeCoinSortManager.MainSortMethod.PRICE_REVERSED,
            ExchangeCoinSortManager.MainSortMethod.CHANGE,
            ExchangeCoinSortManager.MainSortMethod.CHANGE_REVERSED};
    /**
     * Index i of this array labels MAIN_METHODS[i]; addChoices pairs them by position, so both
     * arrays must keep the same order and length, and a shorter label array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] MAIN_LABELS = {
            R.string.coin_sort_custom,
            R.string.coin_sort_coin_desc,
            R.string.coin_sort_coin_asc,
            R.string.coin_sort_price_desc,
            R.string.coin_sort_price_asc,
            R.string.coin_sort_change_desc,
            R.string.coin_sort_change_asc};

    /**
     * Coin methods 1-6 (ExchangeCoinSortManager.CoinSortMethod) and their labels.
     */
    private static final int[] COIN_METHODS = {
            ExchangeCoinSortManager.CoinSortMethod.MARKET,
            ExchangeCoinSortManager.CoinSortMethod.MARKET_ASC,
            ExchangeCoinSortManager.CoinSortMethod.PRICE,
            ExchangeCoinSortManager.CoinSortMethod.PRICE_ASC,
            ExchangeCoinSortManager.CoinSortMethod.CHANGE,
            ExchangeCoinSortManager.CoinSortMethod.CHANGE_ASC};
    /**
     * Paired with COIN_METHODS by position, like MAIN_LABELS; the price and change labels are the
     * same strings the main menu uses.
     */
    private static final int[] COIN_LABELS = {
            R.string.coin_sort_market_desc,
            R.string.coin_sort_market_asc,
            R.string.coin_sort_price_desc,
            R.string.coin_sort_price_asc,
            R.string.coin_sort_change_desc,
            R.string.coin_sort_change_asc};

    /**
     * All three listeners are optional: a null listener only drops the report, and the menu still
     * closes wherever it otherwise would.
     */
    private OnSingleChoiceChangeListener mOnSingleChoiceChange;
    private OnCheckChangeListener mOnCheckChangeListener;
    private View.OnClickListener mOnItemClickListener;

    public void setOnSingleChoiceChange(OnSingleChoiceChangeListener l) {
        mOnSingleChoiceChange = l;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener l) {
        mOnCheckChangeListener = l;
    }

    public void setOnItemClickListener(View.OnClickListener l) {
        mOnItemClickListener = l;
    }

    public PopupWindow createMain(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_coin_sort_main, null);
        final PopupWindow popupWindow = createPopupWindow(view);

        final RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        // If the stored method matches none of MAIN_METHODS, no button starts checked.
        final int current = ExchangeCoinSortManager.getIns().getMainSortMethod();
        addChoices(radioGroup, MAIN_METHODS, MAIN_LABELS, current, popupWindow);

        view.findViewById(R.id.tvEditFavorite).setOnClickListener(v -> {
            // The menu closes before the listener runs, and the listener receives the tapped text
            // view.
            popupWindow.dismiss();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v);
            }
        });
        return popupWindow;
    }

    public PopupWindow createCoin(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_coin_sort_coin, null);
        final PopupWindow popupWindow = createPopupWindow(view);

        final ExchangeCoinSortManager sortManager = ExchangeCoinSortManager.getIns();
        final RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        addChoices(radioGroup, COIN_METHODS, COIN_LABELS, sortManager.getCoinSortMethod(), popupWindow);

        // The menu stays open while the box is toggled.
        final CheckBox checkBox = view.findViewById(R.id.cbFavoriteFirst);
        // The box gets its stored state before the listener is attached, so this initial
        // setChecked reports no change.
        checkBox.setChecked(sortManager.isCoinSortFavoriteFirst());
        checkBox.setOnCheckedChangeListener((v, isChecked) -> {
            if (mOnCheckChangeListener != null) {
                // The coin method is read again at toggle time, not taken from when the menu was
                // built.
                mOnCheckChangeListener.onCheckChange(ExchangeCoinSortManager.getIns().getCoinSortMethod(), isChecked);
            }
        });
        return popupWindow;
    }

    private static PopupWindow createPopupWindow(View view) {
        // Focusable, so the popup takes key events and the back key dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the window close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * One radio button per method; picking one closes the menu and reports the method.
     */
    private void addChoices(RadioGroup group, int[] methods, int[] labels, int current,
                            PopupWindow popupWindow) {
        // Buttons are made with the group's context so they take the same theme as the inflated
        // layout.
        final Context context = group.getContext();
        for (int i = 0; i < methods.length; i++) {
            final int method = methods[i];
            final RadioButton button = new RadioButton(context);
            button.setText(labels[i]);
            group.addView(button, new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the button whose method constant equals current is checked; the comparison is
            // by constant, not by index.
            button.setChecked(method == current);
            // A click listener rather than a checked-change one, so tapping the already checked
            // choice still closes the menu and reports that same method again.
            button.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (mOnSingleChoiceChange != null) {
                    mOnSingleChoiceChange.onSingleChoiceChange(method);
                }
            });
        }
    }

    public interface OnSingleChoiceChangeListener {
        /**
         * Receives a method constant from MAIN_METHODS or COIN_METHODS, never an array index.
         */
        void onSingleChoiceChange(int method);
    }

    public interface OnCheckChangeListener {
        /**
         * Receives the coin method current at toggle time and the box's new state.
         */
        void onCheckChange(int method, boolean isChecked);
    }
}
