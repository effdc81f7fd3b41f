package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps client (see README): told when SupportMapFragment's map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
