/*
 * Checks that GPSPathActivity, started with the path of a video whose per-second GPS records
 * Host.gpsVideo wrote, draws that route on its map fragment a piece at a time as the main looper's
 * clock moves on. The route stops growing once the fixes run out, and no draw callback is left
 * queued on the activity's handler after it is destroyed.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Job 16: GPSPathActivity draws a file's GPS path one segment a second. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class GPSPathActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    @Test
    public void drawsThePathSegmentBySegment() throws Exception {
        float[][] fixes = new float[4][];
        // Four fixes one second apart, with latitude rising 0.00005 degrees each time (25.0562 up
        // to 25.05635) at a fixed longitude, so the route is three short segments.
        for (int i = 0; i < fixes.length; i++) fixes[i] = new float[]{25.0562f + i * 0.00005f, 121.593f};
        Intent intent = new Intent().putExtra("video_gps", Host.gpsVideo(folder.newFile("CLIP0001.MOV"), fixes).getPath());
        ActivityController<GPSPathActivity> controller = Robolectric.buildActivity(GPSPathActivity.class, intent).setup();
        GPSPathActivity activity = controller.get();
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();

        Host.run(1200);
        int first = PlaybackFragmentTest.path(map);
        assertTrue(first > 0);
        Host.run(2000);
        int three = PlaybackFragmentTest.path(map);
        assertTrue(three > first);
        Host.run(2000);
        // By 3.2 s all three segments are drawn, so two more seconds leave the value unchanged.
        assertEquals(three, PlaybackFragmentTest.path(map));

        // leaving stops the drawing
        controller.pause().stop().destroy();
        // Both the handler and the runnable are private, so they are read by reflection.
        Field handler = GPSPathActivity.class.getDeclaredField("hDrawPath");
        Field draw = GPSPathActivity.class.getDeclaredField("runDrawPath");
        handler.setAccessible(true);
        draw.setAccessible(true);
        assertFalse(((Handler) handler.get(activity)).hasCallbacks((Runnable) draw.get(activity)));
    }
}
