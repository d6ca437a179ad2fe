/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): base of the axes.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Holds the axis settings the app sets.
 */
public abstract class AxisBase extends ComponentBase {

    private DashPathEffect gridDashPathEffect;
    private boolean drawLimitLinesBehindData;
    private float granularity = 1f;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum;

    /** Grid lines drawn dashed: dash length, gap length and phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        this.drawLimitLinesBehindData = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The lowest value of the axis (0 unless the data set one). */
    public float getAxisMinimum() {
        return axisMinimum;
    }
}
