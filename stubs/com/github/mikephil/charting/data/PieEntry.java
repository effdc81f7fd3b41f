package com.github.mikephil.charting.data;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: one slice's value; its
 * label is not drawn.
 */
public class PieEntry {
    private final float value;

    public PieEntry(float value, String label) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
