// Stand-in for MPAndroidChart's CandleData (com.github.mikephil.charting.data.CandleData): the
// CandleDataSets of a chart.
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {
}
