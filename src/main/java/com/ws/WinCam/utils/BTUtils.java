/*
 * Wraps Android Bluetooth LE access to one peripheral behind static state: the adapter, the
 * current GATT client, the last device and a single listener, shared by every instance and static
 * call. Control runs Init, then Scan, whose results go to the listener's onScanCallBack, then
 * GattConn, which stops scanning and opens a client. GattCallBack starts service discovery once
 * the link is up and reports connected only after discovery succeeds. Each Read or Write method
 * looks up a characteristic in its service, packs values into big-endian bytes, and starts an
 * asynchronous operation whose outcome arrives through onCharacteristicRead or
 * onCharacteristicWrite. When the current link drops, its client is closed and disconnected is
 * reported, so GattConn must run again before further reads or writes.
 */
package com.ws.WinCam.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;

/**
 * 这个类是框架的主体，封装了关于BT操作的具体细节，外部并不需要关心具体实现，仅需要操作好这个类即可完成对BT的操作
 * 包括Scan，Connect，Write，Read
 * 在使用的时候，需要先Scan，然后Connect，Write，Read
 */


public class BTUtils {

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Shared static state. Init fills btcontext, bluetoothManager and bluetoothAdapter. GattConn
     * replaces bluetoothDevice and bluetoothGatt. handlerDelay is created only when a scan fails
     * because one is already running.
     */
    private static Context btcontext;
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothGatt bluetoothGatt;
    private static BluetoothDevice bluetoothDevice;
    private static Handler handlerDelay;

    /**
     * The one listener for every event. It is held statically, so it must be set through the
     * constructor before scanning or connecting, because the scan and GATT callbacks call it
     * directly.
     */
    private static onCallback callback;
    private static boolean showWrite = false; //LOGDWrite订阅开关，启用后，会调试打印BLE数据

    /**
     * conn becomes 1 only once services are discovered and returns to 0 when the current link
     * drops. disconn holds the opposite value and is also cleared when a scan starts. isScan is 1
     * between a start request and a stop request.
     */
    private static int isScan = 0, conn = 0, disconn = 0, op = 0,
                       batt = 0, ReadUUID = 0, BLEVersion = 0, MCUVersion = 0,
                       event = 0, move = 0, regulate = 0, appready = 0, brusharea = 0, brush = 0;


    /**
     * Returns conn, so 1 means services were discovered on the current link, not merely that a
     * link exists; getState asks the system instead.
     */
    public static int getConn(){ return conn; }

    public static int isScan() {
        return isScan;
    }

    private static String tag = "BTUtils";


    /**
     * <pre>
     *     这个接口封装了BT的操作的过程，可以接收以下几种事件
     *     1.onConnectionChange  监听蓝牙的连接状态改变
     *     2.onScanCallBack      监听蓝牙的扫描状态
     *     3.onCharacteristicRead   监听蓝牙Read操作完成的状态
     *     4.onCharacteristicWrite  监听蓝牙Write操作完成的状态
     * </pre>
     */
    public interface onCallback {
        /**
         * 蓝牙的连接状态改变
         *
         * @param connectState 0:连接断开，1:已经连接
         */
        void onConnectionChange(int connectState);

        /**
         * 扫描回调，在回调当中需要检查：
         * 1.Name
         * 2.Address
         *
         * @param deviceName
         * @param deviceAddress
         * @param rssi
         */
        void onScanCallBack(String deviceName, String deviceAddress,String rssi);

        /**
         * Overload without signal strength; the scan callback in this class calls only the
         * three-argument form.
         */
        void onScanCallBack(String deviceName, String deviceAddress);

        /**
         * 读操作完成之后，发生读回调
         *
         * @param gattCharacteristic
         */
        void onCharacteristicRead(BluetoothGattCharacteristic gattCharacteristic);

        /**
         * 写操作完成之后，发生写回调
         *
         * @param gattCharacteristic
         */
        void onCharacteristicWrite(BluetoothGattCharacteristic gattCharacteristic);
    }

    /***
     * 构造函数
     */

    public BTUtils(onCallback Callback) {
        // Writes the static field, so constructing another instance with a listener redirects the
        // events of all earlier instances to it.
        callback = Callback;
    }

    /**
     * 构造函数
     */
    public BTUtils(){

    }

