/*
 * Shows a tooltip marker on an MPAndroidChart candlestick chart with the time, high, low and
 * volume of the highlighted candle. The caller sets the base and quote symbols and the interval
 * with setCurrencyInfo before highlights happen. refreshContent reads the HistoryPrice stored as
 * each CandleEntry's data and fills the text views. It records in mNeedShow whether a candle was
 * hit, and draw checks that flag, so the two methods must run in that order for each highlight.
 */
package com.ixvimex.portfolio;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.database.MarketKLineRequest;
import com.ixvimex.portfolio.utils.Common;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.portfolio.cryptopia_tracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomMarkView extends MarkerView{
	private TextView mTextViewTime = null;
	private TextView mTextViewHigh = null;
	private TextView mTextViewLow = null;
	private TextView mTextViewVol = null;
	private TextView mTextVolTitle = null;
	
	/**
	 * mBase is appended to the volume and mQuote to the high and low prices. Until setCurrencyInfo
	 * is called, both are null, and String.format prints them as the text null.
	 */
	private String mBase = null;
	private String mQuote = null;
	/**
	 * Compared with the MarketKLineRequest interval constants to pick the time format.
	 */
	private int mCurrentInterval = 0;
	private List<HistoryPrice> mHistoryPriceList = null;
	/**
	 * Written by refreshContent and read by draw, so a highlight on a non-candle entry draws
	 * nothing.
	 */
	private boolean mNeedShow = true; 
	
	public CustomMarkView(Context context, int layoutResource) {
		super(context, layoutResource);
		
		// These ids must exist in the layoutResource passed to the constructor; a missing id
		// leaves its field null and refreshContent then throws.
		mTextViewTime = findViewById(R.id.marker_time);
		mTextViewHigh = findViewById(R.id.marker_high);
		mTextViewLow = findViewById(R.id.marker_low);
		mTextViewVol = findViewById(R.id.marker_vol);
		mTextVolTitle = findViewById(R.id.title_vol);
	}
	
	public void setCurrencyInfo(String base, String quote, int currentIntervalType) {
		mBase = base;
		mQuote = quote;
		mCurrentInterval = currentIntervalType;
	}
	
	public void setHistoryPriceList(List<HistoryPrice> list) {
		mHistoryPriceList = list;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// Only candle entries carry a HistoryPrice; any other entry type hides the marker.
		if( e instanceof CandleEntry ){
			mNeedShow = true;
			// Assumes the candle's data was set to a HistoryPrice with a non-null date; other data
			// throws ClassCastException, and null data throws NullPointerException.
			HistoryPrice historyPrice = (HistoryPrice)((CandleEntry) e).getData();
			
			// Time information for ToolTips
			SpannableString spannableStr = null;
			if( mCurrentInterval == MarketKLineRequest.KLINE_INTERVAL_HOUR ){
				// Hourly candles show only the clock time, for example "14:30", in the device's
				// default time zone.
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
				String timeStr = fmt.format(new Date(historyPrice.date.getTime()));
				spannableStr = new SpannableString(timeStr);
				spannableStr.setSpan(new TextAppearanceSpan(getContext(), R.style.klineStyle1), 0, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if( mCurrentInterval == MarketKLineRequest.KLINE_INTERVAL_DAY ){
				// Daily candles show month and day only.
				SimpleDateFormat fmt = new SimpleDateFormat("MM/dd");
				String timeStr = fmt.format(new Date(historyPrice.date.getTime()));
				spannableStr = new SpannableString(timeStr);
				spannableStr.setSpan(new TextAppearanceSpan(getContext(), R.style.klineStyle1), 0, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				long begin = historyPrice.date.getTime();
				long end = begin;
				if( historyPrice.endDate != null )
					end = historyPrice.endDate.getTime();
				SimpleDateFormat fmt = new SimpleDateFormat("MM/dd");
				String beginText = fmt.format(new Date(begin));
				String endText = fmt.format(new Date(end));
				String timeStr = String.format("%s - %s", beginText, endText);
				spannableStr = new SpannableString(timeStr);
				spannableStr.setSpan(new TextAppearanceSpan(getContext(), R.style.klineStyle1), 0, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mTextViewTime.setText(spannableStr);
			
			
			// high information for ToolTips
			String strHigh = String.format("%s %s", Common.precisionPrice(historyPrice.high), mQuote);
			spannableStr = new SpannableString(strHigh);
			spannableStr.setSpan(new TextAppearanceSpan(getContext(), R.style.klineStyle1), 0, strHigh.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextViewHigh.setText(spannableStr);
			
			// low information for ToolTips
			String strLow = String.format("%s %s", Common.precisionPrice(historyPrice.low), mQuote);
			spannableStr = new SpannableString(strLow);
			spannableStr.setSpan(new TextAppearanceSpan(getContext(), R.style.klineStyle1), 0, strLow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextViewLow.setText(spannableStr);
			
			// Vol information for ToolTips
			if( historyPrice.volume > 0 ) {
				String strVol = String.format("%s %s", Common.precisionPrice(historyPrice.volume), mBase);
				spannableStr = new SpannableString(strVol);
				spannableStr.setSpan(new TextAppearanceSpan(getContext(), R.style.klineStyle1), 0, strVol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextViewVol.setText(spannableStr);
				mTextViewVol.setVisibility(View.VISIBLE);
				mTextVolTitle.setVisibility(View.VISIBLE);
			}
			else {
				mTextViewVol.setVisibility(View.GONE);
				mTextVolTitle.setVisibility(View.GONE);
			}
			
			// Called after the text is set so the superclass measures and lays out the marker for
			// the new content.
			super.refreshContent(e, highlight);
		} else {
			// Cleared here so that draw skips this highlight.
			mNeedShow = false;
			setVisibility(View.GONE);
		}
		
	}

	@Override
	public void draw(Canvas canvas, float posX, float posY) {
		// Skips drawing when the last refreshContent did not receive a candle entry.
		if (mNeedShow) {
			super.draw(canvas, posX, posY);
		}
	}

}
