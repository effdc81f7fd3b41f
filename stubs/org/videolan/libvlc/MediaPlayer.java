package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC (see README): a player that decodes nothing. It keeps its media and state,
 * sends Playing, Paused and Stopped on the main thread as play, pause and stop are called, and its
 * time runs with the clock while it plays and moves with setTime. The length of a media is not
 * known (0).
 */
public class MediaPlayer {
    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        /**
         * Declared but never sent by this stub, since its time runs on without end; libVLC sends
         * it when playback reaches the end of the media.
         */
        public static final int EndReached = 0x109;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing = false;
    private long time = 0;
    private long playedSince = 0;
    private boolean released = false;

    /**
     * The LibVLC instance is ignored, so nothing is decoded or drawn.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        time = 0;
    }

    public void play() {
        if (media == null || playing) return;
        playedSince = SystemClock.uptimeMillis();
        playing = true;
        send(Event.Playing);
    }

    public void pause() {
        if (!playing) return;
        time = getTime();
        playing = false;
        send(Event.Paused);
    }

    public void stop() {
        playing = false;
        time = 0;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return playing ? time + SystemClock.uptimeMillis() - playedSince : time;
    }

    public void setTime(long time) {
        this.time = time;
        playedSince = SystemClock.uptimeMillis();
    }

    public long getLength() {
        return 0;
    }

    /** Frees the player: it sends no more events. */
    public void release() {
        playing = false;
        listener = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void send(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onEvent(new Event(type));
            }
        });
    }

    private static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();

        /**
         * Both this and setWindowSize ignore their arguments, while libVLC uses them to route and
         * size the video output.
         */
        @Override
        public void setVideoView(SurfaceView view) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback callback : callbacks) callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesDestroyed(this);
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
