/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the chart's description text.
 */
package com.github.mikephil.charting.components;

/**
 * The description component; only its enabled state is set.
 */
public class Description extends ComponentBase {
}
