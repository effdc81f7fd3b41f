/*
 * Keeps a Bluetooth LE link to a device with a fixed name and runs numbered step sequences against
 * it. It reports each result as a "broadcastBT" intent and stores it in fields that bound clients
 * read. The link is found by checking devices already connected through GATT, or by scanning and
 * matching the name and a stored MAC address. After connecting, a readiness sequence polls the
 * device version, and the first non-zero value starts a locked Wi-Fi or date-time sequence.
 * runBTCharacteristic runs one step of mSeq, then the GATT read/write callbacks call setBTSeqNext
 * to post the next step. So mSeq, mStep and mLock are shared between that runnable, the callbacks
 * and the public request methods.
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
 * Receives scan results, characteristic read/write completions and connection changes from
 * btUtils, and position updates from locationUtils. All of these arrive as calls on this object.
 */
public class BTService extends Service implements BTUtils.onCallback, LocationUtils.onListener {

	private BTUtils btUtils;
	private String tag = "BTService";
	
	private Intent iBroadcast;
	/**
	 * Armed by setWiFi, updateBatt, setSetting and settingUpdate. It is sent and cleared only at a
	 * BLE_END_NOTIFY step, so a sequence that ends with BLE_END leaves it pending for a later
	 * BLE_END_NOTIFY.
	 */
	private Intent iBroadcastUpdated;
	
	private boolean showBTSeq = false;
	private boolean showBTScan = true;
	private boolean showLocation = true;
	private List<Integer> cmdList;
	private List<Intent> broadcastList;
	private Handler handler = null;
	private Handler handlerBTRW = null;
	private Handler handlerBatt = null;
	
	/**
	 * Repost period in milliseconds used by runBatt.
	 */
	private int battDelay = 1000;
		
	private boolean mRunStop = true;
	private boolean mBTConnected = false;
	private int mStep = 0;
	private List<BluetoothDevice> btList = new ArrayList<BluetoothDevice>();
	private IBinder mBinder = new BTServiceBinder();
	
	/**
	 * The current step-code sequence, with mStep indexing into it. It starts as the idle sequence
	 * and changes only through the setBTSeq overloads.
	 */
	private int[] mSeq = Consts.mBTSeqIdle;
	private int mSeqInterval = 1000;
	
	/**
	 * True while a sequence started by this service must not be replaced. Both setBTSeq overloads
	 * return early while it is set, and BLE_END, BLE_END_NOTIFY, a lost connection or a disconnect
	 * event clear it.
	 */
	private boolean mLock = false;
	/**
	 * Set by the first non-zero version read after a connection and cleared on disconnect. The
	 * request methods refuse to start work while it is false and restart the readiness check
	 * instead.
	 */
	private boolean mBVRReady = false;
	/**
	 * The last coordinates written to the device, compared before each write so unchanged values
	 * are skipped. A disconnect resets them to 0.0 so the next connection resends them, unless the
	 * fix itself is exactly 0.0.
	 */
	private double lastLatitude = 0.0f;
	private double lastLongitude = 0.0f;	

	private LocationUtils locationUtils;
	/**
	 * The last hemisphere letters written. Null means none has been sent on this connection, so
	 * the next location sequence writes them.
	 */
	private String LatitudeNS = null;
	private String LongitudeEW = null;
	private int locationUpdateInterval=1000;	
	private Handler handlerLocation = null;
	
	private SysDataManager sysDataManager;
	
	private int mWiFi = 0;
	
