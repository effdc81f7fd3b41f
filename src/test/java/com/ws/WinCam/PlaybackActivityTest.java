/*
 * Opens PlaybackActivity the way a user does: a clip or picture is written into the app's save
 * folder, the media list in MainActivity is shown, the row's type icon is clicked, and the intent
 * MainActivity started is used to build the playback screen. The tests then drive the VLC view
 * through clickEvent, check both back paths, and confirm that the image branch hides the video
 * view. Host.cleanUp runs after each test.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ws.WinCam.utils.FileUtils;
import com.ws.WinCam.utils.VideoViewerVLC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Job 10: a media row's play opens PlaybackActivity, for a video or an image. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    /**
     * Returns the controller rather than the activity so a test can also drive the lifecycle;
     * clicking the row finishes MainActivity, which is why isFinishing is checked before the
     * started intent is taken.
     */
    private ActivityController<PlaybackActivity> play(String name) throws Exception {
        MainActivity main = MediaFragmentTest.media().get();
        MediaFragmentTest.row(main, name).findViewById(R.id.iv_type).performClick();
        assertTrue(main.isFinishing());
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.run(100);
        return playback;
    }

    /**
     * Writes a one-fix GPS clip named CLIP0001.MOV into the folder the media list reads, creating
     * the folder first.
     */
    private static File video() throws Exception {
        File saved = new File(FileUtils.getFilePath(Host.app()));
        saved.mkdirs();
        return Host.gpsVideo(new File(saved, "CLIP0001.MOV"), new float[][]{{25.05f, 121.5f}});
    }

    @Test
    public void playsPausesAndSeeksAVideoAndBackReturnsToMedia() throws Exception {
        video();
        PlaybackActivity playback = play("CLIP0001.MOV").get();
        VideoViewerVLC video = playback.findViewById(R.id.vvvlc_playback);
        assertFalse(video.isPlaying());   // opened on its first frame

        playback.clickEvent(VideoViewerVLC.PLAY, 0);
        Host.run(2000);
        assertTrue(video.isPlaying());
        assertTrue(video.getTime() >= 2000);
        // The seek to 500 ms followed by a pause must hold the position at exactly 500 through a
        // further 1000 ms.
        playback.clickEvent(VideoViewerVLC.SEEK, 500);
        playback.clickEvent(VideoViewerVLC.PAUSE, 0);
        Host.run(1000);
        assertFalse(video.isPlaying());
        assertEquals(500, video.getTime());

        playback.findViewById(R.id.iv_back).performClick();
        Intent back = shadowOf(playback).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The extra names the tab MainActivity should reopen, here the media list.
        assertEquals("fg_media", back.getStringExtra("video_click"));
    }

    @Test
    public void theSystemBackKeyReleasesThePlayer() throws Exception {
        video();
        ActivityController<PlaybackActivity> playback = play("CLIP0001.MOV");
        VideoViewerVLC video = playback.get().findViewById(R.id.vvvlc_playback);
        playback.get().onBackPressed();
        playback.pause().stop().destroy();
        // The player is a private field, so it is read by reflection to check that leaving through
        // back and tearing the activity down released it.
        Field player = VideoViewerVLC.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(video)).isReleased());
    }

    @Test
    public void showsAnImage() throws Exception {
        File saved = new File(FileUtils.getFilePath(Host.app()));
        saved.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(saved, "PIC0001.JPG"))) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real picture file for the
            // image branch.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PlaybackActivity playback = play("PIC0001.JPG").get();
        assertNotNull(((ImageView) playback.findViewById(R.id.iv_playback_image)).getDrawable());
        assertEquals(View.GONE, playback.findViewById(R.id.vvvlc_playback).getVisibility());
    }
}
