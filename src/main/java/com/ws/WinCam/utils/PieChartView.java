/*
 * Custom View that draws a pie chart from a list of PieChartAdapter slices. onDraw centres the pie
 * in the measured size. For a single slice it fills one full circle; otherwise it lays the slices
 * end to end from pieStartAngle, outlines each wedge's radii in white and writes its label and
 * legend inside. setPieNum and setPie replace the slice list and trigger a redraw, and setPie also
 * moves the start angle and the clamp angle. A view built through the two-argument constructor
 * starts with one grey 360-degree placeholder slice.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ws.WinCam.R;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {
    private String TAG = "PieChartView";

    private int pieNum = 0;
    private int pieNumMax = 3;
    private int pieNumMin = 1;

    private int pieNum1Color = 0;
    private int pieNum1Degree = 60;

    private int centerX = 0;
    private int centerY = 0;
    private int drawRadius = 0;
    /**
     * Running start angle of the next slice during onDraw, reset to pieStartAngle at the start of
     * every draw.
     */
    private int angleStart = 0;
    private int angleMax = 360;
    /**
     * Where the first slice begins, in Canvas degrees measured clockwise from the positive x-axis;
     * it comes from the pieStartAngle XML attribute or from setPie.
     */
    private int pieStartAngle = 0;
    private RectF rectF;
    private Paint paint;

    private List<Integer> degreeList = new ArrayList<>();
    private List<PieChartAdapter> pieList;

    public PieChartView(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor is the only one that reads attributes and adds the placeholder
     * slice. The three-argument one does neither, so a view built through it has a null list and
     * draws nothing until a setter runs.
     */
    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs);

        if (pieList == null) {
            pieList = new ArrayList<>();
            pieList.add(new PieChartAdapter("empty", "100", Color.parseColor("#DDDDDD"), 360));
        }
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null or empty list draws nothing at all.
        if ((pieList == null) || (pieList.size() <= 0)) {
            return;
        } else {
            //Init center
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
            // The radius is half the smaller side less a 10 px margin: a 400 x 300 view gives
            // centre (200, 150) and radius 140.
            if (centerX >= centerY) drawRadius = centerY - 10;
            else drawRadius = centerX - 10;

            LOGD("OnDraw Center [" + centerX + "] [" + centerY + "] [" + pieList.size() + "]");

            //Draw circle
            angleStart = pieStartAngle;
            // A single slice is drawn as a full circle in its colour, so its angle, label and
            // legend are not used.
            if (pieList.size() == 1) {
                drawCircle(canvas, centerX, centerY, drawRadius, pieList.get(0).getColor());
            } else {
                rectF = new RectF(centerX - drawRadius, centerY - drawRadius, centerX + drawRadius, centerY + drawRadius);

                for (int i = 0; i < this.pieList.size(); i++) {
                    drawArc(canvas, rectF, centerX, centerY, angleStart, pieList.get(i).getAngle(), pieList.get(i).getLabel(), pieList.get(i).getLegend(), pieList.get(i).getColor());
                    LOGD("I[" + i + "] [" + pieList.get(i).getLabel() + "] [" + pieList.get(i).getAngle() + "] [" + angleStart + "]");

                    // Each slice starts where the last one ended. With pieStartAngle 90, angleMax
                    // 360 and sweeps of 120 and 200, the slices cover 90 to 210 and 210 to 410.
                    // angleStart then reaches 410 and is clamped to 360, which affects only a
                    // later slice, not the sweep already drawn.
                    angleStart = angleStart + pieList.get(i).getAngle();
                    LOGD("II[" + i + "] [" + pieList.get(i).getLabel() + "] [" + pieList.get(i).getAngle() + "] [" + angleStart + "]");

                    if(angleStart > angleMax) angleStart = angleMax;
                }

                // A positive start angle leaves the span from 0 to pieStartAngle uncovered by the
                // loop, so it is filled with the pieUnused colour. It is drawn last, and so lies
                // over any slice that ran past 360.
                if(pieStartAngle>0){
                    drawArc(canvas, rectF, 0, pieStartAngle, getResources().getColor(R.color.pieUnused));
                }
            }
        }
    }

    //******* Public Function ********************************************************************************************
    public void setPieNum(List<PieChartAdapter> pieList) {
        // Replaces the slice list and redraws, keeping the current start angle and clamp angle.
        this.pieList = pieList;

        invalidate();
    }

    /**
     * The list must not be null here, because its size is read for the log line before the redraw.
     */
    public void setPie(List<PieChartAdapter> pieList, int tmpAngleStart, int tmpAngleMax) {
        this.pieList = pieList;
        pieStartAngle= tmpAngleStart;
        angleMax=tmpAngleMax;

        LOGD("setPie [" + this.pieList.size() + "] [" + tmpAngleStart + "]");

        invalidate();
    }

    //******* Init Function *********************************************************************************************
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PieChartView);
        // Reads the start angle attribute, defaulting to 0.
        pieStartAngle = a.getInteger(R.styleable.PieChartView_pieStartAngle, 0);
        a.recycle();
    }

    //******* Draw Function **********************************************************************************************
    private void drawCircle(Canvas canvas, int centerX, int centerY, int radius, int color) {
        Paint paint = new Paint();
        paint.setColor(color);

        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    private void drawArc(Canvas canvas, RectF rectF, int startAngle, int sweepAngle, int color) {
        Paint paint = new Paint();
        paint.setColor(color);

        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
    }

    private void drawPath(Canvas canvas, RectF rectF, int startAngle, int sweepAngle, int color) {
        float pos1[] = new float[2];

        Path path = new Path();
        Paint paint = new Paint();

        paint.setColor(Color.parseColor("#FF0000"));
        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);

        path.addArc(rectF, startAngle, sweepAngle);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(10);

        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);

        pathMeasure.getPosTan(0, pos1, null);
        path.moveTo(pos1[0], pos1[1]);
        path.lineTo(centerX, centerY);
        paint.setColor(Color.parseColor("#0000FF"));

        pathMeasure.getPosTan(pathMeasure.getLength(), pos1, null);
        path.moveTo(pos1[0], pos1[1]);
        path.lineTo(centerX, centerY);
        paint.setColor(Color.parseColor("#00FF00"));

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawPath(path, paint);
    }

    private void drawArc(Canvas canvas, RectF rectF, int startAngle, int sweepAngle, String label, int color) {

    }

    /**
     * Draws one filled wedge, then its two radii as 2 px white lines, then the label and legend
     * text. The arc's end points come from a PathMeasure at length 0 and at full length. The
     * centre parameters shadow the fields but receive the same values from onDraw.
     */
    private void drawArc(Canvas canvas, RectF rectF, int centerX, int centerY, int startAngle, int sweepAngle, String label, String legend, int color) {
        float pos1[] = new float[2];
        float pos2[] = new float[2];
        float pos3[] = new float[2];

        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);

        Path path1 = new Path();
        path1.addArc(rectF, startAngle, sweepAngle);
        PathMeasure pathMeasure1 = new PathMeasure();
        pathMeasure1.setPath(path1, false);
        pathMeasure1.getPosTan(0, pos1, null);
        pathMeasure1.getPosTan(pathMeasure1.getLength(), pos2, null);

        Path path2 = new Path();

        path2.moveTo(pos1[0], pos1[1]);
        path2.lineTo(centerX, centerY);
        path2.lineTo(pos2[0], pos2[1]);

        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        paint2.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawPath(path2, paint2);

        Path path3 = new Path();
        // Halving the sweep, with integer division, finds the arc's midpoint: for a 45-degree
        // slice it measures 22 degrees.
        path3.addArc(rectF, startAngle, sweepAngle / 2);

        PathMeasure pathMeasure2 = new PathMeasure();
        pathMeasure2.setPath(path3, false);

        pathMeasure2.getPosTan(pathMeasure2.getLength(), pos1, null);

        Path path4 = new Path();
        path4.moveTo(pos1[0], pos1[1]);
        path4.lineTo(centerX, centerY);

        pathMeasure2.setPath(path4, false);
        // The text anchor sits one third of the way from the arc midpoint towards the centre,
        // which is two thirds of the radius out: with radius 140, that is about 93 px from the
        // centre.
        pathMeasure2.getPosTan(pathMeasure2.getLength() * 1 / 3f, pos3, null);

        paint2.setColor(Color.parseColor("#FFFFFF"));
        paint2.setTextSize(25);
        float textSize = paint2.measureText(label);
        // Subtracting half the measured width centres each string horizontally on the anchor. The
        // legend goes 30 px below the label's baseline, and both are white at text size 25.
        canvas.drawText(label, pos3[0] - textSize / 2, pos3[1], paint2);

        paint2.setTextSize(25);
        float textSize2 = paint2.measureText(legend);
        canvas.drawText(legend, pos3[0] - textSize2 / 2, pos3[1] + 30, paint2);
    }

    private void LOGD(String value) {
        Log.d(TAG, value);
    }

}
