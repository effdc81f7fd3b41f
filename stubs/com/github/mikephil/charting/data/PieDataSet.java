package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: the slices of a pie
 * and their colours, used in turn.
 */
public class PieDataSet {
    private final List<PieEntry> entries;
    /**
     * Empty, so getColor throws before setColors, unlike MPAndroidChart's default colour.
     */
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setDrawIcons(boolean drawIcons) {
    }

    public void setIconsOffset(MPPointF offset) {
    }

    public void setSelectionShift(float shift) {
    }
}
