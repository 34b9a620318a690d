// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend): only the
// legend form the app gives its data sets; no legend is drawn.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        EMPTY
    }
}
