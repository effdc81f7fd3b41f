/*
 * Starts VideoPlaybackActivity with a file_path extra that points at a four-fix GPS clip in a
 * temporary folder. It checks that the VLC view plays on create and stops shortly after, then
 * brings the activity to the foreground and counts red map pixels with PlaybackFragmentTest.path.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ws.WinCam.utils.VideoViewerVLC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: VideoPlaybackActivity opens the file_path video in VideoViewerVLC and draws its GPS path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class VideoPlaybackActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensTheVideoOnItsFirstFrameAndDrawsItsPath() throws Exception {
        float[][] fixes = new float[4][];
        // Only the latitude moves, by 0.00005 degrees per fix, so the path is a short north-south
        // line.
        for (int i = 0; i < fixes.length; i++) fixes[i] = new float[]{25.0562f + i * 0.00005f, 121.593f};
        Intent intent = new Intent().putExtra("file_path", Host.gpsVideo(folder.newFile("CLIP0001.MOV"), fixes).getPath());
        ActivityController<VideoPlaybackActivity> controller = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).create();
        VideoViewerVLC video = controller.get().findViewById(R.id.vv_playback);
        // The view is playing right after create; 100 ms later it has stopped, leaving the first
        // frame shown.
        assertTrue(video.isPlaying());
        Host.run(100);
        assertFalse(video.isPlaying());

        controller.start().resume().visible();
        Host.run(3000);
        View map = controller.get().getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(PlaybackFragmentTest.path(map) > 0);
    }
}