	/**
	 * Each setting field pairs with its bit position in the 16-bit setting value. Offsets of 8 and
	 * above lie in byte 0 after subtracting 8, and smaller offsets lie in byte 1. mRecTime and
	 * mTimeLapse are 3 bits wide, and the others are 1 bit wide.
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
	
	private int mBTVer = 0;
	private int mBVRVer = 0;
	private int mBatt = 0;
	private int mSDCardError = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LOGD("onCreate");
		
		btUtils = new BTUtils(BTService.this);
		btUtils.Init(getApplicationContext());
		btList = btUtils.getGattConnDevice();
		// A null list skips both connecting and scanning, so the service then waits for an
		// adapter-on event or an explicit request.
		if(btList != null) {
			LOGD("btList size [" + btList.size() + "]");
			if(btList.size() > 0) {
				for(int i=0; i<btList.size(); i++) {
					LOGD("[" + i + "] [" + btList.get(i).getName() + "] [" + btList.get(i).getAddress() + "]");
					// getName() can return null for some bonded devices, so the constant is compared
					// against it.
					if("BVR120".equals(btList.get(i).getName())) {
						btUtils.GattConn(btList.get(i));
					}
				}
			}
			else {
				// With no connected device, a scan starts, and any matches arrive through
				// onScanCallBack.
				btUtils.Scan(1);
			}
		}
		
		sysDataManager = new SysDataManager();
		sysDataManager.load(getApplicationContext());

		// Registered once for the service's life; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		LOGD("onStartCommand Start service ID [" + startId + "] flags [" + flags + "] intent [" + intent + "]");
		mRunStop = true;
		// A Handler built with no arguments binds to the calling thread's looper, here the main
		// thread, so every sequence step runs there. Both handlers are replaced on each start
		// command.
		handlerBTRW = new Handler();
		handlerLocation = new Handler();

		startService(new Intent(this, emptyService.class));
		// Runs in the foreground with the service notification and its channel, so the system is
		// less likely to kill the service while the link is active.
		startForeground(604, SysNotification.getBTServiceNotification(getApplicationContext()));
		
        // Releasing the earlier instance first keeps repeated start commands from leaving two
        // location sources active.
        if(locationUtils != null) locationUtils.release();
        locationUtils = new LocationUtils(BTService.this);
        locationUtils.init(getApplicationContext());
        
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which this method only logs.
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
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		if(locationUtils != null) locationUtils.release();
	}

	@Override
	public void onLowMemory() {
		LOGE("onLowMemory");
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						LOGE("Bluetooth off");
						if(handlerBTRW != null) {
							// Removing the pending step and dropping the handler stops the running
							// sequence. STATE_ON, or setBTSeq with an interval, creates a new
							// handler.
							handlerBTRW.removeCallbacks(runBTCharacteristic);
						}
						handlerBTRW = null;				
						iBroadcast = new Intent("broadcastBT");
						// LOCAL_BT_STATE_CHANGED is the event code receivers use for an adapter on/off
						// change, distinct from the per-characteristic codes.
						iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
						iBroadcast.putExtra("broadcastStateChanged", false);
						sendBroadcast(iBroadcast);
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						LOGE("Turning Bluetooth off...");
						break;
					case BluetoothAdapter.STATE_ON:
						LOGE("Bluetooth on");
						iBroadcast = new Intent("broadcastBT");
						iBroadcast.putExtra("broadcastBTEvent", Consts.LOCAL_BT_STATE_CHANGED);
						iBroadcast.putExtra("broadcastStateChanged", true);
						sendBroadcast(iBroadcast);
						// Repeats the onCreate connection search, so a device that stayed
						// connected through the adapter restart is reattached.
						btList = btUtils.getGattConnDevice();		
						if(btList != null) {
							if(btList.size() > 0) {
								for(int i=0; i<btList.size(); i++) {
									LOGD("[" + i + "] [" + btList.get(i).getName() + "] [" + btList.get(i).getAddress() + "]");
									
									if("BVR120".equals(btList.get(i).getName())) {
										btUtils.GattConn(btList.get(i));
									}
								}
							}
							else {
								btUtils.Scan(1);
							}
						}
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
	
	/**
	 * Runs the step at mSeq[mStep] once per post. Read and write steps rely on
	 * onCharacteristicRead or onCharacteristicWrite to advance, so at most one GATT request is
	 * outstanding at a time.
	 */
	Runnable runBTCharacteristic = new Runnable() {
		@Override
		public void run() {
			
			// getConn() returns 1 while connected
			if(btUtils.getConn() == 1) {
				
				// mSeq holds step codes, not indexes. Codes BLE_IDLE, BLE_END and BLE_END_NOTIFY end
				// the sequence without advancing. Any unknown code resets mStep and stops, so a
				// sequence must end with one of the terminators or it stops silently. Steps that issue
				// a command return without posting; the GATT callback continues the sequence.
				switch(mSeq[mStep]) {
					case Consts.BLE_IDLE:
						LOGBTSeq("BLE_IDLE");
						return;
					case Consts.BLE_LATITUDE_WR:
						if(locationUtils.get().latitude != lastLatitude) {
							LOGBTSeq("BLE_LATITUDE_WR");
							// Degrees are scaled to millionths and truncated toward zero. For
							// example, 25.0339 becomes 25033900, and -3.5 becomes -3500000.
							btUtils.WriteLatitude((long)( locationUtils.get().latitude * 1000000 ));
							lastLatitude = locationUtils.get().latitude;
						}
						else {
							LOGBTSeq("skip BLE_LATITUDE_WR");
							mStep++;		   		 	
							if(mStep >= mSeq.length) {			
								mStep = 0;
							 }	
							handlerBTRW.post(runBTCharacteristic);
							return;
						}
						break;
					case Consts.BLE_NS_WR:
						// A latitude of exactly 0.0 counts as "S". Longitude works the same way
						// with "E" and "W".
						if(LatitudeNS != null && LatitudeNS.equals((locationUtils.get().latitude > 0.0f)?"N":"S")) {
							LOGBTSeq("skip BLE_NS_WR");
							mStep++;		   		 	
							if(mStep >= mSeq.length) {			
								mStep = 0;
							 }	
							handlerBTRW.post(runBTCharacteristic);
							return;
						}
						else {
							LOGBTSeq("BLE_NS_WR");
							btUtils.WriteNS((locationUtils.get().latitude > 0.0f)?'N':'S');
							LatitudeNS = (locationUtils.get().latitude > 0.0f)?"N":"S";
						}
						break;
					case Consts.BLE_LONGITUDE_WR:
						if(lastLongitude != locationUtils.get().longitude) {
							LOGBTSeq("BLE_LONGITUDE_WR");
							btUtils.WriteLongitude((long)( locationUtils.get().longitude * 1000000 ));
							lastLongitude = locationUtils.get().longitude;
						}
						else {
							LOGBTSeq("skip BLE_LONGITUDE_WR");
							mStep++;		   		 	
							if(mStep >= mSeq.length) {			
								mStep = 0;
							 }	
							handlerBTRW.post(runBTCharacteristic);
							return;
						}
						break;
					case Consts.BLE_EW_WR:
						if(LongitudeEW != null && LongitudeEW.equals((locationUtils.get().longitude > 0.0f)?"E":"W")) {
							LOGBTSeq("skip BLE_EW_WR");
							mStep++;		   		 	
							if(mStep >= mSeq.length) {			
								mStep = 0;
							 }	
							handlerBTRW.post(runBTCharacteristic);
							return;
						}
						else {
							LOGBTSeq("BLE_EW_WR");
							btUtils.WriteEW((locationUtils.get().longitude > 0.0f)?'E':'W');
							LongitudeEW = (locationUtils.get().longitude > 0.0f)?"E":"W";
						}
						break;
					case Consts.BLE_WIFI_SWITCH_R:
						LOGBTSeq("BLE_WIFI_SWITCH_R");
						btUtils.ReadWiFiSwitch();
						break;
					case Consts.BLE_WIFI_SWITCH_WR:
						LOGBTSeq("BLE_WIFI_SWITCH_WR");
						btUtils.WriteWiFiSwitch((mWiFi>0)?true:false);
						break;
					case Consts.BLE_SETTING_R:
						LOGBTSeq("BLE_SETTING_R");
						btUtils.ReadSetting();
						break;
					case Consts.BLE_SETTING_WR:
						LOGBTSeq("BLE_SETTING_WR");
						byte[] setting = new byte[2];
						// Byte 1 holds SD format at bit 6, audio at bit 5, flip at bit 4,
						// time-lapse-on at bit 3 and time lapse in bits 0-2. For example, audio=1,
						// lapseOn=1 and lapse=3 give 32+8+3 = 43.
						setting[1] = (byte)(((mSDFormat<<mSDFormatOffset) | (mRecAudioOn<<mRecAudioOnOffset) | (mFlip<<mFlipOffset) | (mTimeLapseOn<<mTimeLapseOnOffset) | (mTimeLapse<<mTimeLapseOffset)) & 0xFF);
						// Subtraction binds tighter than shift, so this is mUSB<<0 | mRecTime<<1 |
						// mTimeMark<<4. For example, usb=1, recTime=5 and timeMark=1 give 1+10+16
						// = 27.
						setting[0] = (byte)(((mUSB << mUSBOffset-8) | (mRecTime << mRecTimeOffset-8) | (mTimeMark << mTimeMarkOffset-8)) & 0xFF);
						btUtils.WriteSetting(setting);
						break;
					case Consts.BLE_YEAR_R:
						LOGBTSeq("BLE_YEAR_R");
						btUtils.ReadYear();
						break;
					case Consts.BLE_YEAR_WR:
						LOGBTSeq("BLE_YEAR_WR");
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
					// Ends the sequence and unlocks it, without sending the pending updated
					// broadcast.
					case Consts.BLE_END:
						LOGBTSeq("BLE_END");
						setBTSeqLock(false);
						return;
					case Consts.BLE_END_NOTIFY:
						LOGBTSeq("BLE_END_NOTIFY");
						setBTSeqLock(false);
						
						// Sending the pending broadcast only once, then clearing it, keeps a later
						// unarmed sequence from repeating it.
						if(iBroadcastUpdated != null) {
							
							sendBroadcast(iBroadcastUpdated);
							iBroadcastUpdated = null;
						}
						return;
					default:
						mStep = 0;
						return;
				}
				
			}		
			else {
				LOGE("Disconnected BT !!!");
				setBTSeqLock(false);
			}
		}
	};
	
