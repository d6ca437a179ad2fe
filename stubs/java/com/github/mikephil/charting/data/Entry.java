/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): one point of a chart.
 */
package com.github.mikephil.charting.data;

/**
 * A point at (x, y).
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
