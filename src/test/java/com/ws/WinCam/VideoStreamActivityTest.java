/*
 * Checks the live view once for each of its four buttons. Each round sets up a new
 * VideoStreamActivity, requires its stream view to be playing, and clicks the button. The click
 * must start MainActivity with the matching tab name in video_click and finish the live view.
 * Pausing and stopping the activity must then stop the stream.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ws.WinCam.utils.VideoViewerVLC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 12: the live view plays the camera's stream; its four buttons open the tabs. */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamActivityTest {
    @Test
    public void playsTheStreamAndItsButtonsOpenTheTabs() throws Exception {
        // The two arrays are paired by index, so they must keep the same order and length.
        int[] buttons = {R.id.iv_home, R.id.iv_memory, R.id.iv_media, R.id.iv_setting};
        String[] tabs = {"fg_home", "fg_memory_card", "fg_media", "fg_setting"};
        for (int i = 0; i < buttons.length; i++) {
            // A new activity is needed each round because the click finishes the one before.
            ActivityController<VideoStreamActivity> controller = Robolectric.buildActivity(VideoStreamActivity.class).setup();
            VideoStreamActivity live = controller.get();
            Host.run(100);
            assertTrue(((VideoViewerVLC) live.findViewById(R.id.vvlc_stream)).isPlaying());

            live.findViewById(buttons[i]).performClick();
            Intent tab = shadowOf(live).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
            assertEquals(tabs[i], tab.getStringExtra("video_click"));
            assertTrue(live.isFinishing());
            controller.pause().stop();
            assertFalse(((VideoViewerVLC) live.findViewById(R.id.vvlc_stream)).isPlaying());
        }
    }
}
