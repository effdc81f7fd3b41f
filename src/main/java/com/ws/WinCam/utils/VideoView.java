/*
 * SurfaceView that hands its drawing surface to an FFMpeg player. init runs from every
 * constructor: it sets an RGBA_8888 pixel format, keeps the holder's Surface and creates the
 * player. startPlay and startPlayFile each start a new thread that passes a path and that Surface
 * to the player, so the caller returns at once. stopPlay calls the player directly on the caller's
 * thread.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
    FFMpeg      ffMpeg;
    Surface     surface;

    public  VideoView(Context context){
        this(context,null);
    }

    public  VideoView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public  VideoView(Context context, AttributeSet attrs, int defStyleAttr){
        super   (context, attrs, defStyleAttr);
        init    ();
    }

    public void init(){
        getHolder   ().setFormat(PixelFormat.RGBA_8888);
        // The Surface is read once here and reused for every playback request.
        surface     = getHolder().getSurface();
        ffMpeg      = new FFMpeg();
        if (surface == null) {
            Log.e("Bob", "Surface == null");
        }
        Log.d("Bob", "Surface [" + surface + "]");
        return;
    }

    public void startPlay(String videoPath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("VideoView", "---->> play RTSP streaming by native");
                ffMpeg.playMyMedia(videoPath, surface);
            }
        }).start();
        return;
    }

    public void startPlayFile(String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ffMpeg.playFile(filePath, surface);
            }
        }).start();
        return;
    }

    public void stopPlay(){
        ffMpeg.stopPlay();
        return;
    }
}
