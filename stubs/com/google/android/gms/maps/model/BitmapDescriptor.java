package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps client (see README): the image of a marker, which the stand-in
 * map draws as a plain dot.
 */
public final class BitmapDescriptor {
}