	/**
	 * Each run with a live link logs the position, reloads settings, and starts the location
	 * sequence when GPS logging is on and nothing holds the lock.
	 */
	Runnable runBatt = new Runnable() {

		@Override
		public void run() {
			
			if(btUtils.getConn() == 1) {
				LOGLocation("location latitude [" + locationUtils.get().latitude + "] longitude [" + locationUtils.get().longitude + "]");
				
				sysDataManager.load(getApplicationContext());
				
				if(sysDataManager.getSettingGpsLogger() && !getBTSeqLock()) {
					setBTSeq(Consts.mBTSeqLocationUpdate2, 500);
					// The lock is set only after setBTSeq, because setBTSeq returns early while
					// the lock is held.
					setBTSeqLock(true);
				}
			}			
			// Reposts itself every battDelay milliseconds whatever the connection state.
			handlerBatt.postDelayed(runBatt, battDelay);
		}
		
	};
	
	/**
	 * Each run with a live link and GPS logging on calls updateLocation, which applies its own
	 * connection, lock and readiness checks. The runnable then reposts itself every
	 * locationUpdateInterval milliseconds.
	 */
	Runnable runLocation = new Runnable() {
		
		@Override
		public void run() {
			
			if(btUtils.getConn() == 1) {
				
				sysDataManager.load(getApplicationContext());
				
				if(sysDataManager.getSettingGpsLogger()) {			
					LOGE("location latitude [" + locationUtils.get().latitude + "] longitude [" + locationUtils.get().longitude + "]");
					updateLocation();
				}
			}
			handlerLocation.postDelayed(runLocation, locationUpdateInterval);
		}
		
	};
	
