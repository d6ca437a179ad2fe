package com.evdavan.william.manager;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Looks after one line chart of the history screen. HistoryActivity keeps a field of this type
 * but currently builds its chart data itself, so the manager only holds the chart it manages.
 */
public class DynamicLineChartManager {

    private final LineChart lineChart;

    public DynamicLineChartManager(LineChart lineChart) {
        this.lineChart = lineChart;
    }
}
