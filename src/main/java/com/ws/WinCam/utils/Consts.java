/*
 * Holds the fixed values the app shares: camera HTTP and RTSP endpoints, Wi-Fi command query
 * strings with their numeric IDs, string keys for broadcasts, file details and tags, Bluetooth LE
 * service and characteristic UUIDs, and step sequences with intervals for exchanges with the
 * device over Bluetooth LE. It holds only static values, and the UUIDs are parsed and the arrays
 * built when the type is first initialised. The Wi-Fi strings pair with the ID block by command
 * number, and the sequences are made of the step codes defined above them. A change on one side of
 * a pair has to be mirrored on the other.
 */
package com.ws.WinCam.utils;

import java.util.UUID;

/**
 * As with an interface, every field in an annotation type is implicitly public, static and final,
 * so the explicit modifiers change nothing and members are read as Consts.NAME without any
 * instance.
 */
public @interface Consts {
	/**
	 * Each RTSP URL uses port 554 on the same host as the HTTP base in its pair, so moving a
	 * camera host means editing both lines of that pair.
	 */
	public static final String SERVER_IP_ORG = "http://192.168.1.254";
	public static final String RTSP_VIDEO_STREAM_ORG = "rtsp://192.168.1.254:554/xxx.mov";
	public static final String SERVER_IP = "http://192.168.1.104";
	public static final String RTSP_VIDEO_STREAM = "rtsp://192.168.1.104:554/xxx.mov";

	/**
	 * Plain labels for HTTP request kinds, GET or POST, each with a download variant; they hold no
	 * URL or parameters themselves.
	 */
	public static final String HTTPCLIENT_CMD_GET = "HTTPCLIENT_GET";
	public static final String HTTPCLIENT_CMD_GET_DOWNLOAD = "HTTPCLIENT_GET_DOWNLOAD";
	public static final String HTTPCLIENT_CMD_POST = "HTTPCLIENT_POST";
	public static final String HTTPCLIENT_CMD_POST_DOWNLOAD = "HTTPCLIENT_POST_DOWNLOAD";

	public static final String BROADCAST_STATUS = "broadcastStatus";

	public static final String BROADCAST_ID_WS_INFO = "broadcastWSInfo";
	public static final String BROADCAST_ID_NT_INFO = "broadcastNTInfo";

	/**
	 * Each key has the short WS prefix, so none collides with the longer broadcast-prefixed keys
	 * around it.
	 */
	public static final String BROADCAST_WS_EVENT = "WSEvent";
	public static final String BROADCAST_WS_RECTIME = "WSRecTime";
    public static final String BROADCAST_WS_SDCARDUSED = "WSSDCardUsed";
	public static final String BROADCAST_WS_SDCARDREMAIN = "WSSDCardRemain";
	public static final String BROADCAST_WS_SDCARDTOTAL = "WSSDCardTotal";
    public static final String BROADCAST_WS_SDCARDLOCKSIZE = "WSSDCardLockSize";
    public static final String BROADCAST_WS_SDCARDLOCK = "WSSDCardLock";
	public static final String BROADCAST_WS_DEVDATE = "WSDevDate";
	public static final String BROADCAST_WS_DEVTIME = "WSDevTime";
	public static final String BROADCAST_WS_IMGFLIP = "WSImgFlip";
	public static final String BROADCAST_WS_RECAUDIO = "WSRecAudio";
	public static final String BROADCAST_WS_TIMELAPSE = "WSTimeLapse";
	public static final String BROADCAST_WS_USB = "WSUSB";

	public static final String BROADCAST_MAIN = "broadcastMain";
	public static final String BROADCAST_FRAGMENT = "broadcastFragment";
	public static final String BROADCAST_TITLE_BTN = "broadcastTitleBtn";
	public static final String BROADCAST_GPS = "broadcastGPS";
	public static final String BROADCAST_SETTING = "broadcastSetting";
	public static final String BROADCAST_EVENT = "broadcastEvent";
	public static final String BROADCAST_VALUE = "broadcastValue";
	public static final String BROADCAST_FILE_LIST = "broadcastFileList";

	public static final String RECORDING_TIME = "recordingTime";