	/**
	 * Swaps in a new sequence from step 0 but posts nothing, so it takes effect only when
	 * something next posts runBTCharacteristic.
	 */
	public void setBTSeq(int[] seq) {
		
		if(getBTSeqLock()) { 
			return;
		}
		
		LOGBTSeq("setBTSeq !!");
		mSeq = seq;
		mStep = 0;
	}
	
	/**
	 * Unlike the single-argument form, this posts the first step at once. The interval is only
	 * stored in mSeqInterval.
	 */
	public void setBTSeq(int[] seq, int interval) {
		
		if(getBTSeqLock()) { 
			LOGE("setBTSeq and interval locked");
			return;
		}
		
		LOGBTSeq("setBTSeq and interval!!");
		mSeq = seq;
		mSeqInterval = interval;
		mStep = 0;
		if(handlerBTRW == null) {
			handlerBTRW = new Handler();
		}
		handlerBTRW.post(runBTCharacteristic);
	}
	
	public void setBTSeqLock(Boolean lock) {
		mLock = lock;
	}
	
	/**
	 * Logs each time it is queried while locked, which marks refused requests in the log.
	 */
	public boolean getBTSeqLock() {
		if(mLock) {
			LOGE("BTSeqLock !!!");
		}
		return mLock;
	}
	
	/**
	 * Called from the GATT callbacks. Posting instead of calling run keeps the next step out of
	 * the callback, on the handler's thread. Past the last index it wraps to step 0.
	 */
	private void setBTSeqNext() {
			
		mStep++;		   		 	
		if(mStep >= mSeq.length) {			
			mStep = 0;
		 }		 
		handlerBTRW.post(runBTCharacteristic);
	}
	
	/**
	 * Same as setBTSeqNext, but the next step waits delayMillis, which readiness polling uses
	 * between version reads.
	 */
	private void setBTSeqNext(int delayMillis) {
			
		mStep++;		   		 	
		if(mStep >= mSeq.length) {			
			mStep = 0;
		 }		 
		handlerBTRW.postDelayed(runBTCharacteristic, delayMillis);
	}
	
	/**
	 * Appends each code of seq to cmdList in order; the overload below also appends the intent to
	 * broadcastList.
	 */
	private void addSeqList(int[] seq) {
		for(int i=0; i<seq.length; i++) {
			cmdList.add(seq[i]);
		}
	}
	
	private void addSeqList(int[] seq, Intent broadcast) {
		for(int i=0; i<seq.length; i++) {
			cmdList.add(seq[i]);
		}
		broadcastList.add(broadcast);
	}
	
