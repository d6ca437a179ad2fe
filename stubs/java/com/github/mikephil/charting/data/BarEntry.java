/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): one bar of a bar chart.
 */
package com.github.mikephil.charting.data;

/**
 * A bar at x with height y.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
