/*
 * Holds the app's custom C2D_MESSAGE permission name as a code constant.
 */
package com.ws.WinCam;

/**
 * Manifest
 * FCM permission
 */

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ws.WinCam.permission.C2D_MESSAGE";
    }
}