	/**
	 * Same string as BLE_DEVICE_NAME further down, but the two are separate constants, so editing
	 * one leaves the other unchanged.
	 */
	public static final String WIFI_DEVICE_NAME = "BVR120";
	/**
	 * Each string is a query suffix of the form ?custom=1&cmd=N with an optional par= or str=
	 * argument. Stop and start recording share command 2001 and differ only by par=0 versus par=1.
	 * Get and set setting share 6001, with set adding par=1.
	 */
	public static final String WIFI_CMD_STOP_REC = "?custom=1&cmd=2001&par=0";
	public static final String WIFI_CMD_START_REC = "?custom=1&cmd=2001&par=1";
	public static final String WIFI_CMD_GET_REC_TIME = "?custom=1&cmd=2009";
	public static final String WIFI_CMD_LIVEVIEW_START = "?custom=1&cmd=3023&par=1";
	public static final String WIFI_CMD_GET_SETTING = "?custom=1&cmd=6001";
	public static final String WIFI_CMD_SET_SETTING = "?custom=1&cmd=6001&par=1";
	public static final String WIFI_CMD_SAVE_MENUINFO = "?custom=1&cmd=3021";
	public static final String WIFI_CMD_SDCARD_FORMAT = "?custom=1&cmd=3010&par=1";
	public static final String WIFI_CMD_FILELIST = "?custom=1&cmd=3015";
	/**
	 * File deletion uses a bare del=1 query rather than the custom and cmd form the other commands
	 * use.
	 */
	public static final String WIFI_CMD_DELETE_FILE = "?del=1";
	public static final String WIFI_CMD_GET_SDCARD_INFO = "?custom=1&cmd=6003";
	/**
	 * Strings ending in par= or str= carry an empty argument and are prefixes. For example,
	 * WIFI_CMD_SET_IMAGE_FLIP followed by 1 gives ?custom=1&cmd=7003&par=1.
	 */
	public static final String WIFI_CMD_SET_SYSTIME = "?custom=1&cmd=7001&str=";
	public static final String WIFI_CMD_GET_SYSTIME = "?custom=1&cmd=6002";
	public static final String WIFI_CMD_SET_IMAGE_FLIP = "?custom=1&cmd=7003&par=";
	public static final String WIFI_CMD_GET_RECORDING = "?custom=1&cmd=2016";
	public static final String WIFI_CMD_SET_REC_AUDIO = "?custom=1&cmd=7005&par=";
	public static final String WIFI_CMD_SET_TIME_LAPSE = "?custom=1&cmd=7004&par=";
	public static final String WIFI_CMD_SET_USB = "?custom=1&cmd=7006&par=";
	public static final String WIFI_CMD_SET_SSID = "?custom=1&cmd=3003&str=";
    public static final String WIFI_CMD_SET_PASSPHRASE = "?custom=1&cmd=3004&str=";
	public static final String WIFI_CMD_SET_DATE = "?custom=1&cmd=3005&str=";
	public static final String WIFI_CMD_SET_TIME = "?custom=1&cmd=3006&str=";
	public static final String WIFI_CMD_SET_REC_TIME = "?custom=1&cmd=7002&par=";

	/**
	 * Each ID repeats the cmd= number of the string with the matching name, except the file-delete
	 * ID, whose string carries no cmd=. Because stop and start both map to 2001, the ID alone
	 * cannot tell which of the two was sent.
	 */
	public static final int WIFI_CMD_ID_STOP_REC = 2001;
	public static final int WIFI_CMD_ID_START_REC = 2001;
	public static final int WIFI_CMD_ID_GET_REC_TIME = 2009;
	public static final int WIFI_CMD_ID_LIVEVIEW_START = 3023;
	public static final int WIFI_CMD_ID_FILELIST = 3015;
	public static final int WIFI_CMD_ID_GET_SDCARD_INFO = 6003;
	public static final int WIFI_CMD_ID_SET_SYSTIME = 7001;
	public static final int WIFI_CMD_ID_GET_SETTING = 6001;
	public static final int WIFI_CMD_ID_GET_SYSTIME = 6002;
	public static final int WIFI_CMD_ID_SAVE_MENUINFO = 3021;
	public static final int WIFI_CMD_ID_SET_IMAGE_FLIP = 7003;
	public static final int WIFI_CMD_ID_FILE_DELETE = 4003;
	public static final int WIFI_CMD_ID_SDCARD_FORMAT = 3010;
	public static final int WIFI_CMD_ID_GET_RECORDING = 2016;
	public static final int WIFI_CMD_ID_SET_REC_AUDIO = 7005;
	public static final int WIFI_CMD_ID_SET_TIME_LAPSE = 7004;
	public static final int WIFI_CMD_ID_SET_USB = 7006;
	public static final int WIFI_CMD_ID_SET_SSID = 3003;
	public static final int WIFI_CMD_ID_SET_DATE = 3005;
	public static final int WIFI_CMD_ID_SET_TIME = 3006;
	public static final int WIFI_CMD_ID_SET_REC_TIME = 7002;
	public static final int WIFI_CMD_ID_SET_PASSPHRASE = 3004;