	/**
	 * Only devices with the fixed name are considered, and results with a null name are ignored.
	 */
	@Override
	public void onScanCallBack(String devName, String devAddress) {
		
		if(devName != null) {
			
			LOGBTScan("devName [" + devName + "] devAddress [" + devAddress + "]");
						
			if(devName.equals("BVR120")) {
				
				if(sysDataManager == null) {
					sysDataManager = new SysDataManager();
					sysDataManager.load(getApplicationContext());
				}
				
				// With a stored address, only that exact device is connected, and other devices
				// with the same name are logged and skipped.
				if(sysDataManager.getBLEMacAddress() != null) {
					if(sysDataManager.getBLEMacAddress().equals(devAddress)) {
						btUtils.GattConn(devName, devAddress);
					}
					else {
						LOGBTScan("Not match mac address [" + sysDataManager.getBLEMacAddress() + "]");
					}				
				}
				else {
					// With no stored address, the first device with the matching name is connected
					// after saving the settings.
					LOGBTScan("No found ble mac address in database");
					sysDataManager.save(getApplicationContext());
					btUtils.GattConn(devName, devAddress);
				}
				
			}
		}

	}
	
	/**
	 * Same decision as the two-argument callback; the RSSI is only logged.
	 */
	@Override
	public void onScanCallBack(String devName, String devAddress, String devRSSI) {
		
		if(devName != null) {
			LOGBTScan("devName [" + devName + "] devAddress [" + devAddress + "] devRSSI [" + devRSSI + "]");
						
			if(devName.equals("BVR120")) {
				
				if(sysDataManager == null) {
					sysDataManager = new SysDataManager();
					sysDataManager.load(getApplicationContext());
				}
				
				if(sysDataManager.getBLEMacAddress() != null) {
					if(sysDataManager.getBLEMacAddress().equals(devAddress)) {
						btUtils.GattConn(devName, devAddress);
					}
					else {
						LOGBTScan("Not match mac address [" + sysDataManager.getBLEMacAddress() + "]");
					}				
				}
				else {
					LOGBTScan("No found ble mac address in database");
					sysDataManager.save(getApplicationContext());
					btUtils.GattConn(devName, devAddress);
				}
				
			}		
		}
	}

