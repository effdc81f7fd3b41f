package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: the percentage format of
 * slice values, which this replacement does not write.
 */
public class PercentFormatter {
    public PercentFormatter(PieChart chart) {
    }
}
