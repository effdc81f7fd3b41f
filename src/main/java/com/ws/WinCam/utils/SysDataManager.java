/*
 * Holds four app settings in memory, the GPS logger and auto-calibration flags plus a BLE device
 * name and address, and mirrors them to the private SharedPreferences file named WinCam. Setters
 * and getters touch only the fields. load copies stored values in and save writes all four back,
 * so callers load before reading and save after setting for a change to persist.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SysDataManager {
    private String tag = "SysDataManager";
    private boolean showDBLog = true;
    private SharedPreferences sharedPreferences;
    private String TABLE_NAME="WinCam";

    private String ITEM_SETTING_GPS_LOGGER="settingGPSLogger";
    private String ITEM_SETTING_AUTO_CALIBRATION="settingAutoCalibration";
    private String ITEM_BLE_NAME="bleName";
    private String ITEM_BLE_MAC_ADDRESS="bleMacAddress";

    /**
     * Defaults before load are false for both flags and null for both BLE strings; load falls back
     * to the same values for missing keys.
     */
    private boolean gpsLogger=false;
    private boolean autoCalibration=false;
    private String bleMacAddress=null;
    private String bleName=null;

    //**************************************************************************************************
    //Save load function
    //**************************************************************************************************
    public void save(Context tmpContext) {
        // apply queues the disk write and returns at once. A null BLE string removes its key,
        // which load then reads back as null.
        sharedPreferences = tmpContext.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putBoolean(ITEM_SETTING_GPS_LOGGER, gpsLogger)
                .putBoolean(ITEM_SETTING_AUTO_CALIBRATION, autoCalibration)
                .putString(ITEM_BLE_MAC_ADDRESS, bleMacAddress)
                .putString(ITEM_BLE_NAME, bleName)
                .apply();
    }

    public void load(Context tmpContext) {
        sharedPreferences = tmpContext.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        gpsLogger=sharedPreferences.getBoolean(ITEM_SETTING_GPS_LOGGER, false);
        autoCalibration=sharedPreferences.getBoolean(ITEM_SETTING_AUTO_CALIBRATION, false);
        bleMacAddress= sharedPreferences.getString(ITEM_BLE_MAC_ADDRESS, null);
        bleName= sharedPreferences.getString(ITEM_BLE_NAME,null);
    }

    //**************************************************************************************************
    //Public function
    //**************************************************************************************************
    public void setSettingInfo(boolean tmpGpsLogger, boolean tmpAutoCalibration){
        gpsLogger=tmpGpsLogger;
        autoCalibration=tmpAutoCalibration;

        LOGD("setSettingInfo ["+gpsLogger+"] ["+autoCalibration+"]");
    }

    /**
     * Unlike setSettingInfo, it logs nothing. Null is accepted, and it clears the stored value on
     * the next save.
     */
    public void setBLEInfo(String tmpBleName, String tmpBleMacAddr){
        bleName=tmpBleName;
        bleMacAddress=tmpBleMacAddr;

    }

    public boolean getSettingGpsLogger(){
        return gpsLogger;
    }

    public boolean getSettingAutoCali(){
        return autoCalibration;
    }

    public String getBLEMacAddress(){
        return bleMacAddress;
    }

    public String getBLEName(){
        return bleName;
    }

    //**************************************************************************************************
    //Internal function
    //**************************************************************************************************
    private void LOGD(String value) {
        if(showDBLog) {
            Log.d(tag, value);
        }
    }
}