	/**
	 * Each branch matches one characteristic UUID, records or broadcasts its value, and advances
	 * the sequence. A read whose UUID matches no branch does not advance, so the sequence waits.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
		
		byte[] array = characteristic.getValue();
		UUID uuid = characteristic.getUuid();

		if(uuid.equals(Consts.UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC)) {
			
			LOGD("WiFi switch read [" + array[0] + "] [" + array.length + "]");
			
			// Any value other than 1 is treated as off.
			if(array[0] != 1) {
				mWiFi = 0;
			}
			else {
				mWiFi = 1;
			}	
			
			iBroadcast = new Intent("broadcastBT");
			iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_WIFI_SWITCH_R);
			iBroadcast.putExtra("broadcastBTWiFi", mWiFi);
			sendBroadcast(iBroadcast);
			
			setBTSeqNext();
		}		
		if(uuid.equals(Consts.UUID_BVR120_SETTING_CHARACTERISTIC)) {
			
			LOGD("Setting read [" + array[0] + "] [" + array[1] + "] [" + array.length + "]");
			
			// Reverses the packing in BLE_SETTING_WR. For example, byte 0 = 27 gives mark=1,
			// record time=5 and USB=1. The masks discard sign-extended bits from the signed bytes.
			mTimeMark = (array[0] >> (mTimeMarkOffset-8)) & 0x1;
			mRecTime = (array[0] >> (mRecTimeOffset-8)) & 0x7;
			mUSB = (array[0] >> (mUSBOffset-8)) & 0x1;
			mSDFormat = (array[1] >> (mSDFormatOffset)) & 0x1;
			mRecAudioOn = (array[1] >> (mRecAudioOnOffset)) & 0x1;
			mFlip = (array[1] >> (mFlipOffset)) & 0x1;
			mTimeLapseOn = (array[1] >> (mTimeLapseOnOffset)) & 0x1;
			mTimeLapse = (array[1] >> (mTimeLapseOffset)) & 0x7;
			
			LOGD("time mark [" + mTimeMark + "] record time [" + mRecTime + "] USB [" + mUSB + "] SDFormat [" + mSDFormat + "] record audio [" + mRecAudioOn + "] flip [" + mFlip + "] time lapse on [" + mTimeLapseOn + "] time lapse [" + mTimeLapse + "]");
			
			iBroadcast = new Intent("broadcastBT");
			iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_SETTING_R);
			iBroadcast.putExtra("broadcastBTSetting", array);
			sendBroadcast(iBroadcast);
			
			setBTSeqNext();
		}
		if(uuid.equals(Consts.UUID_BVR120_YEAR_CHARACTERISTIC)) {
			
			LOGD("Year read [" + array[0] + "] [" + array.length + "]");
			
			// Big-endian two-byte value: bytes 0x01 and 0x02 give 256+2 = 258.
			int year = ((array[0] & 0xFF) << (8)) | (array[1] & 0xFF);
			
			iBroadcast = new Intent("broadcastBT");
			iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_YEAR_R);
			iBroadcast.putExtra("broadcastBTYear", year);
			sendBroadcast(iBroadcast);
			
			setBTSeqNext();
		}
		if(uuid.equals(Consts.UUID_BVR120_MONTH_DAY_CHARACTERISTIC)) {
			
			LOGD("Month & Day [" + array[0] + "] [" + array[1] + "] [" + array.length + "]");
			
			iBroadcast = new Intent("broadcastBT");
			iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_MONTH_DAY_R);
			// Month and day go out as unsigned ints, while hour and minute below are put as raw
			// byte extras.
			iBroadcast.putExtra("broadcastBTMonth", array[0] & 0xFF);
			iBroadcast.putExtra("broadcastBTDay", array[1] & 0xFF);
			sendBroadcast(iBroadcast);
			
			setBTSeqNext();
		}
		if(uuid.equals(Consts.UUID_BVR120_HOUR_MIN_CHARACTERISTIC)) {
			
			LOGD("Hour & Min [" + array[0] + "] [" + array[1] + "] [" + array.length + "]");
			
			iBroadcast = new Intent("broadcastBT");
			iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_HOUR_MIN_R);
			iBroadcast.putExtra("broadcastBTHour", array[0]);
			iBroadcast.putExtra("broadcastBTMin", array[1]);
			sendBroadcast(iBroadcast);
			
			setBTSeqNext();
		}
		if(uuid.equals(Consts.UUID_BVR120_BT_VERSION_CHARACTERISTIC)) {
			
			LOGD("BLE Version [" + array[0] + "]");

			mBTVer = array[0] & 0xFF;
			
			iBroadcast = new Intent("broadcastBT");
			iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BT_VER_R);
			iBroadcast.putExtra("broadcastBTBTVer", array[0] & 0xFF);
			sendBroadcast(iBroadcast);
			
			setBTSeqNext();
		}
		if(uuid.equals(Consts.UUID_BVR120_BVR_VERSION_CHARACTERISTIC)) {
			
			LOGD("BVR Version [" + array[0] + "]");
			
			// The first non-zero version after a connection marks the device ready. It replaces
			// the readiness sequence with a locked follow-up sequence, chosen by the
			// auto-calibration setting.
			if(!mBVRReady && (array[0] & 0xFF)!= 0 && (array[0] & 0xFF) > 0) {
				LOGE("!!! BTReady !!!");
							
				sysDataManager.load(getApplicationContext());
				if(sysDataManager.getSettingAutoCali()) {
					setBTSeq(Consts.mBTSeqWiFiAndDateTimeUpdate2, 500);
					setBTSeqLock(true);
				}
				else {
					setBTSeq(Consts.mBTSeqWiFiRead, 500);
					setBTSeqLock(true);
				}
				
				mBVRReady = true;
				
				mBVRVer = array[0] & 0xFF;
				
				iBroadcast = new Intent("broadcastBT");
				iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BVR_VER_R);
				iBroadcast.putExtra("broadcastBTBVRVer", array[0] & 0xFF);
				sendBroadcast(iBroadcast);
			}
			else {
				mBVRVer = array[0] & 0xFF;
				
				iBroadcast = new Intent("broadcastBT");
				iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_BVR_VER_R);
				iBroadcast.putExtra("broadcastBTBVRVer", array[0] & 0xFF);
				sendBroadcast(iBroadcast);
				
				// While not ready, the version read repeats one second later; when ready, the
				// sequence continues at once.
				if (mBVRReady) {
					setBTSeqNext();
				} else {
					setBTSeqNext(1000);
				}
			}
		}
		if(uuid.equals(Consts.UUID_BATT_CHARACTERISTIC)) {
			
			LOGD("Batt [" + array[0] + "] [" + array.length + "]");
			
			// Stored as the raw signed byte for getBatt.
			mBatt = array[0];
			
			setBTSeqNext();
		}
		if(uuid.equals(Consts.UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC)) {
			
			LOGD("SDCard Error [" + array[0] + "] [" + array.length + "]");
			
			mSDCardError = array[0];
			
			setBTSeqNext();
		}
	}

	/**
	 * Every write completion advances the sequence whatever its UUID; the UUID checks only choose
	 * the log line.
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
		
		if(characteristic.getUuid().equals(Consts.UUID_BVR120_LATITUDE_CHARACTERISTIC)) {
			LOGD("onCharacteristicWrite - UUID_BVR120_LATITUDE_CHARACTERISTIC");
		}
		if(characteristic.getUuid().equals(Consts.UUID_BVR120_NS_CHARACTERISTIC)) {
			LOGD("onCharacteristicWrite - UUID_BVR120_NS_CHARACTERISTIC");
		}
		if(characteristic.getUuid().equals(Consts.UUID_BVR120_LONGITUDE_CHARACTERISTIC)) {
			LOGD("onCharacteristicWrite - UUID_BVR120_LONGITUDE_CHARACTERISTIC");
		}
		if(characteristic.getUuid().equals(Consts.UUID_BVR120_EW_CHARACTERISTIC)) {
			LOGD("onCharacteristicWrite - UUID_BVR120_EW_CHARACTERISTIC");
		}
		
		setBTSeqNext();
	}

	/**
	 * A disconnect clears readiness, cached location values and the lock, then rescans. A connect
	 * starts the readiness check.
	 */
	@Override
	public void onConnectionChange(int on_off) {
		
		switch(on_off) {
			case Consts.BT_Disconnected:
				mBTConnected = false;	
				mBVRReady = false;
				lastLatitude = 0.0f;
				lastLongitude = 0.0f;
				LatitudeNS = null;
				LongitudeEW = null;
				setBTSeqLock(false);
				
				btUtils.Scan(1);
				
				LOGE("onConnectionChange - BT_Disconnected");
				break;
			case Consts.BT_Connected:
				mBTConnected = true;
				
				// The readiness sequence is started without setting the lock, so a request during
				// polling can replace it once the device is ready.
				setBTSeq(Consts.mBTSeqCheckReady2, 1000);
				LOGE("onConnectionChange - BT_Connected");
				break;
		}
		// Sent for every call, including on_off values matching neither case, and carries the
		// current connection flag.
		iBroadcast = new Intent("broadcastBT");
		iBroadcast.putExtra("broadcastBTEvent", Consts.BLE_CONNECT_CHANGE);
		iBroadcast.putExtra("broadcastConnectChange", mBTConnected);
		sendBroadcast(iBroadcast);
	}
	
