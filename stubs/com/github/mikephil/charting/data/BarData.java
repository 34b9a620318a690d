// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data.BarData): the
// BarDataSets of a chart.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
}
