/*
 * Checks the Home tab of MainActivity against a local CameraServer that serves a temporary folder
 * as the camera's card, and against a BLE connection made through Host. The setup writes one 900
 * MB clip onto a 1000 MB card, so the used and free sizes and the pie chart can be predicted. Each
 * test ends by stopping the server and clearing the app's static state.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ws.WinCam.utils.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.RandomAccessFile;

import camera.CameraServer;

/** Job 5: the Home tab, over the camera's Wi-Fi and over BLE. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private CameraServer camera;

    @Before
    public void host() throws Exception {
        try (RandomAccessFile clip = new RandomAccessFile(card.newFile("CLIP0001.MOV"), "rw")) {
            // Extends the file to 900 MB (900 << 20 bytes) without writing any data, so only its
            // size is set.
            clip.setLength(900L << 20);
        }
        // A 1000 MB card holding the 900 MB clip leaves 100 MB free.
        camera = Host.camera(card.getRoot(), 1000);
        Host.grant();
        Host.bluetooth(true);
        Host.location(true);
    }

    @After
    public void cleanUp() throws Exception {
        camera.stop();
        Host.cleanUp();
    }

    private MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the Home tab 1.5 s of looper time for its requests to the camera to be answered
        // and shown.
        Host.run(1500);
        return main;
    }

    /** The colour of the pie at the angle (degrees clockwise from 3 o'clock), half way out. */
    private int pie(View chart, double angle) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // Samples a point a quarter of the smaller side away from the centre, and because y points
        // down, 270 degrees is 12 o'clock. For a 200 by 200 view at 288 degrees: x = 100 + 50 cos
        // 288 ≈ 115 and y = 100 + 50 sin 288 ≈ 52.
        double radius = Math.min(chart.getWidth(), chart.getHeight()) / 4.0;
        return bitmap.getPixel((int) (chart.getWidth() / 2 + radius * Math.cos(Math.toRadians(angle))),
                (int) (chart.getHeight() / 2 + radius * Math.sin(Math.toRadians(angle))));
    }

    @Test
    public void cardSizesDrawThePie() throws Exception {
        Host.wifi("BVR120_0001");
        Host.service();
        MainActivity main = home();
        // The expected strings match dividing by 1024: 900 / 1024 = 0.879 gives 0.88 GB, and 100 /
        // 1024 = 0.098 gives 0.10 GB.
        assertEquals("0.88 GB", ((TextView) main.findViewById(R.id.tv_used_size)).getText().toString());
        assertEquals("0.10 GB", ((TextView) main.findViewById(R.id.tv_free_size)).getText().toString());
        // from the top: free takes a tenth (36 degrees), used the rest
        View chart = main.findViewById(R.id.pcv_sdcard_info2);
        int free = main.getColor(R.color.pieFree), used = main.getColor(R.color.pieUsed);
        // The free slice spans 270 to 306 degrees. 288 is its middle, 324 lies 18 degrees past its
        // end, and 90 (6 o'clock) is well inside the used part.
        assertEquals(free, pie(chart, 270 + 18));
        assertEquals(used, pie(chart, 270 + 54));
        assertEquals(used, pie(chart, 90));
    }

    @Test
    public void videoButtonStartsTheStreamAndOpensTheLiveView() throws Exception {
        Host.wifi("BVR120_0001");
        Host.service();
        MainActivity main = home();
        main.findViewById(R.id.iv_video_stream).performClick();
        Host.run(1500);
        assertEquals(VideoStreamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheCameraWifiADialogLeadsToTheSettings() throws Exception {
        // The phone is joined to a network whose SSID is not the camera's, so the video button
        // shows a dialog instead of opening the stream.
        Host.wifi("HomeNetwork");
        Host.service();
        MainActivity main = home();
        main.findViewById(R.id.iv_video_stream).performClick();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(main.getString(R.string.dialog_wifi_content_connect_device), content.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_left).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void batteryComesFromTheCameraOverBle() throws Exception {
        // With Wi-Fi off, the battery level is read over BLE. It is set to 80 after connecting and
        // before MainActivity is built, replacing the 100 that Host.camera gives.
        Host.wifi(null);
        Host.connect(Host.service(), "AA:BB:CC:DD:EE:01", new byte[]{0, 0}).get(Consts.UUID_BATT_CHARACTERISTIC).setValue(new byte[]{80});
        MainActivity main = home();
        TextView percentage = main.findViewById(R.id.tv_battery_percentage);
        assertEquals("80 %", percentage.getText().toString());
        assertEquals(View.VISIBLE, percentage.getVisibility());
    }
}
