/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the bar sets of a bar chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * The bar sets a bar chart shows.
 */
public class BarData extends ChartData<IBarDataSet> {

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }
}
