/*
 * Every test starts with permissions granted and Bluetooth and location on, and Host.cleanUp runs
 * after each one. Most tests build BTService2 through Host and simulate a camera. They check that
 * the service reconnects a saved camera, polls it, posts notifications and writes location fixes
 * to it. They also check that it reuses an already connected device when Bluetooth comes on and
 * keeps a new link up when the old one drops. Further tests check that location updates stop when
 * the service is destroyed, that each broadcast comes after its request finishes, and that
 * requests wait until the camera reports a usable version.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.SysDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Job 15: the background link to the camera; and the rules of BTService2's command queue. */
@RunWith(RobolectricTestRunner.class)
public class BTService2Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @Before
    public void host() {
        Host.grant();
        Host.bluetooth(true);
        Host.location(true);
    }

    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    @Test
    public void reconnectsThePairedCameraPollsItAndLogsTheLocation() throws Exception {
        // The pairing and settings are saved before the service is built, so the service finds
        // them at start.
        SysDataManager data = new SysDataManager();
        data.setBLEInfo("BVR120-0001", MAC);
        data.setSettingInfo(true, false);
        data.save(Host.app());
        BluetoothDevice device = Host.scanResult("BVR120-0001", MAC);

        BTService2 service = Host.service();
        // A foreground notification is already shown before any camera connects.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Map<UUID, BluetoothGattCharacteristic> camera = Host.camera(device);
        // Battery reads 55 and the SD card error byte is 1; with that byte set, the test expects
        // the notification with id 823.
        camera.get(Consts.UUID_BATT_CHARACTERISTIC).setValue(new byte[]{55});
        camera.get(Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC).setValue(new byte[]{1});
        shadowOf(Host.gatt(device)).notifyConnection(MAC);
        // Two seconds give the service time to poll the battery and the SD card state.
        Host.run(2000);

        assertTrue(service.isBTConnected());
        assertEquals(55, service.getBatt());
        assertNotNull(shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(823));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0339);
        fix.setLongitude(-121.5654);
        shadowOf(Host.app().getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.run(500);
        // degrees times a million, high byte first: 25033900 is 0x017DFCAC, -121565400 0xF8C10F28
        assertArrayEquals(new byte[]{0x01, 0x7D, (byte) 0xFC, (byte) 0xAC}, camera.get(Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC).getValue());
        // The bytes keep the sign in two's complement even though the hemisphere is also written
        // separately.
        assertArrayEquals(new byte[]{(byte) 0xF8, (byte) 0xC1, 0x0F, 0x28}, camera.get(Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC).getValue());
        // Latitude 25.0339 is positive, so 'N'; longitude -121.5654 is negative, so 'W'.
        assertArrayEquals(new byte[]{'N'}, camera.get(Consts.UUID_BVR120_NS_CHARACTERISTIC).getValue());
        assertArrayEquals(new byte[]{'W'}, camera.get(Consts.UUID_BVR120_EW_CHARACTERISTIC).getValue());
    }

    @Test
    public void bluetoothOnReusesThePairedCameraFirstInTheConnectedList() throws Exception {
        SysDataManager data = new SysDataManager();
        data.setBLEInfo("BVR120-0001", MAC);
        data.save(Host.app());
        Host.service();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The saved camera is already in the connected GATT list when Bluetooth comes on.
        shadowOf(Host.app().getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.run(100);
        // Exactly one BluetoothGatt on the device shows the service opened a single connection to
        // it after the ON broadcast.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void aReplacedConnectionDroppingLeavesTheNewOneUp() throws Exception {
        BTService2 service = Host.service();
        BluetoothDevice first = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        // First link, to another camera; its later drop must not affect the new one.
        Host.connect(service, "AA:BB:CC:DD:EE:02", new byte[]{0, 0});
        // the camera chosen next is already in the connected list, so it is connected at once
        BluetoothDevice next = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(Host.app().getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, next);
        Host.connect(service, MAC, new byte[]{0, 0});
        assertTrue(service.isBTConnected());
        // The old link's disconnection arrives after the switch.
        shadowOf(Host.gatt(first)).notifyDisconnection("AA:BB:CC:DD:EE:02");
        Host.run(500);
        // The stale disconnection must not clear the connected state of the new link.
        assertTrue(service.isBTConnected());
    }

    @Test
    public void locationUpdatesStopWithTheService() throws Exception {
        Intent intent = new Intent(Host.app(), BTService2.class);
        // Two start commands then destroy: no location listener may be left, however many times
        // the service was started.
        ServiceController<BTService2> service = Robolectric.buildService(BTService2.class, intent).create().startCommand(0, 1).startCommand(0, 2);
        service.destroy();
        assertTrue(shadowOf(Host.app().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachBroadcastComesAtTheEndOfItsOwnSequence() throws Exception {
        final BTService2 service = Host.service();
        Host.connect(service, MAC, new byte[]{0, 0}).get(Consts.UUID_BATT_CHARACTERISTIC).setValue(new byte[]{77});
        final List<String> broadcasts = new ArrayList<>();
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The battery is read when the broadcast arrives, which shows whether its read had
                // finished.
                broadcasts.add(intent.getStringExtra("broadcastBTUpdatedEvent") + " " + service.getBatt());
            }
        }, new IntentFilter("broadcastBTUpdated"));

        // Both requests are accepted on a connected camera and queued, settings first.
        assertTrue(service.settingUpdate());
        assertTrue(service.updateBatt());
        Host.run(500);

        // one broadcast a request, the battery's once the battery is read
        assertEquals(List.of("broadcastBTUpdatedSetting 0", "broadcastBTUpdateBatt 77"), broadcasts);
    }

    @Test
    public void requestsWaitUntilTheCameraIsReady() throws Exception {
        BTService2 service = Host.service();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        service.setBTConnect("BVR120-0001", MAC);
        Map<UUID, BluetoothGattCharacteristic> camera = Host.camera(device);
        camera.get(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC).setValue(new byte[]{0});
        shadowOf(Host.gatt(device)).notifyConnection(MAC);
        Host.run(500);
        // With version 0 the camera counts as not ready, so the request is refused.
        assertFalse(service.settingUpdate());

        // After the value changes, 1.5 seconds let the service read the version again; version 3
        // then lets requests through.
        camera.get(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC).setValue(new byte[]{3});
        Host.run(1500);
        assertTrue(service.settingUpdate());
        assertEquals(3, service.getBVRVer());
    }
}
