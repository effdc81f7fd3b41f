/*
 * Drives the Setting tab against a camera whose characteristics are kept in the map Host.connect
 * returns. The setup grants permissions, turns on Wi-Fi, Bluetooth and location, connects the
 * camera with two setting bytes and a Wi-Fi switch of 1, and opens MainActivity on the Setting tab
 * through the video_click extra. Tests read the controls, click them, and check both the bytes
 * written back to the characteristics and the values SysDataManager saved.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.SysDataManager;
import com.ws.WinCam.utils.Sysutils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

/** Job 13: the Setting tab reads the camera's settings over BLE and writes each control back. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The service the camera is connected through; the unpair test checks that it is no longer
     * connected.
     */
    private BTService2 service;
    /**
     * The camera's characteristics by UUID; the app's writes land in their values, so the tests
     * read their results from here.
     */
    private Map<UUID, BluetoothGattCharacteristic> camera;
    private MainActivity main;

    @Before
    public void openSetting() throws Exception {
        Host.grant();
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.location(true);
        service = Host.service();
        // loop on, no time mark, 10 min (3), USB 1 | audio, time lapse on, time lapse 10 s (2)
        camera = Host.connect(service, MAC, new byte[]{0x27, 0x2A});
        // The switch starts at 1, which readsTheCameraIntoTheControls expects to see as a checked
        // Wi-Fi toggle.
        camera.get(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC).setValue(new byte[]{1});
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("video_click", "fg_setting")).setup().get();
        Host.run(1000);
    }

    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    /**
     * The current value of the setting characteristic: the two bytes given to connect until the
     * app writes new ones.
     */
    private byte[] setting() {
        return camera.get(Consts.UUID_BVR120_SETTING_CHARACTERISTIC).getValue();
    }

    /**
     * Loads a new SysDataManager from the activity on each call, so assertions see what was saved.
     */
    private SysDataManager stored() {
        SysDataManager data = new SysDataManager();
        data.load(main);
        return data;
    }

    @Test
    public void readsTheCameraIntoTheControls() {
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_wifi)).isChecked());
        // Positions 3, 2 and 1 are the loop length, lapse interval and USB mode named in the setup
        // comment; flip is off because bit 0x10 of the second setup byte is clear.
        assertEquals(3, ((Spinner) main.findViewById(R.id.sp_rec)).getSelectedItemPosition());
        assertFalse(((ToggleButton) main.findViewById(R.id.btn_flip)).isChecked());
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_lapse)).isChecked());
        assertEquals(2, ((Spinner) main.findViewById(R.id.sp_lapse)).getSelectedItemPosition());
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_rec_aud)).isChecked());
        assertEquals(1, ((Spinner) main.findViewById(R.id.sp_usb)).getSelectedItemPosition());
        assertEquals("Version 03.06", ((TextView) main.findViewById(R.id.tv_ver)).getText().toString());
    }

    @Test
    public void eachControlWritesThePackedSettingBytes() throws Exception {
        main.findViewById(R.id.btn_flip).performClick();
        Host.run(500);
        // Flip sets bit 0x10 of the second byte, so 0x2A | 0x10 = 0x3A, while the first byte stays
        // 0x27.
        assertArrayEquals(new byte[]{0x27, 0x3A}, setting());

        // the last entry turns loop recording off, sent as loop 0 with time 0
        ((Spinner) main.findViewById(R.id.sp_rec)).setSelection(4);
        Host.run(500);
        assertArrayEquals(new byte[]{0x01, 0x3A}, setting());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_rec_notify).getVisibility());
    }

    @Test
    public void wifiSwitchAutoTimeAndGpsLogger() throws Exception {
        main.findViewById(R.id.btn_wifi).performClick();
        Host.run(500);
        assertEquals(0, camera.get(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC).getValue()[0]);

        main.findViewById(R.id.btn_gps).performClick();
        main.findViewById(R.id.btn_auto).performClick();
        Host.run(500);
        assertTrue(stored().getSettingGpsLogger());
        assertTrue(stored().getSettingAutoCali());
        int year = Sysutils.getCurYear();
        // The year characteristic takes the current year high byte first, so a value of 0x1234
        // would be sent as 0x12, 0x34.
        assertArrayEquals(new byte[]{(byte) (year >> 8), (byte) year}, camera.get(Consts.UUID_BVR120_YEAR_CHARACTERISTIC).getValue());
    }

    @Test
    public void formatAndUnpairAskFirst() throws Exception {
        main.findViewById(R.id.btn_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
        Host.run(500);
        // Format is written only after the dialog's right button confirms it, and it sets bit 0x40
        // of the second setting byte.
        assertEquals(0x40, setting()[1] & 0x40);

        main.findViewById(R.id.btn_unpair).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
        Host.run(500);
        // A confirmed unpair clears the saved MAC address and disconnects the service.
        assertNull(stored().getBLEMacAddress());
        assertFalse(service.isBTConnected());
    }
}