    /**
     * 初始化本类
     * 后面所有的操作都是依赖与BluetoothAdapter
     *
     * @param context
     */
    public static void Init(Context context) {
        // Must run before anything else. Until it does, bluetoothAdapter is null, so isBTEnable
        // returns false and every guarded method logs and returns. The context is kept for
        // connectGatt.
        btcontext = context;
        //获得BT适配器
        bluetoothManager = (BluetoothManager) btcontext.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter yields null on hardware without Bluetooth; isBTEnable turns that into a plain
        // false.
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * 判断蓝牙的硬件设备是否存在，以及打开状态
     *
     * @return
     */
    private static boolean isBTEnable() {
        // Gate for every public operation except the state getters. It is false when there is no
        // adapter or the adapter is switched off, and callers then log and return (null for the
        // two device getters).
        boolean isBTEnable = false;
        if (bluetoothAdapter == null) {
            LOGE("Device does not support bluetooth");
            isBTEnable = false;
        } else {
            isBTEnable = bluetoothAdapter.isEnabled();
        }
        return isBTEnable;
    }

    /**
     * 扫描接口
     *
     * @param enable 1:开始scan，0:stop scan
     */
    public static void Scan(final int enable) {
        // With Bluetooth off, neither a start nor a stop is attempted, so isScan keeps its
        // previous value.
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Any non-zero enable starts a scan. Both branches pass the same scanCallback instance,
        // which is what lets stopScan match the scan started here.
        if (enable != 0) {
            bluetoothLeScanner.startScan(scanCallback);
            isScan = 1;
            // Starting a scan clears the disconnected flag, so disconn reads 1 only between a drop
            // of the current link and the next scan.
            if(disconn == 1)
                disconn=0;
            LOGE("Scan Start");
        } else {
            bluetoothLeScanner.stopScan(scanCallback);
            isScan = 0;
            LOGE("Scan Stop");
        }
    }

    /**
     * 扫描回调
     */
    private static ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Concatenating the byte array prints its reference, not its contents.
            SysLog.d("ScanRecord name [" + result.getScanRecord().getDeviceName() + "] Bytes [" + result.getScanRecord().getBytes() + "]");

            // Each advertisement is forwarded as name, MAC address and RSSI text. No filtering
            // happens here, so the listener must check name and address itself and may see the
            // same device repeatedly.
            callback.onScanCallBack(result.getDevice().getName(), result.getDevice().getAddress(),String.valueOf(result.getRssi()));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batched results are only logged and never forwarded to the listener.
            LOGD("onBatchScanResult");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LOGD("onScanFailed [" + errorCode + "]");

            // Recovery depends on the code. An already-running scan is stopped and restarted after
            // 500 ms. A registration failure is retried at once, and each repeat starts another
            // attempt. Internal errors and unsupported features are only logged, and other codes
            // pass through the switch with no action.
            switch (errorCode) {
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    LOGE("SCAN_FAILED_ALREADY_STARTED");
                    Scan(0);
                    // new Handler() binds to the looper of the thread delivering this failure, and
                    // a fresh one is made on each occurrence; the 500 ms delay separates the stop
                    // above from the restart that runDelayScan performs.
                    handlerDelay = new Handler();
                    handlerDelay.postDelayed(runDelayScan, 500);
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    LOGE("SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                    Scan(1);
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    LOGE("SCAN_FAILED_INTERNAL_ERROR");
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    LOGE("SCAN_FAILED_FEATURE_UNSUPPORTED");
                    break;
            }
        }
    };

    /**
     * Posted only from onScanFailed. It calls Scan(1), which checks again that Bluetooth is still
     * enabled before restarting.
     */
    private static Runnable runDelayScan = new Runnable() {
        @Override
        public void run() {
            LOGD("runDelayScan");
            Scan(1);
        }
    };

