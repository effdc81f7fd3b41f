/*
 * Keeps a Bluetooth LE link to one stored peripheral and drives all traffic with it through a
 * single command queue, as a sticky foreground Android service. It connects by reusing a device
 * already in BTUtils's GATT-connected list whose address matches the MAC saved in SysDataManager,
 * or else by scanning for it. Commands wait in cmdList: runBTCharacteristic issues the head
 * command, and the matching read or write callback calls setSeqNext to remove it and post the
 * next, so only one request is ever in flight. A timer appends a polling sequence while connected,
 * and public methods let bound clients queue settings, WiFi, date, battery and location sequences.
 * Results reach the app as broadcasts and cached fields.
 */
package com.ws.WinCam.utils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BTService2_backup extends Service implements BTUtils.onCallback, LocationUtils.onListener
{
    private String tag = "BTService2";
    /**
     * These flags decide whether the LOGBT* and LOGLocation helpers print; by default only scan
     * and location debug output is shown.
     */
    private boolean showBTSeq = false, showBTScan = true, showBTRead = false, showLocation = true;

    private LocationUtils locationUtils;

    /**
     * When true, onCreate returns right after super, onStartCommand returns early, and onDestroy
     * skips unregistering the receiver that was never registered.
     */
    private boolean btFuncDis = false;

    private BTUtils btUtils;
    private SysDataManager sysDataManager;

    // handler
    private Handler handler = null;
    /**
     * Runs the runBKG polling chain; it is only created when null, so a single self-reposting
     * chain exists at a time.
     */
    private Handler handlerBKG = null;
    /**
     * Handler that runBTCharacteristic is posted to by addSeqList and setSeqNext; it is replaced
     * on each onStartCommand, set to null when the adapter turns off, and recreated when it turns
     * on.
     */
    private Handler handlerBTRW = null;
    private Handler handlerBatt = null;
    private int battDelay = 1000;

    /**
     * Milliseconds between runBKG runs.
     */
    private int BKGInterval = 1500;

    private boolean mRunStop = true;

    /**
     * Set by onConnectionChange; runBKG polls only while it is true, and setBTConnect uses it to
     * decide whether to disconnect first.
     */
    private boolean mBTConnected = false;

    private Intent iBroadcast;
    /**
     * Intents queued alongside command sequences; each BLE_END_NOTIFY command sends and removes
     * the oldest one, so they go out in the order they were queued.
     */
    private List<Intent> broadcastList;

    private int   mStep = 0;
    /**
     * Returned from onBind; clients call getService on it to reach this instance.
     */
    private IBinder mBinder = new BTService2_backup.BTServiceBinder2();
    private int[] mSeq = Consts.mBTSeqIdle;
    private int   mSeqInterval = 1000;

    private boolean mLock = false;

    /**
     * Pending command codes; the head is the command being executed and is removed only by
     * setSeqNext after its BLE request completes. initList replaces it on every connect and
     * disconnect.
     */
    private List<Integer> cmdList;

    /**
     * Becomes true on the first version read with a nonzero value and false on disconnect; every
     * public update method checks it before queueing work.
     */
    private boolean mBVRReady = false;

    /**
     * Coordinates last sent to the device; 0.0 means nothing sent since the last connection, so
     * the first write after a reconnect goes through.
     */
    private double lastLatitude = 0.0, lastLongitude = 0.0;
    /**
     * Hemisphere letters last sent; null forces the next NS or EW write.
     */
    private String LatitudeNS = null, LongitudeEW = null;

    private int locationUpdateInterval = 1000;

    private Handler handlerLocation = null;

    private int mWiFi = 0;
    /**
     * Offsets of 8 and above address the first setting byte after subtracting 8, lower ones the
     * second byte, so the two bytes act as one 16-bit word: timeMark is bit 12, recTime bits 9 to
     * 11 and USB bit 8.
     */
    private int mRecTime = 0, mRecTimeOffset = 9;
    private int mUSB = 0, mUSBOffset = 8;
    /**
     * In the second byte SDFormat sits at bit 6, audio at bit 5, flip at bit 4, the time-lapse
     * switch at bit 3 and the time-lapse value at bits 0 to 2.
     */
    private int mSDFormat = 0, mSDFormatOffset = 6;
    private int mRecAudioOn = 0, mRecAudioOnOffset = 5;
    private int mFlip = 0, mFlipOffset = 4;
    private int mTimeLapseOn = 0, mTimeLapseOnOffset = 3;
    private int mTimeLapse = 0, mTimeLapseOffset = 0;
    private int mTimeMark = 0, mTimeMarkOffset = 12;
    private int mBTVer = 0;
    private int mBVRVer = 0;

    /**
     * Raw first byte of the last battery read, stored as a signed byte value.
     */
    private int mBatt = 0;

    /**
     * Last SD-card error byte; a notification fires only when it goes from 0 to 1, and it is reset
     * to 0 on disconnect.
     */
    private int mSDCardError = 0;

    /**
     * Device to connect to once the current link drops, set by setBTConnect and consumed and
     * cleared in onConnectionChange.
     */
    private String strName = null, strMac = null;

    Runnable runBKG = new Runnable() {
        @Override
        public void run()
        {
            // A polling sequence is appended only while connected; if earlier commands are still
            // pending, addSeqList just queues it behind them.
            if(mBTConnected)
            {
                // ble read info.
                addSeqList(Consts.mBTSeqLoop);
            }
            // Rescheduled unconditionally, so polling resumes by itself after a reconnect; only
            // onDestroy removes it.
            handlerBKG.postDelayed(runBKG, BKGInterval);
        }
    };

    /**
     * Executes the head of cmdList without removing it. Commands that send a BLE read or write
     * leave the head in place until the matching callback calls setSeqNext; commands needing no
     * I/O, or writes skipped because the value is unchanged, call setSeqNext here so the chain
     * continues.
     */
    Runnable runBTCharacteristic = new Runnable() {
        @Override
        public void run()
        {
            LOGBTSeq("runBTCharacteristic BLE Connect [" + btUtils.getConn() + "] list [" + cmdList.size() + "]");
            // While not connected nothing advances and the queued commands stay until initList
            // replaces the list on the next connection change.
            if(btUtils.getConn() == 1) {
                // With an empty queue the chain stops; the next addSeqList restarts it because it
                // sees a starting size of 0.
                if(cmdList.size() == 0) return;

                int cmd = cmdList.get(0);
                switch(cmd)
                {
                    case Consts.BLE_IDLE:
                        LOGBTSeq("BLE_IDLE");
                        setSeqNext();
                        break;
                    case Consts.BLE_LATITUDE_WR:
                        // The latitude is written only when it differs from the last value sent;
                        // the skip path must advance the queue itself, because no write callback
                        // will come.
                        if(locationUtils.get().latitude != lastLatitude) {
                            LOGBTSeq("BLE_LATITUDE_WR");
                            // Degrees are sent as a long in millionths; for example 25.033964
                            // becomes 25033964, and the cast truncates toward zero, so -12.3456789
                            // becomes -12345678.
                            btUtils.WriteLatitude((long) (locationUtils.get().latitude * 1000000));
                            lastLatitude = locationUtils.get().latitude;
                        } else {
                            LOGBTSeq("skip BLE_LATITUDE_WR");
                            setSeqNext();
                        }
                        break;
                    case Consts.BLE_NS_WR:
                        // Hemisphere is N for a positive latitude and S otherwise, so exactly 0.0
                        // counts as S; the letter is written only if it differs from the last one
                        // sent.
                        if((LatitudeNS != null) && (LatitudeNS.equals((locationUtils.get().latitude > 0? "N": "S"))))
                        {
                            LOGBTSeq("skip BLE_NS_WR");
                            setSeqNext();
                        }
                        else
                        {
                            LOGBTSeq("BLE_NS_WR");
                            btUtils.WriteNS((locationUtils.get().latitude > 0? 'N': 'S'));
                            LatitudeNS = (locationUtils.get().latitude > 0? "N": "S");
                        }
                        break;
                    case Consts.BLE_LONGITUDE_WR:
                        // Same change check as latitude, using the last longitude sent.
                        if(lastLongitude != locationUtils.get().longitude) {
                            LOGBTSeq("BLE_LONGITUDE_WR");
                            btUtils.WriteLongitude((long) (locationUtils.get().longitude * 1000000));
                            lastLongitude = locationUtils.get().longitude;
                        } else {
                            LOGBTSeq("skip BLE_LONGITUDE_WR");
                            setSeqNext();
                        }
                        break;
                    case Consts.BLE_EW_WR:
                        // E for a positive longitude, W otherwise, including 0.0.
                        if((LongitudeEW != null) && (LongitudeEW.equals((locationUtils.get().longitude > 0? "E": "W"))))
                        {
                            LOGBTSeq("skip BLE_EW_WR");
                            setSeqNext();
                        }
                        else
                        {
                            LOGBTSeq("BLE_EW_WR");
                            btUtils.WriteEW((locationUtils.get().longitude > 0? 'E': 'W'));
                            LongitudeEW = (locationUtils.get().longitude > 0? "E": "W");
                        }
                        break;
                    case Consts.BLE_WIFI_SWITCH_R:
                        LOGBTSeq("BLE_WIFI_SWITCH_R");
                        btUtils.ReadWiFiSwitch();
                        break;
                    case Consts.BLE_WIFI_SWITCH_WR:
                        LOGBTSeq("BLE_WIFI_SWITCH_WR");
                        // Any positive mWiFi is sent as on; zero or negative as off.
                        btUtils.WriteWiFiSwitch((mWiFi > 0? true: false));
                        break;
                    case Consts.BLE_SETTING_R:
                        LOGBTSeq("BLE_SETTING_R");
                        btUtils.ReadSetting();
                        break;
                    case Consts.BLE_SETTING_WR:
                        LOGBTSeq("BLE_SETTING_WR");

                        byte[] settingData = new byte[2];
                        // Packs the first byte from the cached fields at run time; with timeMark
                        // 1, recTime 5 and USB 0 it is (1<<4)|(5<<1)|0 = 26, that is 0x1A.
                        settingData[0] = (byte) (((mTimeMark << (mTimeMarkOffset - 8)) | (mRecTime << (mRecTimeOffset - 8)) | (mUSB << (mUSBOffset - 8))) & 0xff);
                        // With SDFormat 0, audio 1, flip 0, time-lapse on 1 and time-lapse 3 the
                        // second byte is 32+8+3 = 43, that is 0x2B; values cached by a later
                        // setSetting call before this command runs are the ones sent.
                        settingData[1] = (byte) (((mSDFormat << mSDFormatOffset) | (mRecAudioOn << mRecAudioOnOffset) | (mFlip << mFlipOffset) | (mTimeLapseOn << mTimeLapseOnOffset) | (mTimeLapse << mTimeLapseOffset)) & 0xff);

                        btUtils.WriteSetting(settingData);

                        break;
                    case Consts.BLE_YEAR_R:
                        LOGBTSeq("BLE_YEAR_R");
                        btUtils.ReadYear();
                        break;
                    case Consts.BLE_YEAR_WR:
                        LOGBTSeq("BLE_YEAR_WR");
                        // Date and time writes take the phone's current values from Sysutils when
                        // the command runs, not when it was queued.
                        btUtils.WriteYear(Sysutils.getCurYear());
                        break;
                    case Consts.BLE_MONTH_DAY_R:
                        LOGBTSeq("BLE_MONTH_DAY_R");
                        btUtils.ReadMonthDay();
                        break;
                    case Consts.BLE_MONTH_DAY_WR:
                        LOGBTSeq("BLE_MONTH_DAY_WR");
                        btUtils.WriteMonthDay(Sysutils.getCurMonth(), Sysutils.getCurDay());
                        break;
                    case Consts.BLE_HOUR_MIN_R:
                        LOGBTSeq("BLE_HOUR_MIN_R");
                        btUtils.ReadHourMin();
                        break;
                    case Consts.BLE_HOUR_MIN_WR:
                        LOGBTSeq("BLE_HOUR_MIN_WR");
                        btUtils.WriteHourMin(Sysutils.getCurHour(), Sysutils.getCurMin());
                        break;
                    case Consts.BLE_BT_VER_R:
                        LOGBTSeq("BLE_BT_VER_R");
                        btUtils.ReadBTVer();
                        break;
                    case Consts.BLE_BVR_VER_R:
                        LOGBTSeq("BLE_BVR_VER_R");
                        btUtils.ReadBVRVer();
                        break;
                    case Consts.BLE_BATT:
                        LOGBTSeq("BLE_BATT");
                        btUtils.ReadBatt();
                        break;
                    case Consts.BLE_SDCARD_ERROR:
                        LOGBTSeq("BLE_SDCARD_ERROR");
                        btUtils.ReadSDCardError();
                        break;
                    case Consts.BLE_END:
                        LOGBTSeq("BLE_END");
                        setSeqNext();
                        break;
                    case Consts.BLE_END_NOTIFY:
                        LOGBTSeq("BLE_END_NOTIFY");
                        // Sends at most one queued broadcast per end marker, oldest first, and
                        // advances even when no intent is queued.
                        if(broadcastList.size() > 0) {
                            sendBroadcast(broadcastList.get(0));
                            broadcastList.remove(0);
                        }
                        setSeqNext();
                        break;
                }
            } else {
                LOGE("Disconnected BT !!!");
            }
        }
    };

    /**
     * Reacts to Bluetooth adapter state changes and reports on and off to the app via the
     * broadcastBT action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        LOGE("Bluetooth off");

                        // Removing the pending runner and dropping the handler stops queued
                        // commands from being issued while the adapter is off.
                        if(handlerBTRW != null) {
                            handlerBTRW.removeCallbacks(runBTCharacteristic);
                        }
                        handlerBTRW = null;

                        iBroadcast = new Intent("broadcastBT");
                        iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
                        iBroadcast.putExtra("broadcastStateChanged", false);
                        sendBroadcast(iBroadcast);

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LOGE("Turning Bluetooth off...");
                        break;
                    // When the adapter comes back, the code reconnects the same way onCreate does:
                    // reuse a matching GATT-connected device if one exists, else start a scan.
                    case BluetoothAdapter.STATE_ON:
                        LOGE("Bluetooth on");

                        iBroadcast = new Intent("broadcastBT");
                        iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
                        iBroadcast.putExtra("broadcastStateChanged", true);
                        sendBroadcast(iBroadcast);

                        // BLE scan
                        int index = checkBLEConnectedList(btUtils.getGattConnDevice(), sysDataManager.getBLEMacAddress());
                        if(index >= 0)
                        {
                            btUtils.GattConn(btUtils.getGattConnDevice().get(index));
                        }
                        else
                        {
                            btUtils.Scan(1);
                        }

                        // Restores the queue handler that was dropped when the adapter turned off.
                        if(handlerBTRW == null) {
                            handlerBTRW = new Handler();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LOGE("Turning Bluetooth on...");
                        break;
                }
            }
        }
    };

    /************************************************************************
     *          Override Functions
     *
     ***********************************************************************/
    @Override
    public void onCreate()
    {
        // Sets up in this order: BTUtils, the stored target address, a direct connect or a scan,
        // the polling loop, notification channels, then the adapter-state receiver.
        super.onCreate();

        if(btFuncDis) return;

        LOGD("onCreate");
        btUtils = new BTUtils(this);
        BTUtils.Init(getApplicationContext());

        sysDataManager = new SysDataManager();
        sysDataManager.load(getApplicationContext());
        // Returns -1 when no address is stored or no connected device matches, which leads to a
        // scan instead.
        int index = checkBLEConnectedList(btUtils.getGattConnDevice(), sysDataManager.getBLEMacAddress());
        if(index >= 0)
        {
            btUtils.GattConn(btUtils.getGattConnDevice().get(index));
        }
        else
        {
            btUtils.Scan(1);
        }

        if(handlerBKG == null) {
            // Posted once here; onStartCommand finds the handler already set and does not start a
            // second chain.
            handlerBKG = new Handler();

            // background loops
            handlerBKG.postDelayed(runBKG, BKGInterval);
        }

        // create notification channel
        SysNotification.createLowBatteryChannel(getApplicationContext());
        SysNotification.createSDCardErrorChannel(getApplicationContext());

        // Registered once for the service's life; onDestroy unregisters it.
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LOGD("onStartCommand Start service ID [" + startId + "] flags [" + flags + "] intent [" + intent + "]");

        // return for BT disable
        if(btFuncDis) return START_STICKY;

        // A new queue handler is made on every start command, replacing any earlier one.
        handlerBTRW = new Handler();

        Intent emptyServiceIntent = new Intent(this, emptyService.class);
        startService(emptyServiceIntent);

        // Promotes the service to the foreground with notification id 604.
        startForeground(604, SysNotification.getBTServiceNotification(getApplicationContext()));

        // initialization location update; the helper from an earlier start stops its updates
        if(locationUtils != null) locationUtils.release();
        // This instance is the listener, so location fixes arrive through locationUpdate.
        locationUtils = new LocationUtils(this);
        locationUtils.init(getApplicationContext());

        // Only recreates the polling loop if onDestroy or a skipped onCreate left no handler.
        if(handlerBKG == null) {
            handlerBKG = new Handler();
            // background loops
            handlerBKG.postDelayed(runBKG, BKGInterval);
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        LOGD("Bind service");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LOGE("onDestroy");

        // Stops the polling chain; setting the handler to null also lets a later onStartCommand
        // restart it.
        if(handlerBKG != null) {
            handlerBKG.removeCallbacks(runBKG);
            handlerBKG = null;
        }
        // Mirrors onCreate, which registers the receiver only when Bluetooth functions are
        // enabled.
        if(!btFuncDis) unregisterReceiver(mReceiver);
        if(locationUtils != null) locationUtils.release();
    }

    @Override
    public void onLowMemory() {
        LOGE("onLowMemory");
    }

    /************************************************************************
     *          Private Functions
     *
     ***********************************************************************/
    private void initList() {
        // Replacing both lists drops any queued commands and any broadcasts that have not been
        // sent yet.
        cmdList = new ArrayList<>();
        broadcastList = new ArrayList<>();
    }

    /**
     * Appends a sequence in order and starts the runner only if the queue was empty, since a
     * non-empty queue already has a command in flight whose callback will reach the new entries.
     * For example, with 3 commands pending, a 4-command sequence fills positions 3 to 6 and runs
     * after them.
     */
    private void addSeqList(int[] seq) {
        int startCount = cmdList.size();
        for(int i = 0; i < seq.length; i ++)
        {
            cmdList.add(seq[i]);
        }

        if(startCount == 0)
        {
            handlerBTRW.post(runBTCharacteristic);
        }
    }

    /**
     * Same as the other overload, also queueing one intent to be sent by the next BLE_END_NOTIFY
     * reached in the queue.
     */
    private void addSeqList(int[] seq, Intent iBroadcast) {
        int startCount = cmdList.size();
        for(int i = 0; i < seq.length; i ++)
        {
            cmdList.add(seq[i]);
        }
        broadcastList.add(iBroadcast);

        if(startCount == 0)
        {
            handlerBTRW.post(runBTCharacteristic);
        }
    }

    /**
     * Removes the finished head command and posts the runner for the next one; the queue must be
     * non-empty, since remove(0) on an empty list throws IndexOutOfBoundsException.
     */
    private void setSeqNext() {
        cmdList.remove(0);

        if(cmdList.size() != 0) {
            handlerBTRW.post(runBTCharacteristic);
        }
    }

    /**
     * Like setSeqNext but waits ms before issuing the next command; used to pause between checks
     * while the device is not yet ready.
     */
    private void setSeqNext(int ms) {
        cmdList.remove(0);

        if(cmdList.size() != 0) {
            handlerBTRW.postDelayed(runBTCharacteristic, ms);
        }
    }

    /************************************************************************
     *          Public Functions
     *
     ***********************************************************************/
    public boolean isBTConnected() {
        return mBTConnected;
    }

    public int getWiFi() {
        return mWiFi;
    }

    public int getRecTime() {
        return mRecTime;
    }

    public int getUSB() { return mUSB; }

    public int getSDFormat() {
        return mSDFormat;
    }

    public int getRecAudioOn() { return mRecAudioOn; }

    public int getFlip() {
        return mFlip;
    }

    public int getTimeLapseOn() { return mTimeLapseOn; }

    public int getTimeLapse() { return mTimeLapse; }

    public int getBVRVer() { return mBVRVer; }

    public int getBTVer() { return mBTVer; }

    public int getBatt() { return mBatt; }

    public int getTimeMark() { return mTimeMark; }

    public int getSDCardError() { return mSDCardError; }

    public void Scan(int startOrStop) {
        btUtils.Scan(startOrStop);
    }

    public int isScan() {
        return BTUtils.isScan();
    }

    /**
     * Follows the same contract as the other update methods: true only when connected and ready
     * and the sequence is queued; false when connected but not ready, after queueing a readiness
     * check; false with nothing queued when not connected.
     */
    public boolean settingUpdate() {
        if(btUtils.getConn() == 1) {
            // Check BTService Ready
            if(!mBVRReady)
            {
                LOGE("!!!BVR Not Ready (settingUpdate)!!!");

                addSeqList(Consts.mBTSeqCheckReady2);

                return false;
            }
            else
            {
                Intent iBroadcast = new Intent("broadcastBTUpdated");
                iBroadcast.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");

                addSeqList(Consts.mBTSeqSettingUpdate2, iBroadcast);

                return true;
            }
        }
        return false;
    }

    public boolean setSetting(int timeMark, int recTime, int USB, int sdFormat, int audioOn, int flip, int timeLapseOn, int timeLapse)
    {
        if(btUtils.getConn() == 1) {
            // Check BTService Ready
            if(!mBVRReady)
            {
                LOGE("!!!BVR Not Ready (setSetting)!!!");

                addSeqList(Consts.mBTSeqCheckReady2);

                return false;
            }
            else
            {
                // Each value is masked to its field width before caching, so out-of-range input
                // wraps instead of spilling into other bits; for example recTime 9 becomes 9 & 7 =
                // 1.
                timeMark &= 0x01;
                recTime &= 0x07;
                USB &= 0x01;

                sdFormat &= 0x01;
                audioOn &= 0x01;
                flip &= 0x01;
                timeLapseOn &= 0x01;
                timeLapse &= 0x07;

                mTimeMark = timeMark;
                mRecTime = recTime;
                mUSB = USB;
                mSDFormat = sdFormat;
                mRecAudioOn = audioOn;
                mFlip = flip;
                mTimeLapseOn = timeLapseOn;
                mTimeLapse = timeLapse;

                Intent iBroadcast = new Intent("broadcastBTUpdated");
                iBroadcast.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");

                addSeqList(Consts.mBTSeqSettingWrite, iBroadcast);

                return true;
            }
        }
        return false;
    }

    public boolean setWiFi(int enable)
    {
        if(btUtils.getConn() == 1) {
            // Check BTService Ready
            if(!mBVRReady)
            {
                LOGE("!!!BVR Not Ready (setWiFi)!!!");

                addSeqList(Consts.mBTSeqCheckReady2);

                return false;
            }
            else
            {
                // Stored as given; the queued write sends any positive value as on.
                mWiFi = enable;

                Intent iBroadcast = new Intent("broadcastBTUpdated");
                iBroadcast.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");

                addSeqList(Consts.mBTSeqWiFiWrite, iBroadcast);

                return true;
            }
        }
        return false;
    }

    public boolean setDateTime() {
        if(btUtils.getConn() == 1) {
            // Check BTService Ready
            if(!mBVRReady)
            {
                LOGE("!!!BVR Not Ready (setDateTime)!!!");

                addSeqList(Consts.mBTSeqCheckReady2);

                return false;
            }
            else
            {
                // No completion broadcast is paired with this sequence.
                addSeqList(Consts.mBTSeqDateTimeUpdate2);

                return true;
            }
        }
        return false;
    }

    public boolean updateBatt() {
        if(btUtils.getConn() == 1) {
            // Check BTService Ready
            if(!mBVRReady)
            {
                LOGE("!!!BVR Not Ready (updateBatt)!!!");

                addSeqList(Consts.mBTSeqCheckReady2);

                return false;
            }
            else
            {
                Intent iBroadcast = new Intent("broadcastBTUpdated");
                iBroadcast.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdateBatt");

                // The broadcast carries only the event name; clients read the value through
                // getBatt after receiving it.
                addSeqList(Consts.mBTSeqBattRead, iBroadcast);

                return true;
            }
        }
        return false;
    }

    public boolean updateLocation()
    {
        if(btUtils.getConn() == 1) {
            // Check BTService Ready
            if(!mBVRReady)
            {
                LOGE("!!!BVR Not Ready (updateLocation)!!!");

                addSeqList(Consts.mBTSeqCheckReady2);

                return false;
            }
            else
            {
                // Queues the location writes, which skip coordinates and hemispheres unchanged
                // since the last write.
                addSeqList(Consts.mBTSeqLocationUpdate2);

                return true;
            }
        }
        return false;
    }

    public void disconnect()
    {
        btUtils.GattDisc();
    }

    /**
     * If a different device is connected, the target is stored and the current link is dropped,
     * and onConnectionChange connects to the target once the disconnect arrives. Otherwise, when
     * idle or when the target is already GATT-connected, it connects right away.
     */
    public void setBTConnect(String devName, String devAddress) {
        int index = checkBLEConnectedList(btUtils.getGattConnDevice(), devAddress);

        if((mBTConnected) && (index < 0))
        {
            // reconnect to the new device once the current one is disconnected
            strName = devName;
            strMac = devAddress;
            btUtils.GattDisc();
        }
        else
        {
            GattConnect(devName, devAddress);
        }
    }

    /************************************************************************
     *          Callback Interface Functions
     *
     ***********************************************************************/
    // BTUtility Interface
    @Override
    public void onScanCallBack(String devName, String devAddress) {

        // Only devices advertising the fixed name the code checks are considered, and a connection
        // is made only when the address equals the stored one.
        if(devName != null)
        {
            LOGBTScan("devName [" + devName + "] devAddress [" +devAddress + "]");

            if(devName.equals("BVR120"))
            {
                if(sysDataManager == null)
                    sysDataManager = new SysDataManager();
                // Stored data is reloaded on each result so a pairing saved elsewhere is seen
                // without restarting.
                sysDataManager.load(getApplicationContext());
                if(sysDataManager.getBLEMacAddress() != null)
                {
                    if(sysDataManager.getBLEMacAddress().equals(devAddress))
                    {
                        GattConnect(devName, devAddress);
                    }
                    else
                    {
                        LOGBTScan("Not match mac address [" + sysDataManager.getBLEMacAddress() + "]");
                    }
                }
                else
                {
                    LOGBTScan("No found ble mac address in database");
                }
            }
        }
    }

    /**
     * Reports every device with the matching name to the app with its name, MAC and RSSI, tagging
     * it as a match when its address is the stored one and connecting to it.
     */
    @Override
    public void onScanCallBack(String devName, String devAddress, String devRSSI) {

        if(devName != null)
        {
            if(devName.equals("BVR120"))
            {
                Intent iBroadcast = new Intent("broadcastBTScan");

                if(sysDataManager == null)
                    sysDataManager = new SysDataManager();
                sysDataManager.load(getApplicationContext());
                LOGBTScan("devName [" + devName + "] devAddress [" + devAddress + "] devRSSI [" + devRSSI + "] target Address [" + sysDataManager.getBLEMacAddress() + "]");
                // When no address is stored, equals(null) is false, so every device is reported as
                // new and none is connected.
                if(devAddress.equals(sysDataManager.getBLEMacAddress()))
                {
                    GattConnect(devName, devAddress);
                    iBroadcast.putExtra("broadcastBTScanEvent", "broadcastBTScanEventFoundMatch");
                }
                else
                {
                    iBroadcast.putExtra("broadcastBTScanEvent", "broadcastBTScanEventNew");
                }
                iBroadcast.putExtra("broadcastBTName", devName);
                iBroadcast.putExtra("broadcastBTMac", devAddress);
                iBroadcast.putExtra("broadcastBTRSSI", devRSSI);
                sendBroadcast(iBroadcast);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        // Results are dispatched by characteristic UUID; each recognised branch ends with
        // setSeqNext so the queue moves on.
        final byte[] data = characteristic.getValue();

        UUID inUuid = characteristic.getUuid();

        int minLength = getMinDataLength(inUuid);
        // A missing or short payload for a known characteristic is logged and the command skipped
        // without touching cached state, which keeps the fixed data[0] and data[1] reads below in
        // range.
        if((minLength > 0) && ((data == null) || (data.length < minLength))) {
            LOGE("Characteristic read [" + inUuid + "] length [" + ((data == null)? 0: data.length) + "] expected [" + minLength + "]");
            setSeqNext();
            return;
        }

        if(inUuid.equals(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC)) {
            LOGBTRead("WiFi switch read [" + data[0] + "] [" + data.length + "]");

            // Only exactly 1 means on; any other byte is stored as off.
            if(data[0] != 0x01) mWiFi = 0;
            else mWiFi = 1;

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_WIFI_SWITCH_R);
            iBroadcast.putExtra("broadcastBTWiFi", mWiFi);
            sendBroadcast(iBroadcast);

            setSeqNext();
        } else if(inUuid.equals(Consts.UUID_BVR120_SETTING_CHARACTERISTIC)) {
            LOGBTRead("Setting read [" + data[0] + "] [" + data[1] + "] [" + data.length + "]");

            // Decoding mirrors the packing in runBTCharacteristic; byte shifts sign-extend, but
            // the masks drop the extra bits. For example data[0] = 0x1A gives timeMark 1, recTime
            // 5, USB 0.
            mTimeMark = (data[0] >> (mTimeMarkOffset - 8)) & 0x01;
            mRecTime = (data[0] >> (mRecTimeOffset - 8)) & 0x07;
            mUSB = (data[0] >> (mUSBOffset - 8)) & 0x01;

            mSDFormat = (data[1] >> mSDFormatOffset) & 0x01;
            mRecAudioOn = (data[1] >> mRecAudioOnOffset) & 0x01;
            mFlip = (data[1] >> mFlipOffset) & 0x01;
            mTimeLapseOn = (data[1] >> mTimeLapseOnOffset) & 0x01;
            mTimeLapse = (data[1] >> mTimeLapseOffset) & 0x07;

            LOGBTRead("time mark [" + mTimeMark + "] record time [" + mRecTime + "] USB [" + mUSB + "] SDFormat [" + mSDFormat + "] record audio [" + mRecAudioOn + "] flip [" + mFlip + "] time lapse on [" + mTimeLapseOn + "] time lapse [" + mTimeLapse + "]");

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_SETTING_R);
            iBroadcast.putExtra("broadcastBTSetting", data);
            sendBroadcast(iBroadcast);

            setSeqNext();
        } else if(inUuid.equals(Consts.UUID_BVR120_YEAR_CHARACTERISTIC)) {
            LOGBTRead("Year read [" + data[0] + "] [" + data.length + "]");

            // Two bytes, high byte first and each taken unsigned; for example 0x01 then 0x02 gives
            // 258.
            int year = (data[0]&0xFF);
            year = (year << 8) | (data[1]&0xFF);

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_YEAR_R);
            iBroadcast.putExtra("broadcastBTYear", year);
            sendBroadcast(iBroadcast);

            setSeqNext();
        }  else if(inUuid.equals(Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC)) {
            LOGBTRead("Month & Day [" + data[0] + "] [" + data[1] + "] [" + data.length + "]");

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_MONTH_DAY_R);
            iBroadcast.putExtra("broadcastBTMonth", (data[0]&0xFF));
            iBroadcast.putExtra("broadcastBTDay", (data[1]&0xFF));
            sendBroadcast(iBroadcast);

            setSeqNext();
        } else if(inUuid.equals(Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC)) {
            LOGBTRead("Hour & Min [" + data[0] + "] [" + data[1] + "] [" + data.length + "]");

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_HOUR_MIN_R);
            // Hour and minute are put as raw byte extras, while month and day above are sent as
            // unsigned ints.
            iBroadcast.putExtra("broadcastBTHour", data[0]);
            iBroadcast.putExtra("broadcastBTMin", data[1]);
            sendBroadcast(iBroadcast);

            setSeqNext();
        } else if(inUuid.equals(Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC)) {
            LOGBTRead("BLE Version [" + data[0] + "]");

            mBTVer = data[0]&0xFF;

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BT_VER_R);
            iBroadcast.putExtra("broadcastBTBTVer", data[0]&0xFF);
            sendBroadcast(iBroadcast);

            setSeqNext();
        } else if(inUuid.equals(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC)) {
            LOGBTRead("BVR Version [" + data[0] + "]");

            // The first nonzero version marks the device ready; as a masked byte the two checks
            // reduce to greater than zero.
            if((mBVRReady != true) && ((data[0]&0xFF) != 0x00) && ((data[0]&0xFF) > 0x00)) {
                LOGE("!!! BTReady !!!");

                sysDataManager.load(getApplicationContext());
                // With the auto-calibration setting on, WiFi and date-time are refreshed;
                // otherwise only WiFi is read.
                if(sysDataManager.getSettingAutoCali())
                    addSeqList(Consts.mBTSeqWiFiAndDateTimeUpdate2);
                else
                    addSeqList(Consts.mBTSeqWiFiRead);
                mBVRReady = true;

                mBVRVer = data[0]&0xFF;

                iBroadcast = new Intent("broadcastBT");
                iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BVR_VER_R);
                iBroadcast.putExtra("broadcastBTBVRVer", data[0] & 0xFF);
                sendBroadcast(iBroadcast);

                // The follow-up sequence was appended while this read was still the head, so
                // addSeqList did not post, and this setSeqNext removes the read and starts the
                // next command.
                setSeqNext();
            } else {
                mBVRVer = data[0]&0xFF;

                iBroadcast = new Intent("broadcastBT");
                iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BVR_VER_R);
                iBroadcast.putExtra("broadcastBTBVRVer", data[0]&0xFF);
                sendBroadcast(iBroadcast);
                // While not ready, the queue advances after a 1000 ms pause instead of at once.
                if (mBVRReady) {
                    setSeqNext();
                } else {
                    setSeqNext(1000);
                }
            }
        }

        if(inUuid.equals(Consts.UUID_BATT_CHARACTERISTIC)) {
            LOGBTRead("Batt [" + data[0] + "] [" + data.length + "]");

            // Stored as the signed byte value.
            mBatt = data[0];
            setSeqNext();
        }

        if(inUuid.equals(Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC)) {
            LOGBTRead("SDCard Error [" + data[0] + "] [" + data.length + "]");

            // send notification
            if((data[0] == 0x01) && (mSDCardError == 0)) {
                SysNotification.sdcardError(getApplicationContext());
            }
            mSDCardError = data[0];

            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
            iBroadcast.putExtra("broadcastSDCartError", ((mSDCardError <= 0)? false: true));
            setSeqNext();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        // Only the location writes are logged; every write completion advances the queue whatever
        // its UUID.
        if(characteristic.getUuid().equals(Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC))
            LOGD("onCharacteristicWrite - UUID_BVR120_LATITUDE_CHARACTERISTIC");
        if(characteristic.getUuid().equals(Consts.UUID_BVR120_NS_CHARACTERISTIC))
            LOGD("onCharacteristicWrite - UUID_BVR120_NS_CHARACTERISTIC");
        if(characteristic.getUuid().equals(Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC))
            LOGD("onCharacteristicWrite - UUID_BVR120_LONGITUDE_CHARACTERISTIC");
        if(characteristic.getUuid().equals(Consts.UUID_BVR120_EW_CHARACTERISTIC))
            LOGD("onCharacteristicWrite - UUID_BVR120_EW_CHARACTERISTIC");

        setSeqNext();
    }

    @Override
    public void onConnectionChange(int stat) {
        // A new connection starts with empty queues and a readiness check, whose result sets
        // mBVRReady.
        if(stat == Consts.BT_Connected)
        {
            mBTConnected = true;

            initList();
            addSeqList(Consts.mBTSeqCheckReady2);

            LOGE("onConnectionChange - BT_Connected");
        }
        else if(stat == Consts.BT_Disconnected)
        {
            // Acts only on a drop from a connected state, so repeated disconnect reports do
            // nothing further.
            if(mBTConnected)
            {
                mBTConnected = false;

                // reset flag
                mBVRReady = false;
                // Clearing the per-connection caches makes the first location writes after the
                // next connection go through and lets the SD-card warning fire again.
                lastLatitude = lastLongitude = 0.0;
                LatitudeNS = LongitudeEW = null;
                mSDCardError = 0;

                initList();

                // A target stored by setBTConnect takes priority and is cleared once used;
                // otherwise scanning resumes to find the stored device.
                if((strName != null) && (strMac != null))
                {
                    GattConnect(strName, strMac);

                    LOGE("onConnectionChange - BT_Disconnected and connecting [" + strName + "] [" + strMac + "]");

                    strName = strMac = null;
                }
                else
                {
                    btUtils.Scan(1);

                    LOGE("onConnectionChange - BT_Disconnected");
                }
            }
        }

        // The connection state is broadcast for every call, including repeated disconnects and
        // other status values.
        iBroadcast = new Intent("broadcastBT");
        iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_CONNECT_CHANGE);
        iBroadcast.putExtra("broadcastConnectChange", mBTConnected);
        sendBroadcast(iBroadcast);
    }

    /**
     * Called by LocationUtils on each fix; location writes are queued only when connected and the
     * GPS logger setting is on, without checking readiness.
     */
    @Override
    public void locationUpdate() {
        // location update
        sysDataManager.load(getApplicationContext());
        if(btUtils.getConn() == 1) {
            if (sysDataManager.getSettingGpsLogger()) {
                // ble location update
                addSeqList(Consts.mBTSeqLocationUpdate2);
            }
        }
    }

    /**
     * Reuses the device object from the GATT-connected list when the address is present, else
     * connects by name and address; any address it connects to becomes the stored paired device.
     */
    private void GattConnect(String devName, String devAddress) {
        if(btUtils != null) {
            int index = checkBLEConnectedList(btUtils.getGattConnDevice(), devAddress);

            if (index >= 0) {
                btUtils.GattConn(btUtils.getGattConnDevice().get(index));
            } else {
                btUtils.GattConn(devName, devAddress);
            }

            if(!isBLEPairedDevice(devAddress))
                updateBLEPairedDevice(devName, devAddress);
        }
    }

    /**
     * Minimum payload length per characteristic for onCharacteristicRead: 2 for the two-byte
     * values, 1 for single-byte values, and 0, meaning no check, for anything else.
     */
    private int getMinDataLength(UUID uuid) {
        if(uuid.equals(Consts.UUID_BVR120_SETTING_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BVR120_YEAR_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC))
            return 2;
        if(uuid.equals(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BATT_CHARACTERISTIC)
                || uuid.equals(Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC))
            return 1;
        return 0;
    }

    /**
     * Returns the index of the device with this address, or -1 when the list or address is null
     * or has no match.
     */
    private int checkBLEConnectedList(List<BluetoothDevice> devList, String strMac) {
        if(devList == null || strMac == null) return -1;

        if(devList.size() > 0)
        {
            for(int i = 0; i < devList.size(); i ++)
            {
                // Plain String.equals, so the stored address must match the exact case and format
                // returned by getAddress.
                if(strMac.equals(devList.get(i).getAddress()))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isBLEPairedDevice(String strMac)
    {
        if(sysDataManager == null)
            sysDataManager = new SysDataManager();

        sysDataManager.load(getApplicationContext());

        // With no stored address nothing counts as paired, so the first connection always saves
        // its device.
        if(sysDataManager.getBLEMacAddress() == null)
            return false;

        if(strMac.equals(sysDataManager.getBLEMacAddress()))
        {
            return true;
        }

        return false;

    }

    private void updateBLEPairedDevice(String strName, String strMac)
    {
        if(sysDataManager == null)
            sysDataManager = new SysDataManager();

        // Loading first and saving after setBLEInfo writes the other stored fields back as they
        // were loaded.
        sysDataManager.load(getApplicationContext());
        sysDataManager.setBLEInfo(strName, strMac);
        sysDataManager.save(getApplicationContext());
    }

    private void LOGD(String msg)
    {
        Log.d(tag, msg);
    }

    private void LOGE(String msg)
    {
        Log.e(tag, msg);
    }

    private void LOGBTSeq(String msg)
    {
        if(showBTSeq)
            LOGD(msg);
    }

    private void LOGBTScan(String msg)
    {
        if(showBTScan)
            LOGD(msg);
    }

    private void LOGBTRead(String msg)
    {
        if(showBTRead)
            LOGD(msg);
    }

    private void LOGLocation(String msg)
    {
        if(showLocation)
            LOGD(msg);
    }

    /************************************************************************
     *          Inner Class
     *
     ***********************************************************************/
    //////////////////////////////////////////////////////////////////////
    // Class - Binder
    //////////////////////////////////////////////////////////////////////
    public class BTServiceBinder2 extends Binder {

        /**
         * Returns the outer service instance, so bound clients call its public methods directly.
         */
        public BTService2_backup getService() {
            return BTService2_backup.this;
        }
    }
}
