package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: a pie drawn with one
 * slice per entry, each sized by its value and filled with the data set's colour, clockwise from
 * the rotation angle. Labels, values, legend, hole and touch are not drawn or handled.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private float rotationAngle = 270;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Only redraws, ignoring the duration and easing, whereas MPAndroidChart animates the slices
     * in along Y.
     */
    public void animateY(int durationMillis, Easing easing) {
        invalidate();
    }

    /**
     * Only redraws, ignoring the highlights, whereas MPAndroidChart marks the given values.
     */
    public void highlightValues(Object[] highlights) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet dataSet = data.getDataSet();
        float total = 0;
        for (int i = 0; i < dataSet.getEntries().size(); i++) total += dataSet.getEntries().get(i).getValue();
        if (total <= 0) return;

        float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
        RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint space = new Paint(Paint.ANTI_ALIAS_FLAG);
        space.setStyle(Paint.Style.STROKE);
        space.setColor(Color.WHITE);
        space.setStrokeWidth(dataSet.getSliceSpace());
        float angle = rotationAngle;
        for (int i = 0; i < dataSet.getEntries().size(); i++) {
            float sweep = dataSet.getEntries().get(i).getValue() / total * 360f;
            fill.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, fill);
            if (dataSet.getSliceSpace() > 0) canvas.drawArc(oval, angle, sweep, true, space);
            angle += sweep;
        }
    }

    /**
     * This and every setter below have empty bodies, while MPAndroidChart uses them for percentage
     * values, the hole, centre text, rotation, tap highlighting and entry labels.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }
}
