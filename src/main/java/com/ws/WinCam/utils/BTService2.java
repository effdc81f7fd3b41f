/*
 * Keeps a Bluetooth LE link to a stored device through BTUtils and drives it with a queue of
 * integer command codes from Consts. Public request methods, the repeating runBKG tick and
 * location updates append code sequences to cmdList. runBTCharacteristic performs the head code,
 * and the read and write callbacks remove it and post the next, so commands run one after another.
 * Read results refresh cached setting fields and go out as "broadcastBT" intents, while some
 * sequences carry an Intent that is sent when their BLE_END_NOTIFY code runs. Connection and
 * adapter-state changes reset the cached state and queues, then reconnect to a pending target, the
 * stored device, or start a scan.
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

/**
 * Acts as the callback target for both BTUtils and LocationUtils, which are constructed with this
 * instance.
 */
public class BTService2 extends Service implements BTUtils.onCallback, LocationUtils.onListener {
    // debug setting
    private String tag = "BTService2";
    /**
     * Each show flag gates one of the LOGBTSeq, LOGBTScan, LOGBTRead and LOGLocation helpers,
     * while LOGD and LOGE always log.
     */
    private boolean showBTSeq = false;
    private boolean showBTScan = false;
    private boolean showBTRead = false;
    private boolean showLocation = false;
    /**
     * When true, onCreate and onStartCommand return before any Bluetooth setup, and onDestroy then
     * skips unregistering the receiver that was never registered.
     */
    private boolean btFuncDis = false; // Disable

    // handler
    private Handler handler = null;
    /**
     * handlerBKG reposts runBKG every BKGInterval ms, and handlerBTRW runs the command queue,
     * which is cleared on Bluetooth off and recreated on Bluetooth on.
     */
    private Handler handlerBKG = null;
    private Handler handlerBTRW = null;
    private Handler handlerBatt = null;
    private int battDelay=1000;
    /**
     * Period of runBKG in milliseconds, so 1500 queues the loop sequence about every 1.5 s while
     * connected.
     */
    private int BKGInterval = 1500;
    private boolean mRunStop = true;

    // Service
    private boolean mBTConnected = false;

    // cmd sequence list
    private int mStep = 0;
    private IBinder mBinder = new BTServiceBinder2();
    /**
     * FIFO of command codes, where index 0 is the command in progress and stays there until a
     * callback or a skip branch calls setSeqNext.
     */
    private List<Integer> cmdList;
    /**
     * Intents queued by the two-argument addSeqList, sent oldest first each time a BLE_END_NOTIFY
     * code runs.
     */
    private List<Intent> broadcastList;
    private int[] mSeq = Consts.mBTSeqIdle;
    private int mSeqInterval = 1000;
    private boolean mLock = false;
    /**
     * Set by the first non-zero device version read after connecting, and cleared on disconnect,
     * so it gates every public request method.
     */
    private boolean mBVRReady = false;

    // FOR GPS LOGGER
    private Intent iBroadcast;
    private Intent iBroadcastUpdated;
    private LocationUtils locationUtils;
    /**
     * Last coordinates and hemisphere letters sent to the device, used to skip unchanged writes
     * and reset on disconnect so the next link sends fresh values.
     */
    private double lastLatitude=0;
    private double lastLongitude=0;
    private String LatitudeNS = null;
    private String LongitudeEW = null;
    private int locationUpdateInterval = 1000;
    private Handler handlerLocation = null;

    // Local Variable
    private int mWiFi = 0;
    /**
     * The offsets are bit positions in a 16-bit setting value, with byte 0 holding bits 8 to 15
     * and byte 1 bits 0 to 7. For example, mRecTime at offset 9 with a 3-bit mask occupies bits 1
     * to 3 of byte 0, and mUSB at offset 8 occupies bit 0 of byte 0.
     */
    private int mRecTime = 0;
    private int mRecTimeOffset = 9;
    private int mUSB = 0;
    private int mUSBOffset = 8;
    private int mSDFormat = 0;
    private int mSDFormatOffset = 6;
    private int mRecAudioOn = 0;
    private int mRecAudioOnOffset = 5;
    private int mFlip = 0;
    private int mFlipOffset = 4;
    private int mTimeLapseOn = 0;
    private int mTimeLapseOnOffset = 3;
    private int mTimeLapse = 0;
    private int mTimeLapseOffset = 0;
    private int mTimeMark = 0;
    private int mTimeMarkOffset = 12;
    /**
     * Starts at 1 and is overwritten by the first setting read.
     */
    private int mLoopRecording = 1;
    private int mLoopRecordingOffset = 13;
    private int mBTVer = 0;
    private int mBVRVer = 0;
    /**
     * Raw first byte of the battery characteristic, kept signed.
     */
    private int mBatt = 0;
    private int mSDCardError = 0;
    /**
     * Target remembered by setBTConnect while the current link is dropped, then consumed by the
     * BT_Disconnected branch of onConnectionChange.
     */
    private String strName = null;
    private String strMac = null;

    // System Manager
    private SysDataManager sysDataManager;



