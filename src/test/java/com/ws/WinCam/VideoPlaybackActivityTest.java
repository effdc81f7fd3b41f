package com.ws.WinCam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ws.WinCam.utils.VideoViewerVLC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: VideoPlaybackActivity opens the file_path video in VideoViewerVLC. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {
    @Test
    public void opensTheVideoOnItsFirstFrame() throws Exception {
        Intent intent = new Intent().putExtra("file_path", "/sdcard/CLIP0001.MOV");
        VideoPlaybackActivity activity = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).create().get();
        VideoViewerVLC video = activity.findViewById(R.id.vv_playback);
        assertTrue(video.isPlaying());
        Host.run(100);
        assertFalse(video.isPlaying());
    }
}
