/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): type of a bar data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A set of points drawn as bars.
 */
public interface IBarDataSet {
}