	/**
	 * Every tag value here and in the later act_ block is unique within this type, so one tag
	 * never matches another.
	 */
	public static final String ACT_HOME = "act_home";
	public static final String ACT_HOME_SETTING = "act_home_setting";

	public static final String FG_HOME = "fg_home";
	public static final String FG_EMPTY = "fg_empty";
	public static final String FG_BLELIST = "fg_bleflist";
	public static final String FG_MEDIA = "fg_media";
	public static final String FG_SETTING = "fg_setting";
	public static final String FG_MEMORY_CARD = "fg_memory_card";

	public static final String VIDEO_EVENT_CLICK = "video_click";
	public static final String VIDEO_GPS = "video_gps";

	//Bluetooth
	public static final String BROADCAST_BT = "broadcastBT";
	public static final String BROADCAST_BT_SCAN = "broadcastBTScan";
	public static final String BROADCAST_BT_RSSI = "broadcastBTRSSI";
	public static final String BROADCAST_BT_MAC = "broadcastBTMac";
	public static final String BROADCAST_BT_NAME = "broadcastBTName";

	/**
	 * The new and found-match values are distinct from the scan-event key itself, so the three can
	 * be told apart as plain strings.
	 */
	public static final String BROADCAST_BT_SCAN_EVENT = "broadcastBTScanEvent";
	public static final String BROADCAST_BT_SCAN_EVENT_NEW = "broadcastBTScanEventNew";
	public static final String BROADCAST_BT_SCAN_EVENT_FOUND_MATCH = "broadcastBTScanEventFoundMatch";

	public static final String BROADCAST_UPDATED_EVENT = "broadcastBTUpdatedEvent";
	public static final String BROADCAST_UPDATED_BATT = "broadcastBTUpdateBatt";
	public static final String BROADCAST_UPDATED_WIFI = "broadcastBTUpdateWiFi";
	public static final String BROADCAST_UPDATED_SETTING = "broadcastBTUpdatedSetting";
	public static final String BROADCAST_BT_VER = "broadcastBTVer";
	public static final String BROADCAST_BT_UPDATED = "broadcastBTUpdated";

	public static final String BROADCAST_BT_SETTING = "broadcastBTSetting";
	public static final String BROADCAST_SET_SETTING = "broadcastBTSetSetting";
	public static final String BROADCAST_SET_WIFI = "broadcastBTSetWIFI";

    public static final String BROADCAST_BT_EVENT = "broadcastBTEvent";
	public static final String BROADCAST_BT_WIFI = "broadcastBTWiFi";
    public static final String BROADCAST_BT_HOUR = "broadcastBTHour";
    public static final String BROADCAST_BT_MIN = "broadcastBTMin";
    public static final String BROADCAST_BT_MONTH = "broadcastBTMonth";
    public static final String BROADCAST_BT_DAY = "broadcastBTDay";
    public static final String BROADCAST_BT_YEAR = "broadcastBTYear";
    public static final String BROADCAST_BT_LATITUDE = "broadcastBTLatitude";
    public static final String BROADCAST_BT_LONGITUDE = "broadcastLongitude";
    public static final String BROADCAST_BVR_VER = "broadcastBVRVer";
    public static final String BROADCAST_BT_BT_VER = "broadcastBTBTVer";
    public static final String BROADCAST_BT_BVR_VER = "broadcastBTBVRVer";
    public static final String BROADCAST_BT_SDCARD_ERROR = "broadcastSDCartError";

	/**
	 * The int codes 0xBE7B, 0xBE7C and 0xD988, this one and two further down, differ from each
	 * other. They lie far above the step codes 0x0000 to 0x0013 and the two end markers, so none
	 * can be mistaken for a step.
	 */
	public static final int LOCAL_BT_STATE_CHANGED = 0xBE7B;
	public static final String BROADCAST_BT_STATE_CHANGED = "broadcastStateChanged";
	public static final String BROADCAST_BT_CONNECT_CHANGE = "broadcastConnectChange";

