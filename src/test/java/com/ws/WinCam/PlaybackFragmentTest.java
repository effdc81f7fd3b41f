/*
 * Checks map playback inside MainActivity: a clip with six GPS fixes is written, the media row's
 * play icon swaps PlaybackFragment into the main container, and the red pixels of the map
 * fragment's view are counted before and after playing. The test also runs the activity through
 * stop and restart, then uses the back icon to return to MediaFragment. Native graphics and a
 * fixed screen size give the map real pixels to draw.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ws.WinCam.Main.MediaFragment;
import com.ws.WinCam.Main.PlaybackFragment;
import com.ws.WinCam.utils.FileUtils;
import com.ws.WinCam.utils.VideoViewerVLC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Job 11: a media row's map play: the video with its GPS path drawn as it plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PlaybackFragmentTest {
    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    /** How much of the map the path covers, in red pixels. */
    static int path(View map) {
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.RED) red++;
        return red;
    }

    @Test
    public void drawsThePathAsTheVideoPlaysAndBackReturnsToMedia() throws Exception {
        File saved = new File(FileUtils.getFilePath(Host.app()));
        saved.mkdirs();
        float[][] fixes = new float[6][];
        // Each fix lies 0.00005 degrees north and east of the one before, so the six points form a
        // short diagonal path.
        for (int i = 0; i < fixes.length; i++) fixes[i] = new float[]{25.05f + i * 0.00005f, 121.5f + i * 0.00005f};
        Host.gpsVideo(new File(saved, "CLIP0001.MOV"), fixes);
        ActivityController<MainActivity> controller = MediaFragmentTest.media();
        MainActivity main = controller.get();
        MediaFragmentTest.row(main, "CLIP0001.MOV").findViewById(R.id.iv_play).performClick();
        Host.run(1000);
        PlaybackFragment playback = (PlaybackFragment) main.getSupportFragmentManager().findFragmentById(R.id.fg_main);
        View map = playback.getChildFragmentManager().findFragmentById(R.id.map_google).getView();
        // This count is the baseline; after 3500 ms of playback more of the path must be red.
        int start = path(map);
        playback.clickEvent(VideoViewerVLC.PLAY, 0);
        Host.run(3500);
        assertTrue(path(map) > start);

        // leaving the app and coming back starts the file's parse again
        controller.pause().stop().restart().start().resume();
        Host.run(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fg_main) instanceof PlaybackFragment);

        main.findViewById(R.id.iv_back).performClick();
        Host.run(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fg_main) instanceof MediaFragment);
    }
}
