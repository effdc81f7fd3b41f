/*
 * Static helpers shared across the app: immersive full-screen mode for a view, the current date
 * and time as strings or fields, bitmap decoding from a resource or a file, byte-size formatting,
 * a value-to-angle conversion, and checks of Bluetooth, Wi-Fi, location and display language. The
 * methods keep no state and none calls another, while the notification code uses LoadBitmap for
 * its icons. The unit constants select the input unit for unitsConverter.
 */
package com.ws.WinCam.utils;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Sysutils {
    /**
     * Input unit codes for unitsConverter; any other value makes it return an empty string.
     */
    public static final int UNITS_BYTE                  = 0;
    public static final int UNITS_KILOBYTE              = 1;
    public static final int UNITS_MEGABYTE              = 2;
    public static final int UNITS_GIGABYTE              = 3;

    public static void HideNavigationBar(View v){
        //隐藏虚拟按键，并且全屏
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        //添加监听，如果触碰了，则重新隐藏虚拟按键
        v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                SysLog.d("onSystemUiVisibilityChange ["+visibility+"]");
                // SYSTEM_UI_FLAG_VISIBLE is 0, so the flags are reapplied only when every bar is
                // shown again, not when just one hide flag is cleared.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    //虚拟按键已显示，可在此处做隐藏动作
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    // Get date character string yyyy-MM-dd
    public static String getCurDate() {
        String  retStr;
        // A new formatter is made on each call; SimpleDateFormat keeps mutable state, so one
        // shared instance could not serve several threads at once.
        SimpleDateFormat    formatter   = new SimpleDateFormat("yyyy-MM-dd");
        Date    curDate                 = (Calendar.getInstance()).getTime();
        retStr  = formatter.format(curDate);
        return  retStr;
    }

    public static int   getCurYear(){
        Calendar    c   = Calendar.getInstance();
        return c.get(c.YEAR);
    }

    public static int   getCurMonth(){
        Calendar    c   = Calendar.getInstance();
        // Calendar.MONTH is zero-based (January is 0), so 1 is added to give 1 to 12.
        return (c.get(c.MONTH)+1);
    }

    public static int   getCurDay(){
        Calendar    c   = Calendar.getInstance();
        return c.get(c.DAY_OF_MONTH);
    }

    // Get time character string hh:mm:ss
    public static String getCurTime() {
        String  retStr;
        // hh is the 12-hour field (01 to 12) with no AM/PM marker, whereas getCurHour reports 0 to
        // 23 from HOUR_OF_DAY.
        SimpleDateFormat    formatter   = new SimpleDateFormat("hh:mm:ss");
        Date    curDate                 = (Calendar.getInstance()).getTime();
        retStr  = formatter.format(curDate);
        return  retStr;
    }

    public static int   getCurHour(){
        Calendar    c   = Calendar.getInstance();
        return c.get(c.HOUR_OF_DAY);
    }

    public static int   getCurMin(){
        Calendar    c   = Calendar.getInstance();
        return c.get(c.MINUTE);
    }

    // Get time character string yyyy/MM/dd hh:mm
    public static String getCurDateTime() {
        String  retStr;
        SimpleDateFormat    formatter   = new SimpleDateFormat("yyyy/MM/dd hh:mm");
        Date    curDate                 = (Calendar.getInstance()).getTime();
        retStr  = formatter.format(curDate);
        return  retStr;
    }

    public  static void setCustomDensity(final Activity activity, final Application application){
    }

    /**
     * Decode a bitmap from a raw resource
     * @param context : application context
     * @param drawableID : ID of the bitmap resource
     * @return : Bitmap got
     */
    public static Bitmap LoadBitmap(Context context, int drawableID){
        // decodeStream returns null rather than throwing when the resource data is not a decodable
        // image.
        InputStream is = context.getResources().openRawResource(drawableID);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // False is the default; it makes decodeStream return pixel data rather than only filling
        // in the size fields.
        options.inJustDecodeBounds = false;
        Bitmap       bitmap = BitmapFactory.decodeStream(is  , null, options);
        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        return  bitmap;
    }

    /**
     * Decode a bitmap from a file
     * @param cache_name : path of the image file
     * @return : Bitmap got, or null on failure
     */
    public static Bitmap LoadBitmap(String cache_name){
        Bitmap      bitmap;
        FileInputStream    fileInputStream;
        // Any failure, such as a missing file or unreadable path, is caught and turns into a null
        // return.
        try {
            fileInputStream = new FileInputStream(cache_name);
            BitmapFactory.Options options       = new BitmapFactory.Options();
                                  options.inJustDecodeBounds = false;
                                  bitmap        = BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Scales by 1024 only while the value is strictly above 1024, so exactly 1024 bytes stays
     * "1024.00 B". Example: 3000000 bytes becomes 2929.69 KB, then 2.86 MB, printed as "2.86 MB".
     * Byte and kilobyte input stops at GB, megabyte input is always shown in GB (512 becomes "0.50
     * GB"), gigabytes pass through unchanged, and an unknown unit gives "". String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    public static String unitsConverter(float val, int units){
        String  ret="";
        switch (units){
            case UNITS_BYTE:
                if (val > 1024){
                    val /= 1024;
                    ret = String.format("%4.2f KB",val);
                    if (val > 1024) {
                        val /= 1024;
                        ret = String.format("%4.2f MB",val);
                        if (val > 1024){
                            val /= 1024;
                            ret = String.format("%4.2f GB",val);
                        }
                    }
                } else {
                    ret = String.format("%4.2f B",val);
                }
                break;
            case UNITS_KILOBYTE:
                if (val > 1024){
                    val /= 1024;
                    ret = String.format("%4.2f MB",val);
                    if (val > 1024){
                        val /= 1024;
                        ret = String.format("%4.2f GB",val);
                    }
                } else {
                    ret = String.format("%4.2f KB",val);
                }
                break;
            case UNITS_MEGABYTE:
                val /= 1024;
                ret = String.format("%4.2f GB",val);
                break;
            case UNITS_GIGABYTE:
                ret = String.format("%4.2f GB",val);
                break;
        }
        return ret;
    }

    public static int   angleConverter(int max, int val){
        // Integer arithmetic truncates: max 200 and val 50 give 50*360/200 = 90. When val reaches
        // or exceeds max the result is a full 360.
        return  (max>val)? (val*360/max):(360);
    }

    /***
     * BEGIN OF BT and WiFi ENABLE CHECK
     ***/
    public static boolean isBTEnable() {
        boolean bRet = false;
        // getDefaultAdapter returns null on hardware without Bluetooth, and that case is reported
        // as disabled.
        BluetoothAdapter bt_adapter = BluetoothAdapter.getDefaultAdapter();
        if (bt_adapter == null) {
            // Device does not support Bluetooth
            SysLog.e("Device does not support bluetooth");
            bRet = false;
        } else {
            // Bluetooth exist
            bRet = bt_adapter.isEnabled();
        }
        return bRet;
    }

    public static boolean isBTNameBVR(String btName){
        // btName must not be null. Only names of at least six characters can match; the first six
        // are compared case-sensitively with the fixed prefix.
        if (btName.length()< 6) {
            return false;
        } else {
            String  prefix = btName.substring(0,6);
            if ( prefix.equals("BVR120")){
                return  true;
            }
            else {
                return false;
            }

        }
    }

    public static boolean isWiFiEnable(Context context) {
        boolean bRet = false;

        // The Wi-Fi service is fetched from the application context; on older Android versions
        // fetching it from an Activity context can leak that Activity.
        WifiManager mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bRet = mWifi.isWifiEnabled();
        return bRet;
    }

    public static boolean isWiFiConnectionBVR(Context context) {
        WifiManager mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Consts.simulatorTest set, the check passes without reading the Wi-Fi connection at
        // all.
        if (Consts.simulatorTest == true) {
            SysLog.e("SysUtils for simulator test");
            return true;
        } else if (mWifi.getConnectionInfo().getSSID().length()<=6){
            return false;
        } else if (mWifi.getConnectionInfo().getSSID().substring(1,7).equals("BVR120")){
            return true;
        } else {
            return false;
        }
    }

    /***
     * Check is location enable
     * @param context
     * @return
     ***/
    public static boolean isLocationEnable(Context context){
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return (gps_enabled || network_enabled);
    }

    /**
     * Check is Language ZH or anything other
     */
    public static boolean isLanguageZH(){
        SysLog.e("getDisplayLanguage ["+Locale.getDefault().getDisplayLanguage()+"]");
        // getDisplayLanguage names the default locale's language in that same locale, so this
        // matches when the device language is Chinese and its name reads "中文"; any other form of
        // the name does not match.
        if(Locale.getDefault().getDisplayLanguage().equals("中文")){
            return true;
        } else {
            return false;
        }
    }

}
