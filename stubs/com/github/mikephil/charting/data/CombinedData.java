// Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting.data.CombinedData): the
// candle, bar and line data a CombinedChart draws together.
package com.github.mikephil.charting.data;

public class CombinedData {
    private CandleData mCandleData;
    private BarData mBarData;
    private LineData mLineData;

    public void setData(CandleData data) {
        mCandleData = data;
    }

    public void setData(BarData data) {
        mBarData = data;
    }

    public void setData(LineData data) {
        mLineData = data;
    }

    public CandleData getCandleData() {
        return mCandleData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public LineData getLineData() {
        return mLineData;
    }
}
