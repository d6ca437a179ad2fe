/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): base of a chart's data.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a chart shows, in order. The list handed in is kept, not copied.
 */
public abstract class ChartData<T> {

    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The set at index, or null if there is none. */
    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    /** Appends a set; null is ignored. */
    public void addDataSet(T dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    /** Keeps the sets; there is nothing to recompute without a renderer. */
    public void notifyDataChanged() {
    }
}
