/*
 * Shows one saved file full-screen, chosen by the launching intent: a still image in portrait
 * through an ImageView, or a video in landscape through VideoViewerVLC. onCreate reads the
 * "playback_type" and "file_path" extras and wires the back button. onStart, which runs after
 * onCreate, picks the view for the type and hides the other one. The viewer reports its play,
 * pause and seek controls back through clickEvent, which forwards each one to the same viewer.
 * Back returns to MainActivity with the "fg_media" extra and finishes this activity.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;
import com.ws.WinCam.utils.VideoViewerVLC;

public class PlaybackActivity extends AppCompatActivity implements VideoViewerVLC.onMediaListener {
    private ImageView iv_playback_image, iv_back;
    private VideoViewerVLC videoViewerVLC;
    private String fileType, filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        Sysutils.HideNavigationBar(getWindow().getDecorView());

        iv_playback_image = findViewById(R.id.iv_playback_image);
        videoViewerVLC = (VideoViewerVLC) findViewById(R.id.vvvlc_playback);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is set up only in the video branch, so it is released only in that
                // case before leaving.
                if (fileType.equals("playback_video")) {
                    videoViewerVLC.release();
                }
                Intent intent = new Intent(PlaybackActivity.this, MainActivity.class);
                intent.putExtra("video_click", "fg_media");
                PlaybackActivity.this.startActivity(intent);
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            fileType = intent.getStringExtra("playback_type");
            filePath = intent.getStringExtra("file_path");
            SysLog.d("intent != null [" + ((filePath == null) ? "null" : filePath) + "] [" + fileType + "]");
        } else {
            SysLog.e("intent == null");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // fileType is filled in onCreate, which always runs before onStart. Any type other than
        // "playback_image" is handled as a video.
        if (fileType.equals("playback_image")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            iv_playback_image.setImageBitmap(Sysutils.LoadBitmap(filePath));
            videoViewerVLC.setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // post defers init to the view's message queue, after the pending layout pass, so
            // getWidth and getHeight give the laid-out size rather than 0.
            videoViewerVLC.post(new Runnable() {
                @Override
                public void run() {
                    videoViewerVLC.init(filePath, new Point(videoViewerVLC.getWidth(), videoViewerVLC.getHeight()), PlaybackActivity.this);
                }
            });
            iv_playback_image.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also reached by the system back key; release does nothing for a player that never
        // started or that the back button already released.
        videoViewerVLC.release();
    }

    @Override
    public void clickEvent(String event, int duration) {
        if (event.equals(VideoViewerVLC.PLAY)) {
            SysLog.d("Click play");
            videoViewerVLC.play();
        } else if (event.equals(VideoViewerVLC.PAUSE)) {
            SysLog.d("Click pause");
            videoViewerVLC.pause();
        } else if (event.equals(VideoViewerVLC.SEEK)) {
            SysLog.d("Click seek [" + duration + "]");
            // For SEEK events, duration carries the seek target, and it is used only in this
            // branch.
            videoViewerVLC.seek(duration);
        }
    }

    @Override
    public void playerEvent(String event) {
        if (event.equals(VideoViewerVLC.ENDREACHED)) {
        }
    }
}
