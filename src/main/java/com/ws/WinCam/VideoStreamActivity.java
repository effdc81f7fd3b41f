/*
 * Full-screen live view of an RTSP stream played through VideoViewerVLC. Playback starts in
 * onStart, with the URL chosen by Consts.orgIP, and the player is released in onStop, so each
 * visible period makes its own play call. Four icons each return to MainActivity with a different
 * "video_click" value and then finish this activity.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;
import com.ws.WinCam.utils.VideoView;
import com.ws.WinCam.utils.VideoViewerVLC;

public class VideoStreamActivity extends AppCompatActivity {
    private VideoView videoView;
    private VideoViewerVLC videoViewerVLC;
    private ImageView iv_home, iv_memory_card, iv_media, iv_setting;

    private final int delayTimeMillis = 5000;
    private Handler handlerDelay, handlerRTSP;

    /**
     * When run, hides the four navigation icons through itemControl(true).
     */
    Runnable runDelay = new Runnable() {
        @Override
        public void run() {
            itemControl(true);
        }
    };

    Runnable runRTSPPlay = new Runnable() {
        @Override
        public void run() {
            SysLog.d("runRTSPPlay ++++");
            videoView.startPlay("rtsp://192.168.1.254:554/xxx.mov");
            SysLog.d("runRTSPPlay ----");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        Sysutils.HideNavigationBar(getWindow().getDecorView());
        iv_home = (ImageView) findViewById(R.id.iv_home);
        // The four icons differ only in the extra value: fg_home, fg_memory_card, fg_media or
        // fg_setting. Finishing afterwards keeps this activity off the back stack, and onStop then
        // releases the stream.
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SysLog.d("iv_home");
                Intent intent = new Intent(VideoStreamActivity.this, MainActivity.class);
                intent.putExtra("video_click", "fg_home");
                VideoStreamActivity.this.startActivity(intent);
                finish();
            }
        });

        iv_memory_card = (ImageView) findViewById(R.id.iv_memory);
        iv_memory_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SysLog.d("iv_memory_card");
                Intent intent = new Intent(VideoStreamActivity.this, MainActivity.class);
                intent.putExtra("video_click", "fg_memory_card");
                VideoStreamActivity.this.startActivity(intent);
                finish();
            }
        });

        iv_media = (ImageView) findViewById(R.id.iv_media);
        iv_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SysLog.d("iv_media");
                Intent intent = new Intent(VideoStreamActivity.this, MainActivity.class);
                intent.putExtra("video_click", "fg_media");
                VideoStreamActivity.this.startActivity(intent);
                finish();
            }
        });

        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SysLog.d("iv_setting");
                Intent intent = new Intent(VideoStreamActivity.this, MainActivity.class);
                intent.putExtra("video_click", "fg_setting");
                VideoStreamActivity.this.startActivity(intent);
                finish();
            }
        });

        // Only the VLC viewer is looked up here, and the stream does not start until onStart.
        videoViewerVLC = (VideoViewerVLC) findViewById(R.id.vvlc_stream);
    }

    /**
     * true hides all four navigation icons, and false shows them again.
     */
    private void itemControl(boolean status) {
        if (status) {
            iv_home.setVisibility(View.GONE);
            iv_memory_card.setVisibility(View.GONE);
            iv_media.setVisibility(View.GONE);
            iv_setting.setVisibility(View.GONE);
        } else {
            iv_home.setVisibility(View.VISIBLE);
            iv_memory_card.setVisibility(View.VISIBLE);
            iv_media.setVisibility(View.VISIBLE);
            iv_setting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The display size is read only for the log line and is not passed to the player.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SysLog.d("changed height [" + metrics.heightPixels + "] width [" + metrics.widthPixels + "]");
        // Consts.orgIP chooses between two hosts, and the rest of the stream URL is the same for
        // both.
        videoViewerVLC.play(Uri.parse((Consts.orgIP) ? "rtsp://192.168.1.254:554/xxx.mov" : "rtsp://192.168.1.104:554/xxx.mov"));
    }

    @Override
    public void onStop() {
        super.onStop();
        SysLog.d("Stop !!!");
        // Releasing here pairs with the play call in onStart, so the stream stops whenever the
        // activity is hidden, not only when it is destroyed.
        videoViewerVLC.release();
    }

}
