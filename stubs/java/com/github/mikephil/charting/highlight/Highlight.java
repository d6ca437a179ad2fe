/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a highlighted value.
 */
package com.github.mikephil.charting.highlight;

/**
 * Which value of the chart is highlighted; handed to selection listeners.
 */
public class Highlight {
}
