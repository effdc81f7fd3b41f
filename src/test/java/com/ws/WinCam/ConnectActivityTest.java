/*
 * Builds ConnectActivity with Bluetooth on and a nameless device already connected over GATT. It
 * checks that the activity starts BTService and that BTService, once built and started, starts
 * emptyService and shows a foreground notification on a registered channel. It then taps the three
 * buttons: btn_1 and btn_2 switch which page is shown, and btn_3 opens MainActivity.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.ws.WinCam.utils.BTService;
import com.ws.WinCam.utils.emptyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: ConnectActivity starts BTService, which starts emptyService; its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    @Test
    public void startsBTServiceAndItsButtonsSwitchAndOpenMain() throws Exception {
        Host.grant();
        Host.bluetooth(true);
        // a connected device that shows no name
        shadowOf(Host.app().getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:09"));
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Robolectric only records the start, so the test builds and starts the service itself.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(BTService.class.getName(), started.getComponent().getClassName());
        BTService service = Robolectric.buildService(BTService.class, started).create().startCommand(0, 1).get();
        assertEquals(emptyService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's channel must be registered with the NotificationManager.
        assertNotNull(Host.app().getSystemService(NotificationManager.class).getNotificationChannel(foreground.getChannelId()));

        // btn_1 adds the Bluetooth page and shows it, hiding the Wi-Fi page.
        activity.findViewById(R.id.btn_1).performClick();
        Host.run(100);
        assertTrue(activity.btConnectFragment.isAdded());
        assertFalse(activity.btConnectFragment.isHidden());
        assertTrue(activity.wifiConnectFragment.isHidden());
        // btn_2 reverses that: the Bluetooth page is hidden and the Wi-Fi page shown.
        activity.findViewById(R.id.btn_2).performClick();
        Host.run(100);
        assertTrue(activity.btConnectFragment.isHidden());
        assertFalse(activity.wifiConnectFragment.isHidden());
        // btn_3 leaves for MainActivity.
        activity.findViewById(R.id.btn_3).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
