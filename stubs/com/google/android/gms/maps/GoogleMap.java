package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps client (see README): keeps the lines, markers and camera it is
 * given and draws them on its fragment's view as plain lines and dots around the camera target,
 * 256 * 2^zoom pixels to 360 degrees.
 */
public final class GoogleMap {
    private final View view;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(View view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints(), view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /**
     * Returns nothing here, while the Maps API returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        view.invalidate();
    }

    /**
     * Jumps to the new camera at once, while the Maps API animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.parseColor("#E8E4D8"));
        double scale = 256 * Math.pow(2, zoom) / 360;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : polylines) {
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), scale, width), y(points.get(i - 1), scale, height),
                        x(points.get(i), scale, width), y(points.get(i), scale, height), paint);
            }
        }
        paint.setColor(Color.BLUE);
        for (MarkerOptions marker : markers) {
            canvas.drawCircle(x(marker.getPosition(), scale, width), y(marker.getPosition(), scale, height), 12, paint);
        }
    }

    private float x(LatLng point, double scale, int width) {
        return (float) (width / 2 + (point.longitude - target.longitude) * scale);
    }

    /**
     * Latitude maps linearly to pixels here, unlike the Mercator projection of Google Maps, so
     * shapes stretch away from the equator.
     */
    private float y(LatLng point, double scale, int height) {
        return (float) (height / 2 - (point.latitude - target.latitude) * scale);
    }
}
