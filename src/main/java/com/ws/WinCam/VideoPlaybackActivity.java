/*
 * Plays a recorded video in a VideoView while tracing the GPS track read from the same file on a
 * Google map. onCreate takes the "file_path" extra, requests the map asynchronously and runs
 * FileGPSParserAsync on the thread pool. Each parsed point reaches update and is appended to
 * latLngList. The first point starts the video and runDrawGPS, a one-second Handler loop that
 * calls drawMapPath to draw one red segment from the current point to the next and move the camera
 * there. The loop ends when the video completes or the activity is destroyed.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.WinCam.utils.FileGPSParserAsync;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.VideoViewerVLC;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaybackActivity extends AppCompatActivity implements OnMapReadyCallback, FileGPSParserAsync.onListener {
    private VideoViewerVLC videoViewerVLC;
    private String fileType, filePath;
    private GoogleMap mMap;
    /**
     * Grows by one point per update call, and drawMapPath reads it through pointer.
     */
    private List<LatLng> latLngList;
    private FileGPSParserAsync fileGPSParserAsync;
    private Handler hDraw;
    /**
     * Index in latLngList where the next segment starts. drawMapPath advances it by one per drawn
     * segment, and nothing resets it.
     */
    private int pointer = 0;
    VideoView videoView;
    Handler handler;
    ImageView iv_back, iv_playback_image;
    Runnable runPlay = new Runnable() {
        @Override
        public void run() {
            MediaController mediaController = new MediaController(VideoPlaybackActivity.this);
            mediaController.setAnchorView(videoView);

            Uri uri = Uri.parse(filePath);
            SysLog.d("runPlay uri [" + uri + "] [" + getPackageName() + ".fileprovider]");

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            // Completion cancels the drawing loop. Without this, runDrawGPS would find the
            // finished video not playing and start it again every second.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    SysLog.d("OnCompletionListener");
                    hDraw.removeCallbacks(runDrawGPS);
                }
            });

        }
    };

    /**
     * Runs every second: restarts the video if it has stopped, draws the next map segment, and
     * posts itself again until removed on completion or in onDestroy.
     */
    Runnable runDrawGPS = new Runnable() {
        @Override
        public void run() {
            if (!videoView.isPlaying()) {
                videoView.start();
            }
            drawMapPath();
            hDraw.postDelayed(runDrawGPS, 1000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);

        Intent intent = getIntent();
        if (intent != null) {
            fileType = intent.getStringExtra("playback_type");
            filePath = intent.getStringExtra("file_path");
            SysLog.d("intent != null [" + ((filePath == null) ? "null" : filePath) + "]");
        } else {
            SysLog.e("intent == null");
        }

        videoViewerVLC = (VideoViewerVLC) findViewById(R.id.vv_playback);
        videoViewerVLC.init(filePath);

        videoView = (VideoView) findViewById(R.id.vv_video);
        latLngList = new ArrayList<>();
        hDraw = new Handler();
        // The track is drawn once the map is ready; the parser's points start the drawing loop.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        fileGPSParserAsync = new FileGPSParserAsync(this);
        // THREAD_POOL_EXECUTOR lets the parse run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        fileGPSParserAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hDraw.removeCallbacks(runDrawGPS);
        videoViewerVLC.release();
    }

    /**
     * Draws one segment and returns true, or returns false when nothing was drawn. With 3 points,
     * pointer 0 draws 0 to 1 and becomes 1, and the next call draws 1 to 2 and becomes 2. The
     * third call stops at the second check because 3 <= 2+1. With one point, pointer stays 0 and
     * each call draws a zero-length segment at that point.
     */
    private boolean drawMapPath() {
        PolylineOptions rectOptions = new PolylineOptions();
        LatLng latLng;
        long playTime = videoView.getCurrentPosition();
        SysLog.d("drawMapPath [" + latLngList.size() + "] [" + pointer + "] [" + playTime + "] [" + latLngList.get(pointer).latitude + "," + latLngList.get(pointer).longitude + "]");

        if (latLngList.size() <= 0 || mMap == null) {  // gps 沒有資料, or the map is not ready yet
            return false;
        }

        if (latLngList.size() <= (pointer + 1) && (pointer > 0)) {  // 此次播放已經播完
            return false;
        }

        rectOptions.add(new LatLng(latLngList.get(pointer).latitude, latLngList.get(pointer).longitude));

        if (latLngList.size() > 1) {
            pointer++;
            latLng = new LatLng(latLngList.get(pointer).latitude, latLngList.get(pointer).longitude);
            rectOptions.add(latLng);
        } else {
            latLng = new LatLng(latLngList.get(pointer).latitude, latLngList.get(pointer).longitude);
            rectOptions.add(latLng);
        }

        Polyline polyline = mMap.addPolyline(rectOptions);
        polyline.setWidth(10);
        polyline.setColor(Color.parseColor("#FF0000"));
        polyline.setJointType(JointType.DEFAULT); //設置接縫處的類型

        // The camera follows the newest end point, so the latest position stays in view.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

        return true;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SysLog.d("WindowFocusChanged [" + hasFocus + "]");

        // Re-applied on each focus gain because the system clears these flags when the bars are
        // revealed. IMMERSIVE_STICKY lets a swipe show the bars only briefly.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Initial camera target at zoom 19, kept until the first drawn segment animates the camera
        // onto the track.
        LatLng startPoint = new LatLng(25.056211,121.593020);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 19));
        SysLog.e("onMapReady");
    }

    @Override
    public void update(FileGPSParserAsync.freeGPSMOV freeGPSMOV) {
        latLngList.add(new LatLng(freeGPSMOV.getLatitude(), freeGPSMOV.getLongitude()));
        // Only the first point starts playback and the loop, and later points are just appended
        // for pointer to reach on later ticks. If the map is not ready yet, this first drawMapPath
        // returns false, and drawing begins on a later tick once mMap is set.
        if (latLngList.size() == 1) {
            drawMapPath();
            videoView.start();
            hDraw.postDelayed(runDrawGPS, 1000);    // 每 1 秒顯示一次目前動作
        }

    }

    @Override
    public void finish(List<FileGPSParserAsync.freeGPSMOV> freeGPSMOVList) {
        // Only logs the total, because the points were already collected one at a time through
        // update.
        SysLog.d("finish [" + freeGPSMOVList.size() + "]");
    }
}
