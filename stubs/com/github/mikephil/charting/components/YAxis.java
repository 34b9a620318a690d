// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis): the chart's
// left or right value axis; a data set is scaled against the axis it depends on.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
