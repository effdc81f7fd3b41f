package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps client (see README): a line on the map; a new width or colour
 * redraws the map view it belongs to.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final View view;
    private float width = 10;
    private int color = Color.BLACK;

    public Polyline(List<LatLng> points, View view) {
        this.points = new ArrayList<>(points);
        this.view = view;
    }

    public void setWidth(float width) {
        this.width = width;
        view.invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        view.invalidate();
    }

    public void setJointType(int jointType) {
        // every joint is drawn round
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
