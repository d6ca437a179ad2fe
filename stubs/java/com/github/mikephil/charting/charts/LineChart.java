/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting): line chart view.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

/**
 * A chart holding {@link LineData}; inflatable from layouts.
 */
public class LineChart extends Chart<LineData> implements LineDataProvider {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
