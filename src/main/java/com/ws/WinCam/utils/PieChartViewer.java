/*
 * PieChart subclass from the MPAndroidChart library that shows free against used storage as two
 * slices. Only the two-argument constructor calls initChart, which turns off the hole, legend,
 * entry labels, description, touch rotation and tap highlighting, starts a 1400 ms Y animation and
 * loads sample values. The other constructors keep library defaults and no data. setData rebuilds
 * the data set from whole gigabyte counts and redraws.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.ws.WinCam.R;

import java.util.ArrayList;

public class PieChartViewer extends PieChart {
    private String tag = "PieChartViewer";

    public PieChartViewer(Context context) {
        super(context);

    }

    public PieChartViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initChart();
    }

    public PieChartViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private  void initChart(){
        this.setUsePercentValues(true);
        this.getDescription().setEnabled(false);

        this.setDragDecelerationFrictionCoef(0.95f);

        this.setDrawHoleEnabled(false);
        this.setHoleColor(Color.GREEN);

        this.setTransparentCircleColor(Color.BLUE);
        this.setTransparentCircleAlpha(110);

        this.setDrawCenterText(true);

        this.setRotationAngle(270);
        // disable rotation of the chart by touch
        this.setRotationEnabled(false);
        this.setHighlightPerTapEnabled(false);

        Legend l = this.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);

        this.setEntryLabelColor(Color.BLACK);
        this.setEntryLabelTextSize(15f);
        this.setDrawEntryLabels(false);

        this.animateY(1400, Easing.EaseInOutQuad);

        // Sample values shown until the owner calls setData: 6 free and 10 used, so the slices
        // take 37.5% and 62.5%.
        this.setData(16,6,10);
    }

    /**
     * Slice sizes come from free and used alone; total only enters the zero check. Each label is
     * its text, a newline and the count with a G suffix. Values are not drawn on the slices, so
     * the percent formatter shows nothing while drawValues is off.
     */
    public void setData(int total, int free, int used) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(free, String.format("Free space\n%dG",free)));
        entries.add(new PieEntry(used, String.format("Used space\n%dG",used)));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);


        // grey out the chart when any value is zero
        ArrayList<Integer> colors = new ArrayList<>();
        // With total 16, free 0 and used 16, both slices take pieDisable, so a full drive shows in
        // the disabled colour.
        if (total==0||free==0||used==0) {
            colors.add(this.getResources().getColor(R.color.pieDisable));
            colors.add(this.getResources().getColor(R.color.pieDisable));
        }else {
            colors.add(this.getResources().getColor(R.color.pieFree));
            colors.add(this.getResources().getColor(R.color.pieUsed));
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(this));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setDrawValues(false);
        this.setData(data);

        // undo all highlights
        this.highlightValues(null);

        this.invalidate();
    }

    private void LOGD(String value){
        Log.d(tag,value);
    }

    private void LOGE(String value){
        Log.e(tag,value);
    }
}
