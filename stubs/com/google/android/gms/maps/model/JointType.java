package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps client (see README): how line segments meet.
 */
public final class JointType {
    public static final int DEFAULT = 0;
    public static final int ROUND = 2;
}
