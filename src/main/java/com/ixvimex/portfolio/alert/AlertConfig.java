/*
 * Holds one price alert for a market and base:quote pair: above and below targets kept as strings,
 * the current price, an enabled flag, a frequency and a timestamp. It moves between components as
 * a Parcelable and can be duplicated with the copy constructor or copyFrom. Its natural ordering
 * puts enabled alerts first, then newer ones, then orders by pair and by targets, and the adapter
 * sorts its list with it.
 */
package com.ixvimex.portfolio.alert;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvimex.portfolio.utils.NumericUtil;

/**
 * Alert config.
 */
public final class AlertConfig implements Parcelable, Comparable<AlertConfig> {

    /**
     * Rebuilds instances through the Parcel constructor, so it relies on the field order kept by
     * writeToParcel.
     */
    public static final Creator<AlertConfig> CREATOR = new Creator<AlertConfig>() {

        @Override
        public AlertConfig createFromParcel(Parcel in) {
            return new AlertConfig(in);
        }

        @Override
        public AlertConfig[] newArray(int size) {
            return new AlertConfig[size];
        }

    };

    /**
     * The default constructor sets this to the creation time, and compareTo sorts larger values
     * first. The list screen overwrites it through updateTimeMillis.
     */
    private long mTimeMillis;

    private String mMarket;
    private String mBase;
    private String mQuote;

    private double mPriceCurrent;
    private String mPriceAbove;
    private String mPriceBelow;

    /**
     * New alerts start enabled with a frequency of 1. Parcels and the copy constructor carry both
     * values.
     */
    private boolean mEnable = true;
    private int mFrequency = 1;

    public AlertConfig() {
        mTimeMillis = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in only one of the two methods shifts every later read. The flag travels as an int
     * through NumericUtil.
     */
    protected AlertConfig(Parcel in) {
        mTimeMillis = in.readLong();
        mMarket = in.readString();
        mBase = in.readString();
        mQuote = in.readString();
        mPriceCurrent = in.readDouble();
        mPriceAbove = in.readString();
        mPriceBelow = in.readString();
        mEnable = NumericUtil.int2bool(in.readInt());
        mFrequency = in.readInt();
    }

    /**
     * Copies field by field; the string fields end up sharing the same String objects as the
     * source.
     */
    public AlertConfig(@NonNull AlertConfig source) {
        mTimeMillis = source.mTimeMillis;
        mMarket = source.mMarket;
        mBase = source.mBase;
        mQuote = source.mQuote;
        mPriceCurrent = source.mPriceCurrent;
        mPriceAbove = source.mPriceAbove;
        mPriceBelow = source.mPriceBelow;
        mEnable = source.mEnable;
        mFrequency = source.mFrequency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimeMillis);
        dest.writeString(mMarket);
        dest.writeString(mBase);
        dest.writeString(mQuote);
        dest.writeDouble(mPriceCurrent);
        dest.writeString(mPriceAbove);
        dest.writeString(mPriceBelow);
        dest.writeInt(NumericUtil.bool2int(mEnable));
        dest.writeInt(mFrequency);
    }

    @Override
    public int compareTo(@NonNull AlertConfig another) {
        // Arguments are swapped for the flag, the time and the above target, so those sort
        // descending: enabled before disabled, and times 2000 before 1000. Market, base, quote and
        // the below target sort ascending.
        int compareResult = Boolean.compare(another.mEnable, mEnable);
        if (compareResult == 0) {
            compareResult = Long.compare(another.mTimeMillis, mTimeMillis);
            if (compareResult == 0) {
                // A null market, base or quote is compared as an empty string, so it does not
                // throw and ties with an empty one.
                compareResult = stringNonNull(mMarket).compareTo(stringNonNull(another.getMarket()));
                if (compareResult == 0) {
                    compareResult = stringNonNull(mBase).compareTo(stringNonNull(another.getBase()));
                    if (compareResult == 0) {
                        compareResult = stringNonNull(mQuote).compareTo(stringNonNull(another.getQuote()));
                        if (compareResult == 0) {
                            // The targets are stored as strings but compared as the doubles
                            // NumericUtil.parseDouble returns, not in text order.
                            final double priceAbove = NumericUtil.parseDouble(mPriceAbove);
                            final double anotherPriceAbove = NumericUtil.parseDouble(another.mPriceAbove);
                            compareResult = Double.compare(anotherPriceAbove, priceAbove);
                            if (compareResult == 0) {
                                final double priceBelow = NumericUtil.parseDouble(mPriceBelow);
                                final double anotherPriceBelow = NumericUtil.parseDouble(another.mPriceBelow);
                                compareResult = Double.compare(priceBelow, anotherPriceBelow);
                            }
                        }
                    }
                }
            }
        }
        return compareResult;
    }

    /**
     * Copy config info from source.
     *
     * @param source The source config.
     */
    public void copyFrom(@Nullable AlertConfig source) {
        // A null source leaves this config unchanged. Every field except mEnable is copied, so the
        // receiver keeps its own enabled flag.
        if (source != null) {
            mTimeMillis = source.mTimeMillis;

            mMarket = source.mMarket;
            mBase = source.mBase;
            mQuote = source.mQuote;

            mPriceCurrent = source.mPriceCurrent;
            mPriceAbove = source.mPriceAbove;
            mPriceBelow = source.mPriceBelow;

            mFrequency = source.mFrequency;
        }
    }

    /**
     * Update the time.
     *
     * @param timeMillis The time in milliseconds.
     */
    public void updateTimeMillis(long timeMillis) {
        mTimeMillis = timeMillis;
    }

    public String getMarket() {
        return mMarket;
    }

    public void setMarket(String market) {
        mMarket = market;
    }

    public String getBase() {
        return mBase;
    }

    public void setBase(String base) {
        mBase = base;
    }

    public String getQuote() {
        return mQuote;
    }

    public void setQuote(String quote) {
        mQuote = quote;
    }

    public double getPriceCurrent() {
        return mPriceCurrent;
    }

    public void setPriceCurrent(double priceCurrent) {
        mPriceCurrent = priceCurrent;
    }

    public String getPriceAbove() {
        return mPriceAbove;
    }

    public void setPriceAbove(String priceAbove) {
        mPriceAbove = priceAbove;
    }

    public String getPriceBelow() {
        return mPriceBelow;
    }

    public void setPriceBelow(String priceBelow) {
        mPriceBelow = priceBelow;
    }

    @NonNull
    private String stringNonNull(@Nullable String value) {
        return value == null ? "" : value;
    }

}
