/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the x axis.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis and where it is placed.
 */
public class XAxis extends AxisBase {

    /** Where the x axis is placed. */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