	/**
	 * BT_Disconnected and BTNotReady are both 0, so an int holding 0 equals either name.
	 */
	public static final int BT_Disconnected = 0;
	public static final int BT_Connected = 1;

	public static final int BTNotReady = 0;

    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_SIZE = "fileSize";
    public static final String FILE_DATE = "fileDate";
    public static final String FILE_EVENT = "fileEvent";
    public static final String FILE_ATTRIBUTE = "fileAttribute";

    public static final String ACT_VIDEO_PLAYBACK = "act_video_playback";
    public static final String ACT_VIDEO_STREAM = "act_video_stream";
    public static final String ACT_BLE_SCAN_LIST = "act_ble_scan_list";
    public static final String ACT_VIDEO_GPSPATH = "act_video_gpspath";
    public static final String ACT_SKIP = "act_skip";

    public static final int BLE_CONNECT_DEVICE = 0xBE7C;

    /**
     * Every sequence below that has an end marker ends with BLE_END or BLE_END_NOTIFY, and neither
     * marker appears mid-sequence. mBTSeqIdle, mBTSeqLocation_WR, mBTSeqCheckReady and
     * mBTSeqCheckReady2 have no marker.
     */
    public static final int BLE_END = 0x15BE;

    public static final int BLE_END_NOTIFY = 0x223B;

    public static final String BLE_DEVICE_NAME = "BVR120";

    public static final String GPS_EVENT = "gpsEvent";
    public static final String GPS_EVENT_FINISH = "gpsEventFinish";
    public static final String GPS_EVENT_UPDATE_LATLNG = "gpsEventUpdateLATLNG";
    public static final String GPS_EVENT_UPDATE = "gpsEventUpdate";

    /**
     * Step codes run from 0x0000 to 0x0013 with no gaps or repeats, and they are the elements of
     * the mBTSeq arrays below.
     */
    public static final int BLE_IDLE = 0x0000;
    public static final int BLE_LATITUDE_WR = 0x0001;
    public static final int BLE_NS_WR = 0x0002;
    public static final int BLE_LONGITUDE_WR = 0x0003;
    public static final int BLE_EW_WR = 0x0004;
    public static final int BLE_WIFI_SWITCH_R = 0x0005;
    public static final int BLE_WIFI_SWITCH_WR = 0x0006;
    public static final int BLE_SETTING_R = 0x0007;
    public static final int BLE_SETTING_WR = 0x0008;
    public static final int BLE_YEAR_R = 0x0009;
    public static final int BLE_YEAR_WR = 0x000A;
    public static final int BLE_MONTH_DAY_R = 0x000B;
    public static final int BLE_MONTH_DAY_WR = 0x000C;
    public static final int BLE_HOUR_MIN_R = 0x000D;
    public static final int BLE_HOUR_MIN_WR = 0x000E;
    public static final int BLE_BT_VER_R = 0x000F;
    public static final int BLE_BVR_VER_R = 0x0010;
    public static final int BLE_LOCATION_R = 0x0011;
    public static final int BLE_BATT = 0x0012;
    public static final int BLE_SDCARD_ERROR = 0x0013;
    public static final int BT_LOOP_RECORD_VER = 0x0006;

    public static final String PLAYBACK_VIDEO = "playback_video";
    public static final String PLAYBACK_IMAGE = "playback_image";

    public static final String PLAYBACK_TYPE = "playback_type";
    public static final String PLAYBACK_FILE_PATH = "file_path";

    public static final boolean downloadBTNCancel = true;

    public static final int UI_VER2 = 1;

    public static final boolean showBLEInfo = true;

    /**
     * orgIP is not set on its own but copies simulatorTest, currently false, so the two always
     * hold the same value. Both are boxed Boolean, so using them as boolean unboxes them.
     */
    public static final Boolean simulatorTest = false;
    public static final Boolean orgIP = simulatorTest;

    /**
     * Both use the Bluetooth base UUID ending -0000-1000-8000-00805F9B34FB with the 16-bit IDs
     * 180F and 2A19, the standard battery service and battery level characteristic.
     */
    public static final UUID UUID_BATT_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_BATT_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

