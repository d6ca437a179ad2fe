/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): base of the data sets.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with the drawing settings common to all set types.
 */
public abstract class DataSet<E extends Entry> {

    private List<E> values;
    private final String label;
    private int color;
    private int highLightColor;
    private boolean drawIcons = true;
    private float valueTextSize;

    public DataSet(List<E> values, String label) {
        this.values = values != null ? values : new ArrayList<E>();
        this.label = label;
    }

    /** Replaces the entries. */
    public void setValues(List<E> values) {
        this.values = values != null ? values : new ArrayList<E>();
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /** Keeps the entries; there is nothing to recompute without a renderer. */
    public void notifyDataSetChanged() {
    }
}
