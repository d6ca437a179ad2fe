/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a y axis.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis (the chart has a left and a right one).
 */
public class YAxis extends AxisBase {
}