	public boolean isBTConnected() {
		return mBTConnected;
	}
	
	/**
	 * The getters return the last value read from the device or the last value requested. The
	 * request methods assign these fields before the write completes.
	 */
	public int getWiFi() {
		return mWiFi;
	}
	
	public int getRecTime() {
		return mRecTime;
	}
	
	public int getUSB() {
		return mUSB;
	}
	
	public int getSDFormat() {
		return mSDFormat;
	}
	
	public int getRecAudioOn() {
		return mRecAudioOn;
	}
	
	public int getFlip() {
		return mFlip;
	}
	
	public int getTimeLapseOn() {
		return mTimeLapseOn;
	}
	
	public int getTimeLapse() {
		return mTimeLapse;
	}
	
	public int getBVRVer() {
		return mBVRVer;
	}
	
	public int getBTVer() {
		return mBTVer;
	}
	
	public int getBatt() {
		return mBatt;
	}
	
	public int getTimeMark() {
		return mTimeMark;
	}
	
	public int getSDCardError() {
		return mSDCardError;
	}
	
	/**
	 * Bound clients receive this binder from onBind and call getService to reach the running
	 * instance directly.
	 */
	public class BTServiceBinder extends Binder {
		public BTService getService() {
			return BTService.this;
		}
	}
	
	/**
	 * LocationUtils calls this on a new position. Unlike updateLocation, it does not check
	 * readiness or the lock before starting the location sequence.
	 */
	@Override
	public void locationUpdate() {
		
		sysDataManager.load(getApplicationContext());
		
		if(btUtils.getConn() != 1) { 
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return;
		}
		
		if(sysDataManager.getSettingGpsLogger()) {
			
			setBTSeq(Consts.mBTSeqLocationUpdate2, 500);
			setBTSeqLock(true);		
		}
	}
	
	/**
	 * Like the other request methods, this returns false when the link is down (clearing any
	 * lock), when a sequence holds the lock, or when the device is not ready (restarting the
	 * readiness check). Otherwise it starts a locked sequence.
	 */
	public boolean setWiFi(int on_off) {
		
		if(btUtils.getConn() != 1) { 
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return false;
		}
		if(getBTSeqLock()) {
			return false;
		}
		if(!mBVRReady) {
			LOGE("!!!BVR Not Ready!!!");
			setBTSeq(Consts.mBTSeqCheckReady2, 1000);
			return false;
		}
		
		// Stored before the sequence runs, and BLE_WIFI_SWITCH_WR writes it as on for any value
		// above 0.
		mWiFi = on_off;	
		setBTSeq(Consts.mBTSeqWiFiWrite, 500);
		setBTSeqLock(true);
		iBroadcastUpdated = new Intent("broadcastBTUpdated");
		iBroadcastUpdated.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");
		
		return true;
	}
	