    // Override function
    @Override
    public void onCreate() {
        super.onCreate();

        if(btFuncDis) return;

        LOGD("onCreate");
        // start service
        handlerBTRW = new Handler();
        // BTUtils receives this service as its callback and must be initialised before any scan or
        // connect call.
        btUtils = new BTUtils(this);
        btUtils.Init(getApplicationContext());

        // check ble paired with BVR120
        int index = checkBLEConnectedList(btUtils.getGattConnDevice(), getBLEPairedDevice());
        // If the stored address is already in the GATT connected list, that device object is
        // reused; otherwise a scan starts only when both a name and an address are stored.
        if(index >= 0) {
            btUtils.GattConn(btUtils.getGattConnDevice().get(index));
        } else {
            if(haveBLEPairedDevice()) btUtils.Scan(1);
        }

        // Location
        locationUtils = new LocationUtils(this);
        locationUtils.init(getApplicationContext());

        // The null check stops onCreate and onStartCommand from posting runBKG twice, since a
        // started service runs both.
        if(handlerBKG ==null){
            handlerBKG = new Handler();
            handlerBKG.postDelayed(runBKG, BKGInterval);
        }

        // Notification channels are created up front so later low-battery and SD card error
        // notifications have a channel to post to.
        SysNotification.createLowBatteryChannel(getApplicationContext());
        SysNotification.createSDCardErrorChannel(getApplicationContext());

        // Registered once for the service's life; onDestroy unregisters it.
        IntentFilter iBT = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, iBT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGD("onStartCommand Start service ID ["+startId+"] flags ["+flags+"] intent ["+intent+"]");

        // START_STICKY is returned even when Bluetooth functions are disabled.
        if(btFuncDis) return START_STICKY;

        // A fresh Handler replaces the old one on every start, and runnables already posted to the
        // previous handler are not removed.
        handlerBTRW = new Handler();
        // The same notification id is used on every start, so repeated starts update the
        // foreground notification instead of adding new ones.
        startForeground(604, SysNotification.getBTServiceNotification(getApplicationContext()));

        // The helper from an earlier start stops its updates before it is replaced.
        if(locationUtils != null) locationUtils.release();
        locationUtils = new LocationUtils(this);
        locationUtils.init(getApplicationContext());

        if(handlerBKG ==null){
            handlerBKG = new Handler();
            handlerBKG.postDelayed(runBKG, BKGInterval);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOGD("Bind service");
        // Every client receives the same binder, and through it the same service instance.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LOGE("onDestroy");

        // Removing runBKG ends the repeating loop, because runBKG only reposts itself from within
        // its own run.
        if(handlerBKG !=null) {
            handlerBKG.removeCallbacks(runBKG);
            handlerBKG = null;
        }
        // Unregisters only under the same condition used in onCreate to register, avoiding an
        // IllegalArgumentException for a receiver that was never registered.
        if(!btFuncDis) unregisterReceiver(mReceiver);
        if(locationUtils != null) locationUtils.release();
    }

    @Override
    public void onLowMemory() {
        LOGE("onLowMemory");
    }

    /**
     * Replaces both queues with empty lists, dropping pending commands and unsent intents, and is
     * called on every connect and disconnect.
     */
    private void initList(){
        cmdList = new ArrayList<Integer>();
        broadcastList = new ArrayList<Intent>();
    }

    /**
     * Appends the codes and posts the runner only when the queue was empty beforehand; otherwise
     * the command in progress chains into them through setSeqNext. For example, with 3 codes
     * queued, appending 4 leaves 7 codes and posts nothing.
     */
    private void addSeqList(int[] seq){
        if(cmdList==null) initList();
        int n = cmdList.size();
        for(int i=0;i<seq.length;i++){
            cmdList.add(seq[i]);
        }
        if(n==0) handlerBTRW.post(runBTCharacteristic);
    }

    /**
     * Same as the one-argument form, but also queues an intent that the sequence's BLE_END_NOTIFY
     * step will broadcast.
     */
    private void addSeqList(int[] seq, Intent intent){
        if(cmdList==null) initList();
        int n = cmdList.size();
        for(int i=0;i<seq.length;i++){
            cmdList.add(seq[i]);
        }
        broadcastList.add(intent);
        if(n==0) handlerBTRW.post(runBTCharacteristic);
    }

    /**
     * Drops the finished head command and posts the next one immediately. An empty queue ends the
     * chain until the next addSeqList restarts it. It must only be called while cmdList holds an
     * entry, because remove(0) on an empty list throws.
     */
    private void setSeqNext(){
        cmdList.remove(0);
        if(cmdList.size()==0) return;
        handlerBTRW.post(runBTCharacteristic);
    }

    /**
     * Delayed form used while waiting for the device to report ready, where the next command runs
     * after interval ms.
     */
    private void setSeqNext(int interval){
        cmdList.remove(0);
        if(cmdList.size()==0) return;
        handlerBTRW.postDelayed(runBTCharacteristic, interval);
    }

    public boolean isBTConnected(){
        return mBTConnected;
    }

    /**
     * These getters return values cached from the last read or local set call and never query the
     * device.
     */
    public int getWiFi(){
        return mWiFi;
    }

    public int getRecTime(){
        return mRecTime;
    }

    public int getUSB(){
        return mUSB;
    }

    public int getSDFormat(){
        return mSDFormat;
    }

    public int getRecAudioOn(){
        return mRecAudioOn;
    }

    public int getFlip(){
        return mFlip;
    }

    public int getTimeLapseOn(){
        return mTimeLapseOn;
    }


    public int getTimeLapse(){
        return mTimeLapse;
    }

    public int getBVRVer(){
        return mBVRVer;
    }

    public int getBTVer(){
        return mBTVer;
    }

    public int getBatt(){
        return mBatt;
    }

    public int getTimeMark(){
        return mTimeMark;
    }

    public int getLoopRecording(){
        return mLoopRecording;
    }

    public int getSDCardError(){
        return mSDCardError;
    }

    public void Scan(int timeout){
        btUtils.Scan(timeout);
    }

    public int isScan(){
        return btUtils.isScan();
    }

    /**
     * Shared pattern for the request methods. When not connected, nothing is queued and false is
     * returned. When connected but not ready, the ready-check sequence is queued and false is
     * returned. Otherwise the request sequence is queued and true is returned.
     */
    public boolean settingUpdate(){
        boolean mRes=false;
        if(btUtils.getConn()==1){
            if(mBVRReady==false) {
                LOGE("!!!BVR Not Ready (settingUpdate)!!!");
                addSeqList(Consts.mBTSeqCheckReady2);
            } else {
                mRes =true;
                Intent intent = new Intent("broadcastBTUpdated");
                intent.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");
                addSeqList(Consts.mBTSeqSettingUpdate2, intent);
            }
        }
        return mRes;
    }

    /**
     * Each argument is masked to its field width before the write packs it. For example, iRecTime
     * 10 (binary 1010) becomes 2, and iFlip 3 becomes 1. The cached fields change at once, so the
     * getters show the new values before the device confirms.
     */
    public boolean setSetting(int iLoopRecording, int iTimeMark, int iRecTime, int iUSB, int iSDFormat, int iRecAudioOn, int iFlip, int iTimeLapseOn, int iTimeLapse){
        boolean mRes=false;
        if(btUtils.getConn()==1){
            if(mBVRReady==false) {
                LOGE("!!!BVR Not Ready (setSetting)!!!");
                addSeqList(Consts.mBTSeqCheckReady2);
            } else {
                mRes =true;
                // Set Local Variable
                mLoopRecording = iLoopRecording & 0x1;
                mTimeMark = iTimeMark & 0x1;
                mRecTime = iRecTime & 0x7;
                mUSB = iUSB & 0x1;
                mSDFormat = iSDFormat & 0x1;
                mRecAudioOn = iRecAudioOn & 0x1;
                mFlip = iFlip & 0x1;
                mTimeLapseOn = iTimeLapseOn & 0x1;
                mTimeLapse = iTimeLapse & 0x7;
                Intent intent = new Intent("broadcastBTUpdated");
                intent.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");
                addSeqList(Consts.mBTSeqSettingWrite, intent);
            }
        }
        return mRes;
    }

    /**
     * The value is stored unmasked, and BLE_WIFI_SWITCH_WR sends mWiFi > 0, so any positive value
     * means on.
     */
    public boolean setWiFi(int iWiFi){
        boolean mRes=false;
        if(btUtils.getConn()==1){
            if(mBVRReady==false) {
                LOGE("!!!BVR Not Ready (setWiFi)!!!");
                addSeqList(Consts.mBTSeqCheckReady2);
            } else {
                mRes = true;
                mWiFi = iWiFi;
                Intent intent = new Intent("broadcastBTUpdated");
                intent.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");
                addSeqList(Consts.mBTSeqWiFiWrite, intent);
            }
        }
        return mRes;
    }

    /**
     * No notification intent is queued, and the date and time written are taken from Sysutils when
     * each write command runs, not when the sequence is queued.
     */
    public boolean setDateTime(){
        boolean mRes=false;
        if(btUtils.getConn()==1){
            if(mBVRReady==false) {
                LOGE("!!!BVR Not Ready (setDateTime)!!!");
                addSeqList(Consts.mBTSeqCheckReady2);
            } else {
                mRes=true;
                addSeqList(Consts.mBTSeqDateTimeUpdate2);
            }
        }
        return mRes;
    }

    public boolean updateBatt(){
        boolean mRes=false;
        if(btUtils.getConn()==1){
            if(mBVRReady==false) {
                LOGE("!!!BVR Not Ready (updateBatt)!!!");
                addSeqList(Consts.mBTSeqCheckReady2);
            } else {
                mRes=true;
                Intent intent = new Intent("broadcastBTUpdated");
                intent.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdateBatt");
                addSeqList(Consts.mBTSeqBattRead, intent);
            }
        }
        return mRes;
    }

    public boolean updateLocation(){
        boolean mRes=false;
        if(btUtils.getConn()==1){
            if(mBVRReady==false) {
                LOGE("!!!BVR Not Ready (updateLocation)!!!");
                addSeqList(Consts.mBTSeqCheckReady2);
            } else {
                mRes=true;
                addSeqList(Consts.mBTSeqLocationUpdate2);
            }
        }
        return mRes;
    }

    public void disconnect(){
        btUtils.GattDisc();
    }

    /**
     * If a link is up and the requested address is not in the connected list, the target is saved
     * and the link dropped, so the BT_Disconnected callback connects to it. Otherwise it connects
     * directly.
     */
    public void setBTConnect(String name, String mac)
    {
        int index = checkBLEConnectedList(btUtils.getGattConnDevice(), mac);
        if((mBTConnected==true) && (index < 0)) {
            strName = name;
            strMac = mac;
            btUtils.GattDisc();
        } else {
            GattConnect(name, mac);
        }
    }

    // Read/Write Status Handler
    Runnable runBTCharacteristic = new Runnable() {
        // Handles only the head command. GATT read and write codes start an operation and return,
        // leaving the advance to the matching callback. Local codes and skipped location writes
        // advance here. A code matching no case leaves the head in place with nothing posted.
        @Override
        public void run() {
            LOGBTSeq("runBTCharacteristic BLE Connect ["+btUtils.getConn()+"] list ["+cmdList.size()+"]");
            // Returns without touching the queue, and the next connection change rebuilds it
            // through initList.
            if(btUtils.getConn()!=1){
                LOGE("Disconnected BT !!!");
                return;
            }

            if(cmdList.size()==0){
                return;
            }
            switch(cmdList.get(0)){
                case Consts.BLE_IDLE:
                    LOGBTSeq("BLE_IDLE");
                    setSeqNext();
                    break;
                case Consts.BLE_BT_VER_R:
                    LOGBTSeq("BLE_BT_VER_R");
                    btUtils.ReadBTVer();
                    break;
                case Consts.BLE_BVR_VER_R:
                    LOGBTSeq("BLE_BVR_VER_R");
                    btUtils.ReadBVRVer();
                    break;
                case Consts.BLE_YEAR_R:
                    LOGBTSeq("BLE_YEAR_R");
                    btUtils.ReadYear();
                    break;
                case Consts.BLE_YEAR_WR:
                    LOGBTSeq("BLE_YEAR_WR");
                    // The current year is read from Sysutils at the moment this step runs.
                    btUtils.WriteYear(Sysutils.getCurYear());
                    break;
                case Consts.BLE_MONTH_DAY_R:
                    LOGBTSeq("BLE_MONTH_DAY_R");
                    btUtils.ReadMonthDay();
                    break;
                case Consts.BLE_MONTH_DAY_WR:
                    LOGBTSeq("BLE_MONTH_DAY_WR");
                    btUtils.WriteMonthDay(Sysutils.getCurMonth(),Sysutils.getCurDay());
                    break;
                case Consts.BLE_HOUR_MIN_R:
                    LOGBTSeq("BLE_HOUR_MIN_R");
                    btUtils.ReadHourMin();
                    break;
                case Consts.BLE_HOUR_MIN_WR:
                    LOGBTSeq("BLE_HOUR_MIN_WR");
                    btUtils.WriteHourMin(Sysutils.getCurHour(),Sysutils.getCurMin());
                    break;
                case Consts.BLE_SETTING_R:
                    LOGBTSeq("BLE_SETTING_R");
                    btUtils.ReadSetting();
                    break;
                case Consts.BLE_SETTING_WR:
                    LOGBTSeq("BLE_SETTING_WR");
                    // Packs the fields as the inverse of the parse in onCharacteristicRead. For
                    // example, SDFormat 1 and audio 1 with the rest 0 give byte 1 = 0x40 | 0x20 =
                    // 0x60. LoopRecording 1 and RecTime 2 give byte 0 = (1 << 5) | (2 << 1) =
                    // 0x24.
                    byte mSetting[] = new byte[2];
                    mSetting[1]=  (byte)((mSDFormat << mSDFormatOffset)|
                            (mRecAudioOn << mRecAudioOnOffset)|
                            (mFlip << mFlipOffset)|
                            (mTimeLapseOn << mTimeLapseOnOffset)|
                            (mTimeLapse << mTimeLapseOffset)& 0xff);
                    mSetting[0]=  (byte)((mLoopRecording << (mLoopRecordingOffset-8 /*offset of mSetting[0]*/))|
                            (mTimeMark << (mTimeMarkOffset-8 /*offset of mSetting[0]*/))|
                            (mRecTime << (mRecTimeOffset-8 /*offset of mSetting[0]*/))|
                            (mUSB << (mUSBOffset-8 /*offset of mSetting[0]*/))& 0xff);
                    btUtils.WriteSetting(mSetting);
                    break;
                case Consts.BLE_WIFI_SWITCH_R:
                    LOGBTSeq("BLE_WIFI_SWITCH_R");
                    btUtils.ReadWiFiSwitch();
                    break;
                case Consts.BLE_WIFI_SWITCH_WR:
                    LOGBTSeq("BLE_WIFI_SWITCH_WR");
                    btUtils.WriteWiFiSwitch((mWiFi > 0));
                    break;
                case Consts.BLE_LATITUDE_WR:
                    // Latitude is sent as signed millionths of a degree truncated to a long, so
                    // 12.5 becomes 12500000 and -12.5 becomes -12500000. The write is skipped when
                    // the value equals the last one sent.
                    if(locationUtils.get().latitude!=lastLatitude){
                        LOGBTSeq("BLE_LATITUDE_WR");
                        btUtils.WriteLatitude((long)(locationUtils.get().latitude * 1000000));
                        lastLatitude = locationUtils.get().latitude;
                    } else {
                        LOGBTSeq("skip BLE_LATITUDE_WR");
                        setSeqNext();
                    }
                    break;
                case Consts.BLE_LONGITUDE_WR:
                    // Longitude is encoded the same way as latitude, and the write is skipped when
                    // the value is unchanged.
                    if(lastLongitude!=locationUtils.get().longitude){
                        LOGBTSeq("BLE_LONGITUDE_WR");
                        btUtils.WriteLongitude((long)(locationUtils.get().longitude * 1000000));
                        lastLongitude = locationUtils.get().longitude;
                    } else {
                        LOGBTSeq("skip BLE_LONGITUDE_WR");
                        setSeqNext();
                    }
                    break;
                case Consts.BLE_NS_WR:
                    // A latitude above 0 gives N, while 0 or below gives S. The letter is written
                    // when none has been sent since connecting or when it differs from the last
                    // one sent.
                    if((LatitudeNS!=null) && (LatitudeNS.equals(((locationUtils.get().latitude>0)?"N":"S")))){
                        LOGBTSeq("skip BLE_NS_WR");
                        setSeqNext();
                    } else {
                        LOGBTSeq("BLE_NS_WR");
                        btUtils.WriteNS((locationUtils.get().latitude>0)?'N':'S');
                        LatitudeNS = ((locationUtils.get().latitude>0)?"N":"S");
                    }
                    break;
                case Consts.BLE_EW_WR:
                    // A longitude above 0 gives E, while 0 or below gives W, with the same skip
                    // rule as the N/S letter.
                    if((LongitudeEW!=null) && (LongitudeEW.equals(((locationUtils.get().longitude>0)?"E":"W")))){
                        LOGBTSeq("skip BLE_EW_WR");
                        setSeqNext();
                    } else {
                        LOGBTSeq("BLE_EW_WR");
                        btUtils.WriteEW((locationUtils.get().longitude>0)?'E':'W');
                        LongitudeEW = ((locationUtils.get().longitude>0)?"E":"W");
                    }
                    break;
                case Consts.BLE_SDCARD_ERROR:
                    LOGBTSeq("BLE_SDCARD_ERROR");
                    btUtils.ReadSDCardError();
                    break;
                case Consts.BLE_BATT:
                    LOGBTSeq("BLE_BATT");
                    btUtils.ReadBatt();
                    break;
                case Consts.BLE_END:
                    LOGBTSeq("BLE_END");
                    setSeqNext();
                    break;
                // Sends the oldest pending notification intent if there is one, then advances.
                case Consts.BLE_END_NOTIFY:
                    LOGBTSeq("BLE_END_NOTIFY");
                    if(broadcastList.size()>0){
                        sendBroadcast(broadcastList.get(0));
                        broadcastList.remove(0);
                    }
                    setSeqNext();
                    break;
            }
        }
    };

    /**
     * Reposts itself every BKGInterval ms until onDestroy removes it. While connected, each tick
     * appends mBTSeqLoop regardless of what is already queued.
     */
    Runnable runBKG = new Runnable() {
        @Override
        public void run() {
            if(mBTConnected)
                addSeqList(Consts.mBTSeqLoop);
            handlerBKG.postDelayed(runBKG, BKGInterval);
        }
    };

    // BLE
    public class BTServiceBinder2 extends Binder {
        /**
         * Gives bound clients the running instance so they can call its public methods directly.
         */
        public BTService2 getService(){
            return BTService2.this;
        }
    }
    private BTUtils btUtils;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only adapter state changes are acted on, with ERROR as the default when the state
            // extra is missing.
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        LOGE("Bluetooth off");
                        // Cancels any pending queue step and clears the handler, so the queue
                        // cannot run while the adapter is off.
                        if(handlerBTRW!=null) handlerBTRW.removeCallbacks(runBTCharacteristic);
                        handlerBTRW = null;
                        iBroadcast = new Intent("broadcastBT");
                        iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
                        iBroadcast.putExtra("broadcastStateChanged", false );
                        sendBroadcast(iBroadcast);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LOGE("Bluetooth on");
                        iBroadcast = new Intent("broadcastBT");
                        iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
                        iBroadcast.putExtra("broadcastStateChanged", true );
                        sendBroadcast(iBroadcast);

                        // Reconnects to the stored address if it is in the connected list;
                        // otherwise it scans, and then restores the queue handler if STATE_OFF
                        // cleared it.
                        int index = checkBLEConnectedList(btUtils.getGattConnDevice(), sysDataManager.getBLEMacAddress());
                        // The paired device found in the connected list is reused; otherwise a scan
                        // starts.
                        if(index >= 0) {
                            btUtils.GattConn(btUtils.getGattConnDevice().get(index));
                        } else {
                            btUtils.Scan(1);
                        }

                        if(handlerBTRW == null)
                            handlerBTRW = new Handler();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LOGE("Turning Bluetooth on...");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LOGE("Turning Bluetooth off...");
                        break;
                }
            }

        }
    };




    ////////////////////////
    /* Interface Callback */
    ////////////////////////
    @Override
    public void onScanCallBack(String devName, String devAddress) {
        // Connects only when the name passes isBTNameBVR and the address equals the stored one. It
        // sends no broadcast.
        LOGBTScan("onScanCallBack");
        if(devName!=null) {
            LOGBTScan("devName [" + devName + "] devAddress [" + devAddress + "]");
            if (Sysutils.isBTNameBVR(devName)) {
                // Created on first use, then reloaded from storage on every matching result so a
                // newly stored address is seen.
                if(sysDataManager==null)
                    sysDataManager = new SysDataManager();
                sysDataManager.load(getApplicationContext());
                if(sysDataManager.getBLEMacAddress()!=null) {
                    if (sysDataManager.getBLEMacAddress().equals(devAddress))
                        GattConnect(devName, devAddress);
                    else
                        LOGBTScan("Not match mac address [" + sysDataManager.getBLEMacAddress()+"]");
                } else {
                    LOGBTScan("No found ble mac address in database");
                }
            }
        }
    }

    @Override
    public void onScanCallBack(String devName, String devAddress, String devRSSI){
        // Reports every device whose name passes isBTNameBVR as broadcastBTScan. The stored
        // address is marked FoundMatch and also starts a connection, and any other address is
        // marked New.
        if(devName==null) return;
        if (Sysutils.isBTNameBVR(devName)) {
            Intent i = new Intent("broadcastBTScan");
            LOGBTScan("devName [" + devName + "] devAddress [" + devAddress + "] devRSSI [" + devRSSI+"] target Address ["+getBLEPairedDevice()+"]");
            if (isBLEPairedDevice(devAddress)) {
                GattConnect(devName, devAddress);
                i.putExtra("broadcastBTScanEvent", "broadcastBTScanEventFoundMatch");
            } else {
                i.putExtra("broadcastBTScanEvent", "broadcastBTScanEventNew");
            }
            i.putExtra("broadcastBTName", devName);
            i.putExtra("broadcastBTMac", devAddress);
            i.putExtra("broadcastBTRSSI", devRSSI);
            sendBroadcast(i);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        // Dispatches on the characteristic UUID, and every handled branch ends by advancing the
        // queue. A UUID matching no branch leaves the head command in place.
        byte[] getByte = characteristic.getValue();
        UUID uuid = characteristic.getUuid();
        if(uuid.equals(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC)){
            LOGBTRead("WiFi switch read ["+getByte[0]+"] ["+getByte.length+"]");
            // Any first byte other than 1 counts as WiFi off.
            if(getByte[0]!=1){
                mWiFi = 0;
            } else {
                mWiFi = 1;
            }
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_WIFI_SWITCH_R);
            iBroadcast.putExtra("broadcastBTWiFi", mWiFi);
            sendBroadcast(iBroadcast);
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_SETTING_CHARACTERISTIC)) {
            LOGBTRead("Setting read ["+getByte[0]+"] ["+getByte[1]+"] ["+getByte.length+"]");
            // Signed bytes sign-extend on >> but the masks remove the extra bits. For example,
            // byte 0 = 0x24 gives loop (0x24 >> 5) & 1 = 1, time mark 0, rec time (0x24 >> 1) & 7
            // = 2 and USB 0.
            mLoopRecording = (getByte[0] >> (mLoopRecordingOffset-8)) & 0x1;
            mTimeMark = (getByte[0] >> (mTimeMarkOffset-8)) & 0x1;
            mRecTime = (getByte[0] >> (mRecTimeOffset-8)) & 0x7;
            mUSB = (getByte[0] >> (mUSBOffset-8)) & 0x1;
            mSDFormat = (getByte[1] >> mSDFormatOffset) & 0x1;
            mRecAudioOn = (getByte[1] >> mRecAudioOnOffset) & 0x1;
            mFlip = (getByte[1] >> mFlipOffset) & 0x1;
            mTimeLapseOn = (getByte[1] >> mTimeLapseOnOffset) & 0x1;
            mTimeLapse = (getByte[1] >> mTimeLapseOffset) & 0x7;
            LOGBTRead("loop recording ["+mLoopRecording+"]" +
                    " time mark ["+mTimeMark+"]" +
                    " record time ["+mRecTime+"]" +
                    " USB ["+mUSB+"]" +
                    " SDFormat ["+mSDFormat+"]" +
                    " record audio ["+mRecAudioOn+"]" +
                    " flip ["+mFlip+"]" +
                    " time lapse on ["+mTimeLapseOn+"]" +
                    " time lapse ["+mTimeLapse+"]");
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_SETTING_R);
            iBroadcast.putExtra("broadcastBTSetting", getByte);
            sendBroadcast(iBroadcast);
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_YEAR_CHARACTERISTIC)){
            LOGBTRead("Year read ["+getByte[0]+"] ["+getByte.length+"]");
            // Big-endian 16-bit value with both bytes taken unsigned, so bytes 0x01 and 0x02 give
            // 258.
            int year = ((getByte[0] & 0xff) << 8) | (getByte[1] & 0xff);
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_YEAR_R);
            iBroadcast.putExtra("broadcastBTYear", year);
            sendBroadcast(iBroadcast);
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC)){
            LOGBTRead("Month & Day ["+getByte[0]+"] ["+getByte[1]+"] ["+getByte.length+"]");
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_MONTH_DAY_R);
            iBroadcast.putExtra("broadcastBTMonth", getByte[0] & 0xff);
            iBroadcast.putExtra("broadcastBTDay", getByte[1] & 0xff);
            sendBroadcast(iBroadcast);
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC)){
            LOGBTRead("Hour & Min ["+getByte[0]+"] ["+getByte[1]+"] ["+getByte.length+"]");
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_HOUR_MIN_R);
            // Hour and minute are put as byte extras, so receivers must read them as bytes.
            iBroadcast.putExtra("broadcastBTHour", getByte[0]);
            iBroadcast.putExtra("broadcastBTMin", getByte[1]);
            sendBroadcast(iBroadcast);
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC)){
            LOGBTRead("BLE Version ["+getByte[0]+"]");
            mBTVer = getByte[0]&0xff;
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BT_VER_R);
            iBroadcast.putExtra("broadcastBTBTVer", getByte[0]&0xff);
            sendBroadcast(iBroadcast);
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC)){
            LOGBTRead("BVR Version ["+getByte[0]+"]");
            // The value is masked to 0 to 255, so the test passes for any non-zero version on the
            // first read after connecting. The follow-up sequence is appended while this command
            // is still the head, so addSeqList only appends and setSeqNext continues the chain.
            if(!mBVRReady && ((getByte[0]&0xff)!=0) && ((getByte[0]&0xff)>0)) {
                LOGE("!!! BTReady !!!");
                sysDataManager.load(getApplicationContext());
                if(sysDataManager.getSettingAutoCali())
                    addSeqList(Consts.mBTSeqWiFiAndDateTimeUpdate2);
                else
                    addSeqList(Consts.mBTSeqWiFiRead);
                mBVRReady = true;
                mBVRVer = getByte[0]&0xff;
                iBroadcast = new Intent("broadcastBT");
                iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BVR_VER_R);
                iBroadcast.putExtra("broadcastBTBVRVer", getByte[0]&0xff);
                sendBroadcast(iBroadcast);
                setSeqNext();
            } else {
                // A zero version, or any version once already ready, is still cached and
                // broadcast. Before ready, the next step waits 1000 ms.
                mBVRVer = getByte[0]&0xff;
                iBroadcast = new Intent("broadcastBT");
                iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BVR_VER_R);
                iBroadcast.putExtra("broadcastBTBVRVer", getByte[0]&0xff);
                sendBroadcast(iBroadcast);
                if(mBVRReady) setSeqNext();
                else setSeqNext(1000);
            }
        } else if(uuid.equals(Consts.UUID_BATT_CHARACTERISTIC)){
            LOGBTRead("Batt ["+getByte[0]+"] ["+getByte.length+"]");
            // Stored as the raw signed byte, without masking.
            mBatt = getByte[0];
            setSeqNext();
        } else if(uuid.equals(Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC)){
            LOGBTRead("SDCard Error ["+getByte[0]+"] ["+getByte.length+"]");
            // Notifies only on the change from 0 to 1. The field is reset to 0 on disconnect, so
            // the notification can fire again on the next link.
            if(getByte[0] == 1 && mSDCardError == 0) {
                SysNotification.sdcardError(getApplicationContext());
            }
            mSDCardError = getByte[0];
            iBroadcast = new Intent("broadcastBT");
            iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
            iBroadcast.putExtra("broadcastSDCartError", ((mSDCardError>0)?true:false) );
            setSeqNext();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        // Every write completion advances the queue, and the UUID checks only log.
        if (characteristic.getUuid().equals(Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC)){
            LOGD("onCharacteristicWrite - UUID_BVR120_LATITUDE_CHARACTERISTIC");
        }
        if (characteristic.getUuid().equals(Consts.UUID_BVR120_NS_CHARACTERISTIC)){
            LOGD("onCharacteristicWrite - UUID_BVR120_NS_CHARACTERISTIC");
        }
        if (characteristic.getUuid().equals(Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC)){
            LOGD("onCharacteristicWrite - UUID_BVR120_LONGITUDE_CHARACTERISTIC");
        }
        if (characteristic.getUuid().equals(Consts.UUID_BVR120_EW_CHARACTERISTIC)){
            LOGD("onCharacteristicWrite - UUID_BVR120_EW_CHARACTERISTIC");
        }
        setSeqNext();
    }

    @Override
    public void onConnectionChange(int state) {
        // On connect, fresh queues are created and the ready-check sequence is queued, which posts
        // immediately because the queue is empty.
        switch (state) {
            case Consts.BT_Connected:
                mBTConnected = true;
                initList();
                addSeqList(Consts.mBTSeqCheckReady2);
                LOGE("onConnectionChange - BT_Connected");
                break;
            case Consts.BT_Disconnected:
                // The guard makes the reset run once per link, so repeated disconnect reports do
                // not rescan or reconnect again.
                if(mBTConnected){
                    mBTConnected = false;
                    mBVRReady = false;
                    lastLatitude = 0;
                    lastLongitude = 0;
                    LatitudeNS = null;
                    LongitudeEW = null;
                    mSDCardError = 0;
                    initList();
                    // A pending target from setBTConnect takes precedence over scanning for the
                    // stored device, and it is cleared after use.
                    if((strName!=null) && (strMac!=null
                            )){
                        GattConnect(strName, strMac);
                        LOGE("onConnectionChange - BT_Disconnected and connecting ["+strName+"] ["+strMac+"]");
                        strName = null;
                        strMac = null;
                    } else {
                        if(haveBLEPairedDevice())
                            btUtils.Scan(1);
                        LOGE("onConnectionChange - BT_Disconnected");
                    }
                }
                break;
        }
        // Sent after every state report, including repeated disconnects, carrying the current
        // connection flag.
        iBroadcast = new Intent("broadcastBT");
        iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_CONNECT_CHANGE);
        iBroadcast.putExtra("broadcastConnectChange", mBTConnected );
        sendBroadcast(iBroadcast);
    }

    // BTUtils Interface : END

    // LocationUtils Interface : Start
    @Override
    public void locationUpdate(){
        // Settings are reloaded on every update. The GPS write sequence is queued only while
        // connected and with the logger setting on, and readiness is not checked here.
        sysDataManager.load(getApplicationContext());
        LOGD("locationUpdate ["+sysDataManager.getSettingGpsLogger()+"]");
        if((btUtils.getConn()==1)&&(sysDataManager.getSettingGpsLogger())){
            addSeqList(Consts.mBTSeqLocationUpdate2);
        }
    }
    // LocationUtils Interface : End

    //////////////////////////////
    // Internal resource
    //////////////////////////////

    private void GattConnect(String name, String macAddr){
        // A device already in the connected list is reused; otherwise the connection is made by
        // name and address. In both cases, an address different from the stored one is saved as
        // the new paired device, so later scans connect to it.
        if(btUtils!=null) {
            int index = checkBLEConnectedList(btUtils.getGattConnDevice(), macAddr);
            // A device already in the connected list is reused by its device object; otherwise it
            // is connected by name and address.
            if(index >= 0) {
                BluetoothDevice btDevice = btUtils.getGattConnDevice().get(index);
                btUtils.GattConn(btDevice);
            } else {
                btUtils.GattConn(name, macAddr);
            }
            if (!isBLEPairedDevice(macAddr))
                updateBLEPairedDevice(name, macAddr);
        }
    }

    /**
     * Returns the index of the first device whose address equals macAddr exactly, and -1 for a
     * null list, a null address, an empty list or no match.
     */
    private int checkBLEConnectedList(List<BluetoothDevice> btList, String macAddr){
        LOGD("checkBLEConnectedList ["+macAddr+"] ["+((btList!=null)?btList.size():"btList is null")+"] ");
        if(btList==null) return -1;
        if(macAddr==null) return -1;
        if(btList.size()<=0) return -1;
        for(int i=0;i<btList.size();i++){
            if(macAddr.equals(btList.get(i).getAddress())){
                return i;
            }
        }
        return -1;
    }

    // Access Paired BVR120 ?
    private boolean isBLEPairedDevice(String devAddress){
        // Exact string comparison against the stored address, where devAddress must be non-null
        // because equals is called on it.
        if(sysDataManager==null)
            sysDataManager = new SysDataManager();
        sysDataManager.load(getApplicationContext());
        if(sysDataManager.getBLEMacAddress()==null) return false;
        return devAddress.equals(sysDataManager.getBLEMacAddress());
    }

    /**
     * True only when both a name and an address are stored.
     */
    private boolean haveBLEPairedDevice(){
        if(sysDataManager==null)
            sysDataManager = new SysDataManager();
        sysDataManager.load(getApplicationContext());
        if(sysDataManager.getBLEName()==null) return false;
        if(sysDataManager.getBLEMacAddress()==null) return false;
        return true;
    }

    // Update BLE Information : Last Paired
    private void updateBLEPairedDevice(String name, String macaddress){
        // Reloads the stored data, replaces the BLE name and address, and saves.
        if(sysDataManager==null)
            sysDataManager = new SysDataManager();
        sysDataManager.load(getApplicationContext());
        sysDataManager.setBLEInfo(name, macaddress);
        sysDataManager.save(getApplicationContext());
    }

    /**
     * Returns the stored address, or null when none is stored.
     */
    private String getBLEPairedDevice(){
        if(sysDataManager==null)
            sysDataManager = new SysDataManager();
        sysDataManager.load(getApplicationContext());
        return sysDataManager.getBLEMacAddress();

    }

    /////////////////////
    /* Utils LOG : Start*/
    /////////////////////
    private void LOGD(String str){
        Log.d(tag, str);
    }

    private void LOGE(String str){
        Log.e(tag, str);
    }

    /**
     * Logs only when the matching show flag is set, so these calls cost only the string building
     * while the flags stay false.
     */
    private void LOGBTSeq(String str){
        if(showBTSeq) Log.d(tag, str);
    }

    private void LOGBTScan(String str){
        if(showBTScan) Log.d(tag, str);
    }

    private void LOGBTRead(String str){
        if(showBTRead) Log.d(tag, str);
    }

    private void LOGLocation(String str){
        if(showLocation) Log.d(tag,str);
    }
    /////////////////////
    /* Utils LOG : Stop */
    /////////////////////
}
