// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight.Highlight): the
// data set index of a highlighted entry.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final int mDataSetIndex;

    public Highlight(int dataSetIndex) {
        mDataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