    // Top
    public static final UUID UUID_BVR120_SERVICE = UUID.fromString("00001523-1212-EFDE-1523-785FEABCD123");
    // GPS
    public static final UUID UUID_BVR120_LATITUDE_CHARACTERISTIC = UUID.fromString("00001524-1212-EFDE-1523-785FEABCD123");
    /**
     * The custom service and its characteristics share one 128-bit base and differ only in the
     * 16-bit field after the leading zeros. The service is 1523, and the twelve characteristics
     * run from 1524 through 152F in order.
     */
    public static final UUID UUID_BVR120_LONGITUDE_CHARACTERISTIC = UUID.fromString("00001525-1212-EFDE-1523-785FEABCD123");
    public static final UUID UUID_BVR120_NS_CHARACTERISTIC = UUID.fromString("00001526-1212-EFDE-1523-785FEABCD123");
    public static final UUID UUID_BVR120_EW_CHARACTERISTIC = UUID.fromString("00001527-1212-EFDE-1523-785FEABCD123");
    // WiFi
    public static final UUID UUID_BVR120_WIFI_SWITCH_CHARACTERISTIC = UUID.fromString("00001528-1212-EFDE-1523-785FEABCD123");
    // Setting
    public static final UUID UUID_BVR120_SETTING_CHARACTERISTIC = UUID.fromString("00001529-1212-EFDE-1523-785FEABCD123");
    // Date and time
    public static final UUID UUID_BVR120_YEAR_CHARACTERISTIC = UUID.fromString("0000152A-1212-EFDE-1523-785FEABCD123");
    /**
     * Date and time are split over three characteristics, as the date-time sequences below use
     * three separate write steps: year, month-day and hour-minute.
     */
    public static final UUID UUID_BVR120_MONTH_DAY_CHARACTERISTIC = UUID.fromString("0000152B-1212-EFDE-1523-785FEABCD123");
    public static final UUID UUID_BVR120_HOUR_MIN_CHARACTERISTIC = UUID.fromString("0000152C-1212-EFDE-1523-785FEABCD123");
    // Version
    public static final UUID UUID_BVR120_BT_VERSION_CHARACTERISTIC = UUID.fromString("0000152D-1212-EFDE-1523-785FEABCD123");
    public static final UUID UUID_BVR120_BVR_VERSION_CHARACTERISTIC = UUID.fromString("0000152E-1212-EFDE-1523-785FEABCD123");
    //SDCARD ERROR
    public static final UUID UUID_BVR120_SDCARD_ERROR_CHARACTERISTIC = UUID.fromString("0000152F-1212-EFDE-1523-785FEABCD123");

    public static final int BLE_CONNECT_CHANGE = 0xD988;

    /**
     * Intervals are paired by name with the sequences below. Only the idle and check-ready
     * intervals are 1000, and every other one is 500.
     */
    public static final int mBTSeqIdleInterval = 1000;

    public static final int mBTSeqCheckReadyInterval = 1000;
    public static final int mBTSeqSettingUpdate2Interval = 500;
    public static final int mBTSeqSettingWriteInterval = 500;
    public static final int mBTSeqWiFiReadInterval = 500;
    public static final int mBTSeqWiFiWriteInterval = 500;
    public static final int mBTSeqBattReadInterval = 500;

    public static final int mBTSeqWiFiAndDateTimeUpdate2Interval = 500;
    public static final int mBTSeqLocationUpdate2Interval = 500;

    public static final int mBTSeqDateTimeUpdate2Interval = 500;

    public static final int mBTSeqLoopReadInterval = 500;

    /**
     * Steps are listed in the order given. Every array from here through
     * mBTSeqWiFiAndDateTimeUpdate begins with BLE_IDLE, and none of the arrays after it does.
     */
    public static final int mBTSeqIdle[] = {BLE_IDLE};

    /**
     * These are the same four location steps as mBTSeqLocationUpdate, without the BLE_END marker.
     */
    public static final int mBTSeqLocation_WR[] = {BLE_IDLE, BLE_LATITUDE_WR, BLE_NS_WR, BLE_LONGITUDE_WR, BLE_EW_WR};

    public static final int mBTSeqLocationUpdate[] = {BLE_IDLE, BLE_LATITUDE_WR, BLE_NS_WR, BLE_LONGITUDE_WR, BLE_EW_WR, BLE_END};

