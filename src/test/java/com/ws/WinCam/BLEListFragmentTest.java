/*
 * Each test starts from a host with permissions granted, Wi-Fi joined, Bluetooth and location on,
 * and four scan results waiting. It builds BTService2 and MainActivity, then taps the title button
 * to open the BLE list. pair() taps the camera's row, gives the camera its characteristics and
 * reports the GATT connection. The tests then check the list, the paired area and the saved
 * address, and cover pause and resume, forgetting by long press, and the settings dialogs.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.SysDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

/** Job 14: find the camera over BLE from the Home title button, pair it, forget it. */
@RunWith(RobolectricTestRunner.class)
public class BLEListFragmentTest {
    /**
     * Address of the camera the tests pair; it matches the first scan result.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private BluetoothDevice camera;
    private Map<UUID, BluetoothGattCharacteristic> values;
    private BTService2 service;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openList() throws Exception {
        Host.grant();
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.location(true);
        // Of these four results, the list test expects two rows, so the nameless result and the
        // one named Phone must not be listed.
        camera = Host.scanResult("BVR120-0001", MAC);
        Host.scanResult("BVR120-0002", "AA:BB:CC:DD:EE:02");
        Host.scanResult(null, "AA:BB:CC:DD:EE:03");
        Host.scanResult("Phone", "AA:BB:CC:DD:EE:04");
        // The service whose connection state the assertions read.
        service = Host.service();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Host.run(500);
        main.findViewById(R.id.iv_title).performClick();
        Host.run(500);
    }

    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    /**
     * Loads a fresh SysDataManager from storage, so assertions see what was saved, not what is
     * held in memory.
     */
    private SysDataManager stored() {
        SysDataManager data = new SysDataManager();
        data.load(main);
        return data;
    }

    /** Taps the camera's row and lets the camera answer the connection. */
    private void pair() throws Exception {
        RecyclerView list = main.findViewById(R.id.ble_scan_list);
        // Only rows that have been laid out are children here; the row whose name matches is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name.getText().toString().equals("BVR120-0001")) list.getChildAt(i).performClick();
        }
        Host.run(200);
        // Kept so a test can read back what the app wrote to the camera.
        values = Host.camera(camera);
        // Simulates the camera accepting the GATT connection the tap opened.
        shadowOf(Host.gatt(camera)).notifyConnection(MAC);
        Host.run(500);
    }

    @Test
    public void scanListsTheCamerasAndATapPairsAndConnects() throws Exception {
        RecyclerView list = main.findViewById(R.id.ble_scan_list);
        assertEquals(2, list.getAdapter().getItemCount());

        pair();

        assertTrue(service.isBTConnected());
        assertEquals("BVR120-0001", ((TextView) main.findViewById(R.id.tv_paired_name)).getText().toString());
        assertEquals(main.getString(R.string.ble_list_connected), ((TextView) main.findViewById(R.id.tv_connect_status)).getText().toString());
        // After pairing, the camera shows in the paired area and leaves the scan list, so one of
        // the two rows remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(MAC, stored().getBLEMacAddress());
    }

    @Test
    public void aPauseAndResumeKeepsFollowingTheConnection() throws Exception {
        // Pausing and resuming before pairing checks that the status still follows the connection
        // afterwards.
        controller.pause().resume();
        Host.run(500);
        pair();
        assertEquals(main.getString(R.string.ble_list_connected), ((TextView) main.findViewById(R.id.tv_connect_status)).getText().toString());
    }

    @Test
    public void longPressForgetsThePairedCamera() throws Exception {
        pair();
        // A long press opens a confirm dialog, and iv_right confirms forgetting.
        main.findViewById(R.id.rl_ble_device).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
        Host.run(500);

        assertNull(stored().getBLEMacAddress());
        assertFalse(service.isBTConnected());
        // The paired area is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_ble_device).getVisibility());
    }

    @Test
    public void settingsIconKeepsTheGpsLoggerAndTurnsOnTheCameraWifi() throws Exception {
        pair();
        main.findViewById(R.id.rl_ble_device).findViewById(R.id.iv_setting).performClick();
        // tbtn switches the GPS logger and iv_btn closes that dialog, which saves the setting.
        ShadowDialog.getLatestDialog().findViewById(R.id.tbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_btn).performClick();
        assertTrue(stored().getSettingGpsLogger());

        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("BVR120-0001"));
        // Confirming the second dialog sets the camera's Wi-Fi switch and opens the system Wi-Fi
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
        Host.run(500);

        // The first byte of the Wi-Fi switch characteristic must be 1.
        assertEquals(1, values.get(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC).getValue()[0]);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
