// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data.LineData): the
// LineDataSets of a chart.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
