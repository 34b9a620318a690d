// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data.ChartData): the data
// sets of one kind, and the x range they span (recounted by notifyDataChanged).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> mDataSets = new ArrayList<>();
    private float mXMin = Float.MAX_VALUE;
    private float mXMax = -Float.MAX_VALUE;

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void addDataSet(T dataSet) {
        mDataSets.add(dataSet);
        notifyDataChanged();
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return false;
        }
        mDataSets.remove(index);
        notifyDataChanged();
        return true;
    }

    public void notifyDataChanged() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (T dataSet : mDataSets) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                mXMin = Math.min(mXMin, x);
                mXMax = Math.max(mXMax, x);
            }
        }
    }

    /** Float.MAX_VALUE when there are no entries. */
    public float getXMin() {
        return mXMin;
    }

    /** -Float.MAX_VALUE when there are no entries. */
    public float getXMax() {
        return mXMax;
    }
}
