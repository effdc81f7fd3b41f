package com.ws.WinCam.utils;

import android.util.Log;

/**
 * App-wide log under one tag, for the classes that keep no tag of their own.
 */
public class SysLog {
    /**
     * Both d and e log under this single tag.
     */
    private static String tag = "WinCam";

    public static void d(String str){
        Log.d(tag, str);
    }

    public static void e(String str){
        Log.e(tag, str);
    }
}
