/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): type of a chart that provides
 * line data (the line chart).
 */
package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * A chart that holds line data.
 */
public interface LineDataProvider {
}
