/*
 * Checks MainActivity's frame. The bottom bar and the video_click extra choose the page and its
 * title, and the back key is consumed. The top bar's Wi-Fi and Bluetooth icons follow the state
 * Host sets, and controls used while the service cannot be bound send nothing. With Bluetooth,
 * Wi-Fi or location off, the dialogs lead to the matching system settings page. Each test starts
 * with permissions granted and location on, and ends by clearing the app's static state.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Sysutils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the main frame, its bottom bar, top bar icons and the dialogs to the system settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void host() {
        Host.grant();
        Host.location(true);
    }

    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    /**
     * Builds the activity from the intent and gives the main looper 500 ms to settle.
     */
    private MainActivity open(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.run(500);
        return main;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The icon's tint colour, which the test expects to be red on the selected bottom bar item and
     * black on the others.
     */
    private static int tint(MainActivity main, int id) {
        return ((ImageView) main.findViewById(id)).getImageTintList().getDefaultColor();
    }

    /**
     * True when the image view's bitmap has the same pixels as the given mipmap loaded through
     * Sysutils.LoadBitmap.
     */
    private static boolean shows(MainActivity main, int id, int mipmap) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap().sameAs(Sysutils.LoadBitmap(main, mipmap));
    }

    @Test
    public void bottomBarSwitchesThePagesAndTheBackKeyStays() throws Exception {
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.service();
        MainActivity main = open(new Intent());
        assertEquals("Home", title(main));

        main.findViewById(R.id.iv_media).performClick();
        Host.run(100);
        assertEquals("Media", title(main));
        assertEquals(Color.RED, tint(main, R.id.iv_media));
        assertEquals(Color.BLACK, tint(main, R.id.iv_home));

        // Looked up inside ll_bottom_bar, so the click lands on the bottom bar's view with that
        // id.
        main.findViewById(R.id.ll_bottom_bar).findViewById(R.id.iv_setting).performClick();
        Host.run(100);
        assertEquals("Setting", title(main));

        // onKeyDown returns true for back on the main frame, and the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void videoClickExtraOpensThatTab() throws Exception {
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.service();
        assertEquals("Memory card", title(open(new Intent().putExtra("video_click", "fg_memory_card"))));
        // An unknown tab name falls back to the Home page.
        assertEquals("Home", title(open(new Intent().putExtra("video_click", "fg_unknown"))));
    }

    @Test
    public void iconsFollowTheBluetoothAndWifiState() throws Exception {
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        BTService2 service = Host.service();
        MainActivity main = open(new Intent());
        assertTrue(shows(main, R.id.iv_wifi, R.mipmap.wifi_connect));
        // Bluetooth is on but no camera is connected yet, so the Bluetooth icon shows the off
        // image.
        assertTrue(shows(main, R.id.iv_bt, R.mipmap.bt_off_2));

        Host.connect(service, "AA:BB:CC:DD:EE:01", new byte[]{0, 0});
        Host.wifi("HomeNetwork");
        // Five seconds of looper time let the icons follow the new BLE connection and the switch
        // to a network that is not the camera's.
        Host.run(5000);
        assertTrue(shows(main, R.id.iv_wifi, R.mipmap.wifi_on_2));
        assertTrue(shows(main, R.id.iv_bt, R.mipmap.bt_on_2));

        Host.wifi(null);
        Host.bluetooth(false);
        Host.run(5000);
        assertTrue(shows(main, R.id.iv_wifi, R.mipmap.wifi_off_2));
        assertTrue(shows(main, R.id.iv_bt, R.mipmap.bt_off_2));
    }

    @Test
    public void controlsUsedBeforeTheServiceIsBoundSendNothing() throws Exception {
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        // Robolectric refuses any bind to BTService2, so the activity never receives the service.
        shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), BTService2.class));
        MainActivity main = open(new Intent().putExtra("video_click", "fg_setting"));
        main.findViewById(R.id.btn_flip).performClick();
        ((Spinner) main.findViewById(R.id.sp_usb)).setSelection(1);
        Host.run(100);
        // Still 0 after the flip button and the USB spinner were used with no service bound.
        assertEquals(0, main.onBTisScan());

        main.findViewById(R.id.iv_home).performClick();
        Host.run(100);
        main.findViewById(R.id.iv_title).performClick();
        Host.run(100);
        main.findViewById(R.id.rl_scan_bar).performClick();
        Host.run(100);
        // Even without the service, the home icon, title icon and scan bar still lead to the BLE
        // scan list page.
        assertEquals(main.getString(R.string.page_title_ble_scan_list), title(main));
    }

    @Test
    public void dialogsLeadToTheSystemSettings() throws Exception {
        Host.wifi(null);
        Host.bluetooth(false);
        Host.service();
        MainActivity main = open(new Intent());
        // Bluetooth is asked for first
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_left).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The Memory card tab needs the camera's Wi-Fi, which is off, so its dialog leads to the
        // Wi-Fi settings.
        main.findViewById(R.id.iv_memory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_left).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With Bluetooth back on but location off, the title icon's dialog leads to the location
        // settings.
        Host.bluetooth(true);
        Host.location(false);
        main.findViewById(R.id.iv_title).performClick();
        Host.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_left).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
