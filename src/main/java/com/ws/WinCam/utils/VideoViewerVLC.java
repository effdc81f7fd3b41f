/*
 * SurfaceView that plays video through LibVLC along two paths. init(...) builds a default LibVLC,
 * attaches an Android MediaController and opens a path string. Its event listener pauses on the
 * first Playing event, and controller actions go to an onMediaListener instead of to the player.
 * play(Uri) builds LibVLC with low-latency network options, turns hardware decoding off and only
 * logs player events. Both paths leave mLibVLC and mMediaPlayer in fields that the playback
 * methods use, so one of them has to run first; release tears them down in reverse order.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoViewerVLC extends SurfaceView implements IVLCVout.Callback {
    private String          tag                 = "VideoViewerVLC";
    private boolean         bDebug              = true;
    /**
     * Receives controller actions and end-of-media; when null, the controller's play, pause and
     * seek do nothing.
     */
    private onMediaListener mListener;
    private Context         context;

    /**
     * Media length in milliseconds, copied from the player on each Playing event; 0 until then, so
     * the controller shows no duration before playback starts.
     */
    private int             totalTime           = 0;
    /**
     * Reset by the path-based initPlayer methods, so each newly opened media is paused once on its
     * first Playing event.
     */
    private boolean         firstFrame          = false;

    private LibVLC          mLibVLC             = null;
    private MediaPlayer     mMediaPlayer        = null;
    private Media           mMedia              = null;
    private MediaController mMediaController    = null;
    /**
     * Set only on the Uri path; onLayout resizes the VLC window only while this is non-null.
     */
    private IVLCVout        vout                = null;

    private Uri             videoUri            = null;

    public interface        onMediaListener {
        void clickEvent     (String action,int val);
        void playerEvent    (String action);
    }

    /**
     * Action strings passed to onMediaListener: ENDREACHED goes through playerEvent, the other
     * three through clickEvent.
     */
    public static String    ENDREACHED          ="ENDREACHED";
    public static String    PAUSE               ="PAUSE";
    public static String    PLAY                ="PLAY";
    public static String    SEEK                ="SEEK";

    /**
     * The constructors only store the context; no player exists until an init or play(Uri) call.
     */
    public VideoViewerVLC(Context context) {
        super(context);

        LOGD("VideoViewerVLC - 1");
        this.context    = context;
    }

    public VideoViewerVLC(Context context, AttributeSet attrs) {
        super(context, attrs);

        LOGD("VideoViewerVLC - 2");
        this.context    = context;
    }

    public VideoViewerVLC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LOGD("VideoViewerVLC - 3");
        this.context    = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LOGD("onLayout changed ["+changed+"] l ["+l+"] t ["+t+"] r ["+r+"] b ["+b+"]");
        // Keeps VLC's output size matched to the laid-out view; for example, l 0 and r 1080 give a
        // width of 1080. Path-based playback leaves vout null and is not resized here.
        if (vout != null)
            vout.setWindowSize(r - l, b - t);
    }

    public void init(String path){
        initVLC();
        initMediaController();
        initPlayer(path);
    }

    public void init(String path, onMediaListener listener){
        mListener       = listener;
        initVLC();
        initMediaController();
        initPlayer(path);
    }

    /**
     * size is the initial VLC window size in pixels, passed once to setWindowSize.
     */
    public void init(String path, Point size, onMediaListener listener){
        mListener       = listener;
        initVLC();
        initMediaController();
        initPlayer(path, size.x, size.y);
    }

    /**
     * This and the playback methods below dereference mMediaPlayer, which is null before init or
     * play(Uri).
     */
    public boolean isPlaying(){
        return mMediaPlayer.isPlaying();
    }

    public int     getTime(){
        // LibVLC reports time as a long in milliseconds; the cast to int holds up to about 24
        // days.
        return (int) mMediaPlayer.getTime();
    }

    public void    play() {
        mMediaPlayer.play();
        return;
    }

    public void    pause(){
        mMediaPlayer.pause();
        return;
    }

    public void seek(long time){
        mMediaPlayer.setTime(time);
        return;
    }

    public long getDuration(){
        return mMediaPlayer.getLength();
    }

    /**
     * Network entry point: it sets up no MediaController and uses the logging-only event listener.
     */
    public void play(Uri uri){
        videoUri = uri;
        initVLCNetWork();
        initPlayer(videoUri);
    }

    /**
     * After this, mLibVLC is null, so init or play(Uri) must run again before playback. Calling it
     * before init or a second time does nothing.
     */
    public void release(){
        releasePlayer();
    }

    private void initVLC(){
        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        // -vvv turns on verbose LibVLC logging.
        mLibVLC = new LibVLC(getContext(), args);
        mMediaPlayer = new MediaPlayer(mLibVLC);
    }

    private void initVLCNetWork(){
        final ArrayList<String> args = new ArrayList<>();
        // network-caching is in milliseconds; a small value lowers delay on live streams but
        // leaves less room to absorb network stalls.
        args.add("--network-caching=200");
        args.add("--clock-jitter=0");
        args.add("--rtsp-frame-buffer-size=500000");
        args.add("-f");
        args.add("-vvv");

        mLibVLC = new LibVLC(getContext(), args);
        mMediaPlayer = new MediaPlayer(mLibVLC);
    }

    private void initMediaController(){
        // false hides the rewind and fast-forward buttons; the controller works through
        // mMediaPlayerControl and appears when this view is tapped.
        mMediaController    = new MediaController(context, false);
        mMediaController.setMediaPlayer ( mMediaPlayerControl );
        mMediaController.setAnchorView  ( this );
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LOGD("Click!!!");
                mMediaController.show();
            }
        });
    }

    private void initPlayer(final String path){
        mMediaPlayer.setEventListener(mEventListener);

        final IVLCVout vlcVout  = mMediaPlayer.getVLCVout();
            // The view has to be set before attachViews so that VLC renders into this SurfaceView.
            vlcVout.setVideoView(this);
            vlcVout.addCallback(this);
            vlcVout.attachViews();

        firstFrame              = false;
        try {
            // A String path is opened as a local location. The player holds the media once
            // setMedia runs, so the local handle is released straight away. Any failure is only
            // logged, leaving the player idle.
            mMedia              = new Media(mLibVLC, path);
            mMediaPlayer.setMedia(mMedia);
            mMedia.release();
            mMediaPlayer.play();
        } catch (Exception e){
            LOGE(e.toString());
        }
    }

    private void initPlayer(final String path, int w, int h){
        mMediaPlayer.setEventListener(mEventListener);

        final IVLCVout vlcVout  = mMediaPlayer.getVLCVout();
        vlcVout.setVideoView(this);
        vlcVout.addCallback(this);
        vlcVout.attachViews();
        // The VLC window is sized once here; later layout changes do not update it because vout
        // stays null on this path.
        vlcVout.setWindowSize(w,h);
        LOGE("Layout Size ["+w+","+h+"]");
        firstFrame              = false;
        try {
            mMedia              = new Media(mLibVLC, path);
            mMediaPlayer.setMedia(mMedia);
            mMedia.release();
            mMediaPlayer.play();
        } catch (Exception e){
            LOGE(e.toString());
        }
    }

    private void initPlayer(Uri uriPath){
        mMediaPlayer.setEventListener(mEventNetworkListener);

        vout    = mMediaPlayer.getVLCVout();
        vout.setVideoView(this);
        vout.addCallback(this);
        vout.attachViews();

        try {
        mMedia  = new Media(mLibVLC, uriPath);
        // Hardware decoding is disabled for the stream, so decoding runs in software.
        mMedia.setHWDecoderEnabled(false,false);
        mMediaPlayer.setMedia(mMedia);
            mMedia.release();
            mMediaPlayer.play();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void releasePlayer(){
        if (mLibVLC == null)
            return;
        // Playback stops, and the callback and views are detached, before the player and then
        // LibVLC are freed, since the player was created from that LibVLC instance.
        mMediaPlayer.stop();
        if (mMediaController!=null && mMediaController.isShowing()) {
            mMediaController.hide();
        }

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
                       vlcVout.removeCallback(this);
                       vlcVout.detachViews();

                       mMediaPlayer.release();
                       mLibVLC.release();
                       mLibVLC=null;
    }

    /**
     * Required by IVLCVout.Callback; no work is needed when surfaces appear or go away.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }


    /**
     * MEDIA PLAYER MediaController.MediaPlayerControl
     */
    private MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl() {

        // Controller play, pause and seek only report the action to mListener; the owner must call
        // play(), pause() or seek() for anything to happen.
        @Override
        public void start() {
            if (mListener!=null) {
                mListener.clickEvent(PLAY,0);
            }
        }

        @Override
        public void pause() {
            if (mListener!=null) {
                mListener.clickEvent(PAUSE,0);
            }
        }

        @Override
        public int getDuration() {
            return totalTime;
        }

        @Override
        public int getCurrentPosition() {
            return (int) mMediaPlayer.getTime();
        }

        @Override
        public void seekTo(int i) {
            if (mListener!=null) {
                mListener.clickEvent(SEEK, i);
            }
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    private MediaPlayer.EventListener mEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    LOGD("EndReached");
                    // show() on a controller already on screen refreshes its progress and
                    // play/pause button and restarts its hide timer; a hidden controller stays
                    // hidden.
                    if (mMediaController.isShowing()) {
                        mMediaController.show();
                    }
                    // The player is stopped before the listener hears ENDREACHED.
                    mMediaPlayer.stop();
                    if (mListener!=null) {
                        mListener.playerEvent(ENDREACHED);
                    }
                    break;
                case MediaPlayer.Event.Playing:
                    LOGD("Playing");
                    // The length is refreshed on every Playing event, after the media has been
                    // opened.
                    totalTime  = (int)mMediaPlayer.getLength();
                    // Stop on the first frame until the user starts playback
                    if (!firstFrame) {
                        firstFrame = true;
                        mMediaPlayer.pause();
                    }
                    if (mMediaController.isShowing()) {
                        mMediaController.show();
                    }
                    break;
                case MediaPlayer.Event.Paused:
                    LOGD("Paused");
                    if (mMediaController.isShowing()) {
                        mMediaController.show();
                    }
                    break;
                case MediaPlayer.Event.Stopped:
                    LOGD("Stopped");
                    if (mMediaController.isShowing()) {
                        mMediaController.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener for play(Uri) streams; it only logs and does not touch the controller, which
     * play(Uri) does not set up.
     */
    private MediaPlayer.EventListener mEventNetworkListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    LOGD("EndReached");
                    break;
                case MediaPlayer.Event.Playing:
                    LOGD("Playing");
                    break;
                case MediaPlayer.Event.Paused:
                    LOGD("Paused");
                    break;
                case MediaPlayer.Event.Stopped:
                    LOGD("Stopped");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Debug logs are gated by bDebug; LOGE always logs.
     */
    private void LOGD(String message){
        if (bDebug)
            Log.d(tag,message);
    }

    private void LOGE(String message){
        Log.e(tag,message);
    }
}
