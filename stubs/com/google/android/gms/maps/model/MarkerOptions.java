package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps client (see README): a marker, drawn as a dot at its position.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        // drawn as a plain dot whatever the icon
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