    public static final int mBTSeqWiFi_R[] = {BLE_IDLE, BLE_WIFI_SWITCH_R, BLE_END};
    /**
     * The write step is followed by a read of the same value, so the sequence reads back what it
     * wrote before the end marker. mBTSeqSetting_W and mBTSeqWiFiWrite follow the same
     * write-then-read pattern.
     */
    public static final int mBTSeqWiFi_W[] = {BLE_IDLE, BLE_WIFI_SWITCH_WR, BLE_WIFI_SWITCH_R, BLE_END_NOTIFY};

    /**
     * Identical to mBTSeqSettingUpdate except that it ends with BLE_END rather than
     * BLE_END_NOTIFY.
     */
    public static final int mBTSeqSetting_R[] = {BLE_IDLE, BLE_WIFI_SWITCH_R, BLE_SETTING_R, BLE_BT_VER_R, BLE_BVR_VER_R, BLE_END};

    public static final int mBTSeqDateTimeUpdate[] = {BLE_IDLE, BLE_YEAR_WR, BLE_MONTH_DAY_WR, BLE_HOUR_MIN_WR, BLE_END};

    public static final int mBTSeqCheckReady[] = {BLE_IDLE, BLE_BVR_VER_R};

    public static final int mBTSeqSettingUpdate[] = {BLE_IDLE, BLE_WIFI_SWITCH_R, BLE_SETTING_R, BLE_BT_VER_R, BLE_BVR_VER_R, BLE_END_NOTIFY};

    public static final int mBTSeqSetting_W[] = {BLE_IDLE, BLE_SETTING_WR, BLE_SETTING_R, BLE_END_NOTIFY};

    public static final int mBTSeqWiFiAndDateTimeUpdate[] = {BLE_IDLE, BLE_WIFI_SWITCH_R, BLE_YEAR_WR, BLE_MONTH_DAY_WR, BLE_HOUR_MIN_WR, BLE_END};

    /**
     * Each array here with a 2 suffix equals its earlier counterpart minus the leading BLE_IDLE.
     * For example, mBTSeqLocationUpdate2 is mBTSeqLocationUpdate from index 1 on, five steps
     * instead of six. The same rule holds for mBTSeqWiFiRead, mBTSeqWiFiWrite and
     * mBTSeqSettingWrite against mBTSeqWiFi_R, mBTSeqWiFi_W and mBTSeqSetting_W.
     */
    public static final int mBTSeqLocationUpdate2[] = {BLE_LATITUDE_WR, BLE_NS_WR, BLE_LONGITUDE_WR, BLE_EW_WR, BLE_END};

    public static final int mBTSeqDateTimeUpdate2[] = {BLE_YEAR_WR, BLE_MONTH_DAY_WR, BLE_HOUR_MIN_WR, BLE_END};

    public static final int mBTSeqWiFiAndDateTimeUpdate2[] = {BLE_WIFI_SWITCH_R, BLE_YEAR_WR, BLE_MONTH_DAY_WR, BLE_HOUR_MIN_WR, BLE_END};

    public static final int mBTSeqWiFiRead[] = {BLE_WIFI_SWITCH_R, BLE_END};

    public static final int mBTSeqWiFiWrite[] = {BLE_WIFI_SWITCH_WR, BLE_WIFI_SWITCH_R, BLE_END_NOTIFY};

    /**
     * This is not a trimmed copy of mBTSeqSettingUpdate. It reads both versions first, then the
     * Wi-Fi switch and the setting, where the earlier array reads the switch and setting before
     * the versions.
     */
    public static final int mBTSeqSettingUpdate2[] = {BLE_BT_VER_R, BLE_BVR_VER_R, BLE_WIFI_SWITCH_R, BLE_SETTING_R, BLE_END_NOTIFY};

    public static final int mBTSeqSettingWrite[] = {BLE_SETTING_WR, BLE_SETTING_R, BLE_END_NOTIFY};

    /**
     * This is the one-step remainder of mBTSeqCheckReady without its idle step, and like that
     * array it has no end marker.
     */
    public static final int mBTSeqCheckReady2[] = {BLE_BVR_VER_R};

    public static final int mBTSeqBattRead[] = {BLE_BATT, BLE_END_NOTIFY};

    /**
     * The SD-card error read comes before the same battery read that mBTSeqBattRead performs
     * alone. Both arrays end with BLE_END_NOTIFY and have no idle step.
     */
    public static final int mBTSeqLoop[] = {BLE_SDCARD_ERROR, BLE_BATT, BLE_END_NOTIFY};
}
