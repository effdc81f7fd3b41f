package com.github.mikephil.charting.utils;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: a point.
 */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