    /**
     * 连接
     *
     * @param address MAC address
     */
    public static void GattConn(String name,final String address) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception reaches the caller. Stopping the scan first means no more scan results arrive
        // while connecting.
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        LOGD("GattConn");
        Scan(0); // 连接前关闭扫描
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        // Each call replaces bluetoothGatt and bluetoothDevice. Only the latest link is tracked, so
        // the client it replaces is closed.
        if (bluetoothGatt != null) bluetoothGatt.close();
        // autoConnect false requests a direct connection attempt. Progress arrives in
        // GattCallBack, and the returned client is the one every read and write uses.
        bluetoothGatt = bluetoothDevice.connectGatt(btcontext, false, GattCallBack); // 开始连接

    }

    /**
     * 连接
     *
     * @param bd
     */
    public static void GattConn(BluetoothDevice bd) {
        // Same flow as the address overload, but it takes a device that was already obtained, such
        // as one from a scan result.
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        Scan(0); // 连接前关闭扫描
        bluetoothDevice = bd;
        // The previous client is closed before being replaced, as in the address overload.
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothGatt = bluetoothDevice.connectGatt(btcontext, false, GattCallBack); // 开始连接
    }

    /**
     * 断开接口
     */
    public static void GattDisc() {
        // Only requests the disconnect. The client is closed and the listener told in GattCallBack
        // when the disconnected state arrives. This needs an earlier GattConn, because
        // bluetoothGatt is dereferenced directly.
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        Scan(0); // 断开前关闭扫描
        LOGD("onConnectionChange");
        bluetoothGatt.disconnect(); // 断开连接
        LOGD("GettDisc close");
    }

    /**
     * 获得已连接的设备
     *
     * @return
     */
    public static List<BluetoothDevice> getGattConnDevice() {
        // Returns null when Bluetooth is off; otherwise the system's list of devices with a GATT
        // link, which may include links opened outside this class.
        if (!isBTEnable()) {
            LOGE("BT disable");
            return null;
        }
        //如果未连接返回空
        return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    }

    /**
     * 返回当前的设备
     *
     * @return
     */
    public static BluetoothDevice getGattCurDevice() {
        // Returns the device from the last GattConn even after that link has dropped, and null
        // before any GattConn.
        if (!isBTEnable()) {
            LOGE("BT disable");
            return null;
        }
        return bluetoothDevice;
    }


    /**
     * 回调函数
     */
    private static BluetoothGattCallback GattCallBack = new BluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Connected is reported here rather than at STATE_CONNECTED, so the listener hears of
            // it only once the services that the Read and Write methods look up are known. A
            // failed discovery is only logged, leaving conn at 0 and sending no event.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LOGD("Ble Discovered Service");
                conn = 1; disconn = 0;
                callback.onConnectionChange(Consts.BT_Connected);
            } else {
                LOGE("onServicesDiscovered Gatt [" + status + "]");
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // STATE_CONNECTED starts service discovery, which leads to onServicesDiscovered. The
            // connecting and disconnecting states are only logged.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:  //蓝牙已经连接
                    LOGD("Connected");
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_CONNECTING: //蓝牙正在连接中
                    LOGD("Connecting");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    LOGD("Disconnecting");
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    LOGD("Disconnected");
                    // close() frees the handle of the link that dropped. A link that a later
                    // GattConn replaced is only closed; the current one is not reported down.
                    // bluetoothGatt may still point to the closed handle, so a new GattConn is
                    // needed before any further read or write.
                    gatt.close();
                    if (gatt != bluetoothGatt) break;
                    conn = 0; disconn = 1;
                    callback.onConnectionChange(Consts.BT_Disconnected);
                    break;
            }
            LOGD("[onConnectionChange] gatt [" + gatt.getDevice().getName() + "] [" + status + "] [" + newState + "]");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only successful reads reach the listener. The characteristic carries the value just
            // read, and its UUID shows which Read call it answers.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onCharacteristicRead(characteristic);
            } else {
                LOGE("CharacteristicRead Fail");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes are reported whatever the status, so this callback does not tell a failed
            // write from a successful one.
            LOGDWrite("onCharacteristicWrite [" + gatt.getDevice().getName() + "] [" + characteristic.getUuid() + "] [" + status + "]");
            callback.onCharacteristicWrite(characteristic);
        }
    };

    /**
     * 纬度，读接口
     */
    public static void ReadLatitude() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        // Pattern shared by every Read method: it needs bluetoothGatt from GattConn, looks up the
        // characteristic in its service and starts an asynchronous read whose value arrives in
        // onCharacteristicRead. A missing service, as before discovery completes, is only logged.
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC);
            // Exceptions from the read call are logged and swallowed, so the caller gets neither
            // an error nor a callback.
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadLatitude service == null");
        }
    }

    /**
     * 纬度，写接口(4bytes，高位在前)
     *
     * @param latitude
     */
    public static void WriteLatitude(long latitude) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC);
            try {
                // Packs the low 32 bits big-endian. The mask literals are negative ints that widen
                // to longs, but each shift and byte cast still keeps just its own byte. For
                // example, 0x12345678 gives 12 34 56 78, and any higher bits of the long are
                // dropped.
                byte[] bs = new byte[]{(byte) ((latitude & 0xff000000) >> 24),(byte) ((latitude & 0x00ff0000) >> 16), (byte) ((latitude & 0x0000ff00) >> 8), (byte) (latitude & 0x000000ff)};

                // The log string is built before LOGDWrite checks showWrite, so the formatting
                // runs on every write even when nothing is printed.
                LOGDWrite("WriteLatitude [" + Long.toHexString(latitude) + "] [" + String.format("%02x | %02x | %02x | %02x", bs[0], bs[1], bs[2], bs[3]) + "]");
                gattCharacteristic.setValue(bs);
                // Sends the value set just above; completion arrives in onCharacteristicWrite.
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteLatitude service == null");
        }
    }

    /**
     * 经度，读接口
     */
    public static void ReadLongitude() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            // Same read pattern as ReadLatitude, for the longitude characteristic.
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadLatitude service == null");
        }
    }

    /**
     * 经度，写接口(4bytes，高位在前)
     *
     * @param longitude
     */
    public static void WriteLongitude(long longitude) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC);
            try {
                // Same big-endian four-byte packing as WriteLatitude: 0x0A0B0C0D gives 0A 0B 0C
                // 0D.
                byte[] bs = new byte[]{(byte) ((longitude & 0xff000000) >> 24),(byte) ((longitude & 0x00ff0000) >> 16), (byte) ((longitude & 0x0000ff00) >> 8), (byte) (longitude & 0x000000ff)};

                LOGDWrite("WriteLongitude [" + Long.toHexString(longitude)  + "] ["+ String.format("%02x | %02x | %02x | %02x", bs[0], bs[1], bs[2], bs[3]) + "]");
                gattCharacteristic.setValue(bs);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteLatitude service == null");
        }
    }

    /**
     * 南北，读接口
     */
    public static void ReadNS() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_NS_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadLatitude service == null");
        }
    }

    /**
     * 南北，写接口
     *
     * @param c
     */
    public static void WriteNS(char c) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_NS_CHARACTERISTIC);
            try {
                // Casting the char keeps only its low 8 bits, so the device receives exactly one
                // byte, and characters above 0xFF lose their high byte.
                byte[] bs = new byte[]{(byte) c};

                LOGDWrite("WriteNS [" + String.format("%02x - %c", bs[0], bs[0]) + "]");
                gattCharacteristic.setValue(bs);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteLatitude service == null");
        }
    }

    /**
     * 东西，读接口
     */
    public static void ReadEW() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_EW_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadLatitude service == null");
        }
    }

    /**
     * 东西，写接口
     *
     * @param c
     */
    public static void WriteEW(char c) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_EW_CHARACTERISTIC);
            try {
                // Same one-byte char encoding as WriteNS.
                byte[] bs = new byte[]{(byte) c};

                LOGDWrite("WriteEW [" + String.format("%02x - %c", bs[0], bs[0]) + "]");
                gattCharacteristic.setValue(bs);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteLatitude service == null");
        }
    }

    /**
     * WiFi开关，读接口
     */
    public static void ReadWiFiSwitch() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadWiFiSwitch service == null");
        }
    }

    /**
     * WiFi开关，写接口
     *
     * @param isEnable
     */
    public static void WriteWiFiSwitch(boolean isEnable) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC);
            try {
                // Sent as a single byte: true becomes 1 and false becomes 0.
                gattCharacteristic.setValue(new byte[]{(byte) (isEnable == false ? 0 : 1)});
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteWiFiSwitch service == null");
        }
    }

    /**
     * 设置，读接口
     */
    public static void ReadSetting() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_SETTING_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadSetting service == null");
        }
    }

    /**
     * 设置，写接口
     *
     * @param set
     */

    public static void WriteSetting(byte[] set) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_SETTING_CHARACTERISTIC);
            try {
                // The log arguments read set[0] and set[1] even when showWrite is off, so an array
                // shorter than two elements throws here; the catch logs it and nothing is written.
                // Otherwise the whole array is sent unchanged, and the log shows the two bytes in
                // hex with set[1] first.
                LOGDWrite("WriteSetting [" + set[0] + "] [" + set[1] + "] [" + String.format("0x%02x 0x%02x", set[1], set[0]) + "]");
                gattCharacteristic.setValue(set);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteSetting service == null");
        }
    }

    /**
     * 年，读接口
     */
    public static void ReadYear() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_YEAR_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadYear service == null");
        }
    }

    /**
     * 年，写接口
     *
     * @param year
     */
    public static void WriteYear(int year) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_YEAR_CHARACTERISTIC);
            try {
                // Two bytes big-endian from the low 16 bits. For example, 2024 is 0x07E8 and gives
                // 07 E8, while years above 0xFFFF lose their high bits.
                byte[] bs = new byte[]{(byte) ((year & 0x0000ff00) >> 8), (byte) (year & 0x000000ff)};
                LOGDWrite("WriteYear [" + String.format("%d (0x%02x%02x)", year, bs[0], bs[1]) + "]");
                gattCharacteristic.setValue(bs);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteYear service == null");
        }
    }

    /**
     * 月日，读接口(2bytes)
     * 1st: Month
     * 2nd: Day
     */
    public static void ReadMonthDay() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadMonthDay service == null");
        }
    }

    /**
     * 月日，写接口
     *
     * @param month
     * @param day
     */
    public static void WriteMonthDay(int month, int day) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC);
            try {
                // Month then day, one byte each from the low 8 bits. For example, December 31
                // gives 0C 1F.
                byte[] bs = new byte[]{(byte) (month & 0x000000ff), (byte) (day & 0x000000ff)};
                LOGDWrite("WriteMonthDay [" + bs[0] + "/" + bs[1] + "]");
                gattCharacteristic.setValue(bs);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteMonthDay service == null");
        }
    }

    /**
     * 时分，读接口(2bytes)
     * 1st: Hour
     * 2nd: Min
     */
    public static void ReadHourMin() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadHourMin service == null");
        }
    }

    /**
     * 时分，写接口
     *
     * @param hour
     * @param min
     */
    public static void WriteHourMin(int hour, int min) {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC);
            try {
                // Hour then minute, one byte each from the low 8 bits. For example, 23:59 gives 17
                // 3B.
                byte[] bs = new byte[]{(byte) (hour & 0x000000ff), (byte) (min & 0x000000ff)};
                LOGDWrite("WriteHourMin [" + bs[0] + ":" + bs[1] + "]");
                gattCharacteristic.setValue(bs);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("WriteHourMin service == null");
        }
    }

    /**
     * 蓝牙版本，读接口
     */
    public static void ReadBTVer() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadBTVer service == null");
        }
    }

    /**
     * BVR120固件版本，读接口
     */
    public static void ReadBVRVer() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadBVRVer service == null");
        }
    }

    /**
     * 电池容量的读接口
     */
    public static void ReadBatt() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        // Unlike the other Read and Write methods, this looks up UUID_BATT_SERVICE, so it depends
        // on a different service from the one they use.
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BATT_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BATT_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadBatt service == null");
        }
    }

    /**
     * SD卡错误信息，读接口
     */
    public static void ReadSDCardError() {
        if (!isBTEnable()) {
            LOGE("BT disable");
            return;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(Consts.UUID_BVR120_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC);
            try {
                bluetoothGatt.readCharacteristic(gattCharacteristic);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        } else {
            LOGE("ReadSDCardError service == null");
        }
    }

    /**
     * 返回BLE连接状态
     *
     * @return
     */
    public static int getState() {
        // With no GATT opened yet this reports disconnected. Otherwise the manager is asked about
        // the last device connected, as the GATT client itself cannot tell.
        if (bluetoothGatt != null) {
            return bluetoothManager.getConnectionState(bluetoothGatt.getDevice(), BluetoothProfile.GATT);
        } else {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * LOG封装
     *
     * @param msg
     */
    private static void LOGD(String msg) {
        // Debug-level log under the shared tag.
        Log.d(tag, msg);
    }

    private static void LOGDWrite(String msg){
        // Write traces print only when showWrite is true. Its initial value is false, and no shown
        // code sets it.
        if(showWrite){
            Log.d(tag, msg);
        }
    }

    private static void LOGE(String msg) {
        Log.d(tag, msg);
    }


}
