// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis): its labels
// are drawn below the chart, the one position the app uses.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
