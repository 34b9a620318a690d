// Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting.charts.CombinedChart):
// keeps its CombinedData and axes, a visible x window (fitScreen, setVisibleXRangeMaximum,
// moveViewToX) and draws plainly: volume bars against the right axis, candles and the line against
// the left axis, the x labels from the x axis formatter, and the marker at the highlighted candle.
// Touch gestures are not rebuilt, so their settings are accepted only; the y range always fits the
// visible entries. highlightValue(x, dataSetIndex) highlights the candle at x of the candle data's
// set dataSetIndex and refreshes the marker with it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class CombinedChart extends Chart {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private CombinedData mData;
    private float mXChartMin;
    private float mXChartMax;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mLowestVisibleX;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor = 0xFFF0F0F0;
    private Highlight mHighlight;
    private CandleEntry mHighlightedEntry;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Sets the data and clears the highlight. */
    public void setData(CombinedData data) {
        mData = data;
        mHighlight = null;
        mHighlightedEntry = null;
        notifyDataSetChanged();
    }

    public CombinedData getCombinedData() {
        return mData;
    }

    /** Recounts the x range of the data and redraws. */
    public void notifyDataSetChanged() {
        mXChartMin = Float.MAX_VALUE;
        mXChartMax = -Float.MAX_VALUE;
        for (ChartData<?> data : allData()) {
            if (data.getXMin() <= data.getXMax()) {
                mXChartMin = Math.min(mXChartMin, data.getXMin());
                mXChartMax = Math.max(mXChartMax, data.getXMax());
            }
        }
        if (mXChartMin > mXChartMax) {
            mXChartMin = 0f;
            mXChartMax = 0f;
        }
        invalidate();
    }

    public float getXChartMax() {
        return mXChartMax;
    }

    /** Shows the whole x range. */
    public void fitScreen() {
        mVisibleXRangeMaximum = Float.MAX_VALUE;
        mLowestVisibleX = mXChartMin;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        moveViewToX(mLowestVisibleX);
    }

    /** Scrolls so that the visible window starts at xValue, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        float range = Math.min(mVisibleXRangeMaximum, mXChartMax - mXChartMin);
        mLowestVisibleX = Math.max(mXChartMin, Math.min(xValue, mXChartMax - range));
        invalidate();
    }

    public float getLowestVisibleX() {
        return mLowestVisibleX;
    }

    public float getHighestVisibleX() {
        return mLowestVisibleX + Math.min(mVisibleXRangeMaximum, mXChartMax - mXChartMin);
    }

    /**
     * Highlights the candle at x of the candle data's set dataSetIndex and hands it to the marker's
     * refreshContent. No candle there clears the highlight.
     */
    public void highlightValue(float x, int dataSetIndex) {
        mHighlight = null;
        mHighlightedEntry = null;
        if (mData != null && mData.getCandleData() != null
                && dataSetIndex >= 0 && dataSetIndex < mData.getCandleData().getDataSetCount()) {
            CandleDataSet set = mData.getCandleData().getDataSetByIndex(dataSetIndex);
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i).getX() == x) {
                    mHighlight = new Highlight(dataSetIndex);
                    mHighlightedEntry = set.getEntryForIndex(i);
                    // MPAndroidChart refreshes the marker while drawing it on each frame. Here
                    // refreshContent runs only once, when the highlight is set, and onDraw only
                    // calls draw.
                    if (getMarker() != null) {
                        getMarker().refreshContent(mHighlightedEntry, mHighlight);
                    }
                    break;
                }
            }
        }
        invalidate();
    }

    private List<ChartData<?>> allData() {
        List<ChartData<?>> list = new ArrayList<>();
        if (mData != null) {
            if (mData.getBarData() != null) list.add(mData.getBarData());
            if (mData.getCandleData() != null) list.add(mData.getCandleData());
            if (mData.getLineData() != null) list.add(mData.getLineData());
        }
        return list;
    }

    private boolean hasEntries() {
        for (ChartData<?> data : allData()) {
            if (data.getXMin() <= data.getXMax()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            super.onDraw(canvas);
            return;
        }
        float labelSize = mXAxis.getTextSize() * mDensity;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - labelSize * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        float lowX = getLowestVisibleX();
        float highX = getHighestVisibleX();
        float slot = (right - left) / (highX - lowX + 1f);
        float[] leftRange = yRange(YAxis.AxisDependency.LEFT, mAxisLeft, lowX, highX);
        float[] rightRange = yRange(YAxis.AxisDependency.RIGHT, mAxisRight, lowX, highX);

        for (DataSet<?> set : dataSets()) {
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
            Path line = new Path();
            boolean first = true;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < lowX || e.getX() > highX) {
                    continue;
                }
                float cx = left + (e.getX() - lowX + 0.5f) * slot;
                if (set instanceof CandleDataSet) {
                    drawCandle(canvas, (CandleDataSet) set, (CandleEntry) e, cx, slot, range, top, bottom);
                } else if (set instanceof BarDataSet) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor());
                    // Bars start at the lowest visible value of their axis (or its set minimum),
                    // so the smallest bar has no height. MPAndroidChart draws bars up from zero.
                    canvas.drawRect(cx - slot * 0.4f, yPos(e.getY(), range, top, bottom),
                            cx + slot * 0.4f, yPos(range[0], range, top, bottom), mPaint);
                } else {
                    float cy = yPos(e.getY(), range, top, bottom);
                    if (first) {
                        line.moveTo(cx, cy);
                        first = false;
                    } else {
                        line.lineTo(cx, cy);
                    }
                }
            }
            // Lines are drawn as a plain path only. MPAndroidChart also draws a circle and a value
            // label at each entry by default.
            if (set instanceof LineDataSet) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mDensity);
                mPaint.setColor(set.getColor());
                canvas.drawPath(line, mPaint);
            }
        }

        // Only x labels are drawn. By default MPAndroidChart also draws the axis lines, grid lines
        // and labels of both y axes.
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        int labelCount = Math.max(1, mXAxis.getLabelCount());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextSize(labelSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labelCount; i++) {
            float x = (float) Math.floor(lowX + (highX - lowX) * (i + 0.5f) / labelCount);
            String label = formatter != null ? formatter.getFormattedValue(x, mXAxis) : String.valueOf(x);
            canvas.drawText(label, left + (x - lowX + 0.5f) * slot, bottom + labelSize * 1.2f, mPaint);
        }

        if (mHighlightedEntry != null && mHighlightedEntry.getX() >= lowX && mHighlightedEntry.getX() <= highX) {
            CandleDataSet set = mData.getCandleData().getDataSetByIndex(mHighlight.getDataSetIndex());
            float cx = left + (mHighlightedEntry.getX() - lowX + 0.5f) * slot;
            float cy = yPos(mHighlightedEntry.getY(), leftRange, top, bottom);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getHighlightLineWidth() * mDensity);
            mPaint.setColor(set.getHighLightColor());
            canvas.drawLine(cx, top, cx, bottom, mPaint);
            canvas.drawLine(left, cy, right, cy, mPaint);
            if (getMarker() != null) {
                getMarker().draw(canvas, cx, cy);
            }
        }
    }

    private void drawCandle(Canvas canvas, CandleDataSet set, CandleEntry e, float cx, float slot,
                            float[] range, float top, float bottom) {
        int color;
        Paint.Style style;
        if (e.getClose() > e.getOpen()) {
            color = set.getIncreasingColor();
            style = set.getIncreasingPaintStyle();
        } else if (e.getClose() < e.getOpen()) {
            color = set.getDecreasingColor();
            style = set.getDecreasingPaintStyle();
        } else {
            color = set.getNeutralColor();
            style = Paint.Style.STROKE;
        }
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getShadowWidth() * mDensity);
        canvas.drawLine(cx, yPos(e.getHigh(), range, top, bottom), cx, yPos(e.getLow(), range, top, bottom), mPaint);
        mPaint.setStyle(style);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawRect(cx - slot * 0.4f, yPos(Math.max(e.getOpen(), e.getClose()), range, top, bottom),
                cx + slot * 0.4f, yPos(Math.min(e.getOpen(), e.getClose()), range, top, bottom), mPaint);
    }

    private List<DataSet<?>> dataSets() {
        List<DataSet<?>> sets = new ArrayList<>();
        for (ChartData<?> data : allData()) {
            for (int i = 0; i < data.getDataSetCount(); i++) {
                sets.add(data.getDataSetByIndex(i));
            }
        }
        return sets;
    }

    /** The lowest and highest values of the visible entries on one axis, or the axis minimum. */
    private float[] yRange(YAxis.AxisDependency dependency, YAxis axis, float lowX, float highX) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<?> set : dataSets()) {
            if (set.getAxisDependency() != dependency) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < lowX || e.getX() > highX) {
                    continue;
                }
                float low = e instanceof CandleEntry ? ((CandleEntry) e).getLow() : e.getY();
                float high = e instanceof CandleEntry ? ((CandleEntry) e).getHigh() : e.getY();
                min = Math.min(min, low);
                max = Math.max(max, high);
            }
        }
        // Only a set axis minimum is applied. MPAndroidChart also honours a set axis maximum and
        // pads the computed range with the axis' top and bottom space.
        if (!Float.isNaN(axis.getAxisMinimum())) {
            min = axis.getAxisMinimum();
        }
        if (min > max) {
            return new float[] {0f, 1f};
        }
        // A flat range gets 1 added at the top only; MPAndroidChart widens it by 1 on both sides.
        if (min == max) {
            max = min + 1f;
        }
        return new float[] {min, max};
    }

    private static float yPos(float value, float[] range, float top, float bottom) {
        return bottom - (value - range[0]) / (range[1] - range[0]) * (bottom - top);
    }
}
