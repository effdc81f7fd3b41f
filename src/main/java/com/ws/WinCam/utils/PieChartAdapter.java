/*
 * Plain data holder for one pie slice: a label, a legend string, a colour and an angle in degrees,
 * all set in the constructor and changeable through setters. PieChartView reads getAngle as the
 * slice's sweep and draws the label and legend text inside the slice.
 */
package com.ws.WinCam.utils;

public class PieChartAdapter {
    private String label;
    private String legend;
    private int color;
    private int angle;

    public PieChartAdapter(String label, String legend, int color, int angle){
        this.label = label;
        this.legend = legend;
        this.color = color;
        this.angle = angle;
    }

    public void setLabel(String label){
        this.label = label;
    }
    public String getLabel(){
        return label;
    }

    public void setLegend(String legend){
        this.legend = legend;
    }
    public String getLegend(){
        return legend;
    }

    public void setColor(int color){
        this.color = color;
    }
    public int getColor(){
        return color;
    }

    public void setAngle(int angle){
        this.angle = angle;
    }
    public int getAngle(){
        return angle;
    }
}
