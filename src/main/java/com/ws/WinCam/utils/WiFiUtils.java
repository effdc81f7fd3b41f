/*
 * Wraps the platform Wi-Fi services to scan for networks and join a WPA pre-shared-key network,
 * logging what happens. The constructor stores the context and both system services in static
 * fields and registers two receivers: one for finished scans and one for Wi-Fi state changes.
 * Every static method reads those fields, so the constructor must run first, and unWiFiUtils must
 * follow it once to unregister the receivers. Scan only requests a scan; the results reach the log
 * through the scan receiver. Connect adds or reuses a saved configuration, and in the reuse case a
 * Handler polls every second until an active network appears.
 */
package com.ws.WinCam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public class WiFiUtils {

    /**
     * Calls unregisterReceiver on both receivers; the platform throws IllegalArgumentException for
     * a receiver that is not registered, so this must run exactly once after each construction.
     */
    public static void unWiFiUtils() {
        context.unregisterReceiver(wifiScanBroadcastReceiver);
        context.unregisterReceiver(wifiStateBroadcastReceiver);
    }

    public static class wLog {
        private static String tag = "WiFiUtils";
        public static void d(String msg){
            Log.d(tag, msg);
        }
        public static void e(String msg){
            Log.e(tag, msg);
        }
    }

    /**
     * Shared by every static method, and each new instance overwrites all three.
     */
    public static WifiManager wifiManager;
    public static Context context;
    public static ConnectivityManager connectivityManager;
    public WiFiUtils(Context ctx){
        context = ctx;
        wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        ctx.registerReceiver(wifiScanBroadcastReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ctx.registerReceiver(wifiStateBroadcastReceiver, intentFilter2);
    }
    public static void Scan(){
        // Scan is the only method here that checks for a missing constructor call.
        if(context != null){
            wifiManager.startScan();
            // startScan is asynchronous, so this count is from the results already held, not from
            // the scan just requested.
            wLog.d("Scan [" + wifiManager.getScanResults().size() + "]");
        } else {
            wLog.e("***need initial WiFiUtils***");
        }
    }
    public static void Connect(String ssid, String pwd){
        WifiConfiguration wifiCfg = new WifiConfiguration();
        wifiCfg.allowedAuthAlgorithms.clear();
        wifiCfg.allowedGroupCiphers.clear();
        wifiCfg.allowedKeyManagement.clear();
        wifiCfg.allowedPairwiseCiphers.clear();
        wifiCfg.allowedProtocols.clear();
        // Only SDK 28 and below can join a network from here, so only there is the current one
        // dropped first.
        if(Build.VERSION.SDK_INT <= 28) {
            wifiManager.disconnect();
            wLog.d("Connecting [" + ssid + "] [" + wifiManager.getWifiState() + "]");
            // WifiConfiguration reads an SSID or key wrapped in double quotes as plain text, so an
            // SSID cam1 is stored as "cam1".
            wifiCfg.SSID = "\"" + ssid + "\"";
            wifiCfg.preSharedKey = "\"" + pwd + "\"";
            wifiCfg.hiddenSSID = true;
            // TKIP and CCMP are both allowed, so a WPA or WPA2 pre-shared-key network can match
            // this configuration.
            wifiCfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiCfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiCfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiCfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiCfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiCfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiCfg.status = WifiConfiguration.Status.ENABLED;

            // A result of -1 means the configuration was not added; the saved network with the
            // same SSID is then used instead.
            int netId = wifiManager.addNetwork(wifiCfg);
            if (netId != -1) {
                wifiManager.enableNetwork(netId, true);
                wLog.d("Enable network");
            } else {
                netId = getExistNetworkID(ssid);
                wLog.d("Exist network id ? [" +  netId + "]");
                if(netId != -1){
                    Boolean en = wifiManager.enableNetwork(netId, true);
                    wLog.d("Enable network [" + wifiManager.getWifiState() + "] [" + en + "]");
                    // Any earlier poll is cancelled before a new one starts, so only one runnable
                    // is queued at a time; new Handler() binds to the calling thread's Looper, so
                    // Connect must run on a thread that has one.
                    if(handler != null) {
                        handler.removeCallbacks(runnable);
                        handler = null;
                    }
                    handler = new Handler();
                    handler.post(runnable);
                }
            }
        }
    }

    /**
     * Matches the quoted SSID without regard to case and returns the first hit's networkId, or -1
     * if none match or no list is available.
     */
    private static int getExistNetworkID(String ssid){
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        String tmpSsid = "\"" + ssid + "\"";
        if(existingConfigs != null){
            for(WifiConfiguration cfg : existingConfigs){
                if(tmpSsid.equalsIgnoreCase(cfg.SSID)){
                    return cfg.networkId;
                }
            }
        }
        return -1;
    }

    private static void scanSuccess(){
        List<ScanResult> results = wifiManager.getScanResults();
        for(int i=0;i<results.size();i++){
            wLog.d("[" + i + "] [" + results.get(i).SSID + "] ["+ results.get(i).BSSID + "] [" + results.get(i).capabilities + "]");
        }
    }
    private static void scanFailure(){
        wLog.e("scanFailure");
    }
    static BroadcastReceiver wifiScanBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A missing extra defaults to false and is logged as a failure.
            Boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            if (success) {
                scanSuccess();
            } else {
                scanFailure();
            }
        }
    };

    static BroadcastReceiver wifiStateBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // 11 is used when the extra is missing
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 11);
            wLog.d("wifiStateBroadcastReceiver [" + wifiState+ "] [" + wifiManager.getConnectionInfo().getSSID() + "]");
        }
    };

    /**
     * Replaced on each fallback connect and read by the runnable when it reposts itself.
     */
    private static Handler handler;
    /**
     * Checks the active network once and, while there is none, reposts itself every 1000 ms; it
     * stops after the first non-null result.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null){
                wLog.d("[" + networkInfo.getState() + "] [" + networkInfo.getExtraInfo() +"]");
            } else {
                wLog.e("networkInfo is null");
                handler.postDelayed( runnable, 1000);
            }
        }
    };

}
