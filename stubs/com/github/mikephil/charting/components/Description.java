package com.github.mikephil.charting.components;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: the chart's
 * description text, which this replacement does not draw.
 */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
