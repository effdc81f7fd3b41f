package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

/**
 * Stand-in for libVLC (see README): the video output a player draws into.
 */
public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vout);
        void onSurfacesDestroyed(IVLCVout vout);
    }

    void setVideoView(SurfaceView view);
    void addCallback(Callback callback);
    void removeCallback(Callback callback);
    void attachViews();
    void detachViews();
    void setWindowSize(int width, int height);
}
