/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): base of the chart components.
 */
package com.github.mikephil.charting.components;

/**
 * Whether a component (axis, legend, description, limit line) is shown.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
