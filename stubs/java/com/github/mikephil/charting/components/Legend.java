/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the chart legend.
 */
package com.github.mikephil.charting.components;

/**
 * The legend and the form of its keys.
 */
public class Legend extends ComponentBase {

    /** The shape drawn beside each legend label. */
    public enum LegendForm {
        LINE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
