package com.ws.WinCam.utils;

import android.view.Surface;

/**
 * Stand-in for the native FFmpeg player that VideoView binds (see README); the native library is
 * not in the project, so nothing is decoded: each call only logs what it was asked to do.
 */
public class FFMpeg {
    public void playMyMedia(String url, Surface surface) {
        SysLog.d("FFMpeg stand-in: play stream [" + url + "]");
    }

    public void playFile(String path, Surface surface) {
        SysLog.d("FFMpeg stand-in: play file [" + path + "]");
    }

    public void stopPlay() {
        SysLog.d("FFMpeg stand-in: stop");
    }
}
