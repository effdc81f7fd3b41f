package com.ws.WinCam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.BTUtils;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.DialogControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import camera.CameraServer;

/** The host's part in the tests: Android state through Robolectric's shadows, and the camera. */
public class Host {
    /** Serves the folder as the camera's card; the app's requests reach it through the proxy settings. */
    public static CameraServer camera(File folder, long sizeMB) throws Exception {
        CameraServer camera = new CameraServer(folder, sizeMB);
        // With these properties, URL connections to any host go to the local server, the camera's
        // own address included. start(0) lets it take a free port, and the port it returns is the
        // one used.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(camera.start(0)));
        return camera;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Wi-Fi on and joined to ssid, or off with null. */
    public static void wifi(String ssid) {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Without a network the SSID reads "<unknown ssid>", as Android reports it.
        shadowOf(info).setSSID(ssid != null ? ssid : "<unknown ssid>");
        shadowOf(wifi).setConnectionInfo(info);
    }

    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    public static void location(boolean on) {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Lets the main looper's clock run, and the app's background work with it. */
    public static void run(long millis) throws InterruptedException {
        // The clock moves in 50 ms steps, with a short real sleep in each, so the app's background
        // threads can post their results between steps. The time is rounded up to a whole step.
        // The last idle runs what is due at the end, and run(0) does only that.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates BTService2 as the system would, and hands its binder to those who bind it. */
    public static BTService2 service() {
        Intent intent = new Intent(app(), BTService2.class);
        BTService2 service = Robolectric.buildService(BTService2.class, intent).create().startCommand(0, 1).get();
        // Only binds made after this call get the service's binder, so call it before the activity
        // is built.
        shadowOf(app()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** A device the next BLE scan finds; a null name is a device that shows none. */
    public static BluetoothDevice scanResult(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (name != null) shadowOf(device).setName(name);
        // The result has an empty scan record, a signal of -50 and a timestamp of 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(new byte[0]), -50, 0));
        return device;
    }

    /**
     * The camera's BLE side on the app's connection to the device: its services, each
     * characteristic answering reads with its value (a write sets it). Connect with
     * shadowOf(gatt).notifyConnection(mac).
     */
    public static Map<UUID, BluetoothGattCharacteristic> camera(BluetoothDevice device) {
        // The app must already have opened a GATT connection to the device. Otherwise gatt() looks
        // up index -1 and throws.
        BluetoothGatt gatt = gatt(device);
        Map<UUID, BluetoothGattCharacteristic> values = new HashMap<>();
        BluetoothGattService camera = new BluetoothGattService(Consts.UUID_BVR120_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        UUID[] uuids = {Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC, Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC,
                Consts.UUID_BVR120_NS_CHARACTERISTIC, Consts.UUID_BVR120_EW_CHARACTERISTIC, Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC,
                Consts.UUID_BVR120_SETTING_CHARACTERISTIC, Consts.UUID_BVR120_YEAR_CHARACTERISTIC, Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC,
                Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC, Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC,
                Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC, Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC};
        for (UUID uuid : uuids) values.put(uuid, characteristic(camera, uuid));
        BluetoothGattService battery = new BluetoothGattService(Consts.UUID_BATT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        values.put(Consts.UUID_BATT_CHARACTERISTIC, characteristic(battery, Consts.UUID_BATT_CHARACTERISTIC));
        values.get(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC).setValue(new byte[]{3});
        values.get(Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC).setValue(new byte[]{6});
        values.get(Consts.UUID_BATT_CHARACTERISTIC).setValue(new byte[]{100});
        shadowOf(gatt).addDiscoverableService(camera);
        shadowOf(gatt).addDiscoverableService(battery);
        return values;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Every characteristic starts as four zero bytes until a test sets it.
        characteristic.setValue(new byte[]{0, 0, 0, 0});
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Asks the service to connect to the camera device, which answers from the values returned. */
    public static Map<UUID, BluetoothGattCharacteristic> connect(BTService2 service, String mac, byte[] setting) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("BVR120-0001");
        service.setBTConnect("BVR120-0001", mac);
        Map<UUID, BluetoothGattCharacteristic> values = camera(device);
        // This comes after camera(device) so that it replaces the four-byte default.
        values.get(Consts.UUID_BVR120_SETTING_CHARACTERISTIC).setValue(setting);
        // The connection is reported only after the services are added, so discovery finds them.
        // The 500 ms then let the app's discovery and reads run.
        shadowOf(gatt(device)).notifyConnection(mac);
        run(500);
        return values;
    }

    public static BluetoothGatt gatt(BluetoothDevice device) {
        // The newest connection is taken, since a device connected again answers on the last GATT
        // opened.
        return shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
    }

    /**
     * A video file as the camera records it: among other bytes, one 88-byte "freeGPS" record a
     * second, with the second (little-endian int) at 64, N/S at 69, E/W at 70 and latitude and
     * longitude (little-endian floats) at 72 and 76.
     */
    public static File gpsVideo(File file, float[][] fixes) throws Exception {
        // Each record is given 120 bytes, and the first starts after 32 zero bytes. Four fixes
        // make 32 + 4 * 120 = 512 bytes, with records at 32, 152, 272 and 392.
        ByteBuffer video = ByteBuffer.allocate(32 + fixes.length * 120).order(ByteOrder.LITTLE_ENDIAN);
        video.put(new byte[32]);
        for (int second = 0; second < fixes.length; second++) {
            int record = video.position();
            video.put("freeGPS".getBytes());
            // These puts are absolute and do not move the position, so it is set to the next
            // record by hand.
            video.putInt(record + 64, second);
            video.put(record + 69, (byte) 'N');
            video.put(record + 70, (byte) 'E');
            video.putFloat(record + 72, fixes[second][0]);
            video.putFloat(record + 76, fixes[second][1]);
            video.position(record + 120);
        }
        Files.write(file.toPath(), video.array());
        return file;
    }

    /** Closes what the app keeps in static fields between tests. */
    public static void cleanUp() throws Exception {
        DialogControl.wirelessDismiss();
        DialogControl.loadingDismiss();
        DialogControl.download2Dismiss();
        // These static ints live in BTUtils across tests. They are reset to 0 by name, and
        // renaming either field breaks every test.
        for (String name : new String[]{"conn", "isScan"}) {
            Field field = BTUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
    }
}