	public boolean updateBatt() {
		
		if(btUtils.getConn() != 1) {
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return false;
		}
		
		if(getBTSeqLock()) {
			return false;
		}
		
		if(!mBVRReady) {
			LOGE("!!!BVR Not Ready!!!");
			setBTSeq(Consts.mBTSeqCheckReady2, 1000);
			return false;
		}
		
		setBTSeq(Consts.mBTSeqBattRead, 500);
		setBTSeqLock(true);
		iBroadcastUpdated = new Intent("broadcastBTUpdated");
		iBroadcastUpdated.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdateBatt");
		
		return true;
	}
	
	/**
	 * Each argument is masked to its field width before packing. For example, recTime 9 becomes 9
	 * & 7 = 1, and usb 2 becomes 0.
	 */
	public boolean setSetting(int timeMark, int recTime, int usb, int SDFormat, int recAudioOn, int flip, int timeLapseOn, int timeLapse) {
		
		if(btUtils.getConn() != 1) { 
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return false;
		}
		if(getBTSeqLock()) {
			return false;
		}
		if(!mBVRReady) {
			LOGE("!!!BVR Not Ready!!!");
			setBTSeq(Consts.mBTSeqCheckReady2, 1000);
			return false;
		}
		
		mTimeMark = timeMark & 0x01;
		mRecTime = recTime & 0x07;
		mUSB = usb & 0x01;
		mSDFormat = SDFormat & 0x01;
		mRecAudioOn = recAudioOn & 0x01;
		mFlip = flip & 0x01;
		mTimeLapseOn = timeLapseOn & 0x01;
		mTimeLapse = timeLapse & 0x07;
		
		setBTSeq(Consts.mBTSeqSettingWrite, 500);
		setBTSeqLock(true);
		iBroadcastUpdated = new Intent("broadcastBTUpdated");
		iBroadcastUpdated.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");
		return true;
	}
	
	/**
	 * Starts the date-time sequence without arming the updated broadcast.
	 */
	public boolean setDateTime() {
		
		if(btUtils.getConn() != 1) { 
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return false;
		}
		if(getBTSeqLock()) {
			return false;
		}
		if(!mBVRReady) {
			LOGE("!!!BVR Not Ready!!!");
			setBTSeq(Consts.mBTSeqCheckReady2, 1000);
			return false;
		}
			
		setBTSeq(Consts.mBTSeqDateTimeUpdate2, 500);
		setBTSeqLock(true);
		return true;
	}
	
	public boolean updateLocation() {
		
		if(btUtils.getConn() != 1) { 
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return false;
		}
		if(getBTSeqLock()) {
			return false;
		}
		if(!mBVRReady) {
			LOGE("!!!BVR Not Ready!!!");
			setBTSeq(Consts.mBTSeqCheckReady2, 1000);
			return false;
		}
		
		setBTSeq(Consts.mBTSeqLocationUpdate2, 500);
		setBTSeqLock(true);
		
		return true;
	}
	
	/**
	 * Starts the setting refresh sequence and arms the setting-updated broadcast for its
	 * BLE_END_NOTIFY step.
	 */
	public boolean settingUpdate() {
		
		if(btUtils.getConn() != 1) { 
			
			if(getBTSeqLock()) {
				setBTSeqLock(false);
			}
			
			return false;
		}
		if(getBTSeqLock()) {
			return false;
		}
		if(!mBVRReady) {
			LOGE("!!!BVR Not Ready!!!");
			setBTSeq(Consts.mBTSeqCheckReady2, 1000);
			return false;
		}
		
		setBTSeq(Consts.mBTSeqSettingUpdate2, 500);
		setBTSeqLock(true);
		
		iBroadcastUpdated = new Intent("broadcastBTUpdated");
		iBroadcastUpdated.putExtra("broadcastBTUpdatedEvent", "broadcastBTUpdatedSetting");
		
		return true;
	}
	
	/**
	 * Returns btUtils' scan state unchanged.
	 */
	public int isScan() {
		return btUtils.isScan();
	}
	
	public void disconnect() {
		btUtils.GattDisc();
	}
	
	private void LOGD(String value) {
		Log.d(tag, value);
	}
	
	private void LOGE(String value) {
		Log.e(tag, value);
	}
	
	/**
	 * showBTSeq is false, so step-by-step sequence logging is off, while scan and location logging
	 * are on.
	 */
	private void LOGBTSeq(String msg) {
		if(showBTSeq) {
			Log.d(tag, msg);
		}
	}
	
	private void LOGBTScan(String msg) {
		if(showBTScan) {
			Log.d(tag, msg);
		}
	}
	
	private void LOGLocation(String value) {
		if(showLocation) {
			Log.d(tag, value);
		}
	}
}
