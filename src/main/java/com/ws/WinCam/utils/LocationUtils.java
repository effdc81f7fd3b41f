/*
 * Tracks the device's location through the Android LocationManager and hands the latest fix out as
 * a LatLng. Either init or initBroadcast first checks the fine-location permission, then asks for
 * GPS updates every second and seeds the cached fix from the last known GPS location;
 * network-provider updates are added only when no cached GPS fix exists. With init, fixes arrive
 * at locationListener, which replaces the cached Location and calls the owner's onListener. With
 * initBroadcast, they arrive as broadcasts at broadcastReceiverLocation, which only logs them. get
 * reads the cached fix, and release stops both kinds of updates.
 */
package com.ws.WinCam.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {
    private String TAG = "LocationUtils";

    /**
     * Set by init or initBroadcast, and stays null until one of them passes the permission check;
     * release skips it while it is null.
     */
    private LocationManager locationManager;

    private LocationProvider gpsProvider = null;
    private LocationProvider networkProvider = null;

    /**
     * The single cached fix that both setup paths and locationListener write. It is null until a
     * last known location or an update arrives, and get returns null while it is.
     */
    private Location location = null;
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * The context broadcastReceiverLocation is registered on, and the PendingIntent the updates go
     * to, while initBroadcast is in use; release undoes both.
     */
    private Context broadcastContext = null;
    private PendingIntent pendingLocationIntent = null;

    /**
     * The owner's callback from the constructor; locationListener calls it after every stored fix,
     * so it must not be null once init has run.
     */
    private onListener mListener=null;

    public void test(){

    }

    /**
     * Implemented by the owner to learn that a new fix is cached; it carries no data, so the owner
     * calls get to read the fix.
     */
    public  interface onListener{
        void locationUpdate();
    }



    /*****************************************************************************************************
     * Public
     *****************************************************************************************************/
    public  LocationUtils (onListener input){
      mListener=input;
    }

    /**
     * Without ACCESS_FINE_LOCATION granted it only logs and returns, leaving locationManager null
     * and nothing requested. The arguments 1000 and 0 ask for updates at most every 1000 ms with
     * no minimum distance.
     */
    public void init(Context mContext) {
        if(PermissionChecker.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            LOGE("CheckSelfPermission fail !!!");
            return;
        }

        locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

        gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        // A cached GPS fix ends the setup here: if the GPS provider reports a last known location,
        // network updates are never requested and only GPS fixes reach the listener.
        if(gpsProvider != null){
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location != null ){
                LOGD("get gpsProvider");
                return;
            }
        }

        // Reached when GPS has no provider or no cached fix; network updates then run alongside
        // GPS, and the network's last known location, which may be null, becomes the cached fix.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        if(networkProvider != null){
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            LOGD("get networkProvider");
        }
    }

    public void initBroadcast(Context mContext) {
        if(PermissionChecker.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            LOGE("CheckSelfPermission fail !!!");
            return;
        }

        IntentFilter filter = new IntentFilter("location");
        // A repeat call registers the receiver once only.
        if (broadcastContext != null) broadcastContext.unregisterReceiver(broadcastReceiverLocation);
        mContext.registerReceiver(broadcastReceiverLocation, filter);
        broadcastContext = mContext;
        Intent location_intent = new Intent("location");
        // The request code and FLAG_UPDATE_CURRENT make a repeat call reuse the same PendingIntent
        // rather than create a second one. It is mutable, as the system adds the fix to it.
        int Request_Code = 55688; // code to uniquely identify pending intent
        PendingIntent pending_location_intent = PendingIntent.getBroadcast(mContext, Request_Code,
                location_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        pendingLocationIntent = pending_location_intent;

        // From here the steps mirror init, except that fixes go to the PendingIntent rather than
        // to locationListener, so the cached location changes only through the last known lookups
        // below.
        locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, pending_location_intent);

        gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        if(gpsProvider != null){
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location != null ){
                LOGD("get gpsProvider");
                return;
            }
        }

        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, pending_location_intent);
        networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        if(networkProvider != null){
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            LOGD("get networkProvider");
        }
    }

    /**
     * Stops the updates that init and initBroadcast asked for, and unregisters the broadcast
     * receiver; the owner calls it when it is destroyed.
     */
    public void release() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            if (pendingLocationIntent != null) locationManager.removeUpdates(pendingLocationIntent);
        }
        if (broadcastContext != null) {
            broadcastContext.unregisterReceiver(broadcastReceiverLocation);
            broadcastContext = null;
        }
    }

    /**
     * Builds a new LatLng from the cached fix on each call, and returns null and logs an error
     * when no fix has been cached yet.
     */
    public LatLng get(){
        LatLng myLatlng = null;

        if(location != null){
            myLatlng = new LatLng(location.getLatitude(), location.getLongitude());
        }else{
            LOGE("location is null");
        }

        return myLatlng;
    }

    /*****************************************************************************************************
     *Private
     *****************************************************************************************************/
    private LocationListener locationListener = new LocationListener() {
        // The log line shows the previous fix, because the assignment comes after it. The new fix
        // is stored before the owner is told, so a call to get inside locationUpdate already sees
        // it.
        public void onLocationChanged(Location tmpLocation) {
            LOGE("onLocationChanged ["+ ((location == null)?"null":location.getLatitude())+"] ["+ ((location == null)?"null":location.getLongitude())+"]");
            location = tmpLocation;
            mListener.locationUpdate();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            LOGE("onStatusChanged ["+provider+"]");
        }

        public void onProviderEnabled(String provider) {
            LOGE("onProviderEnabled ["+provider+"]");
        }

        public void onProviderDisabled(String provider) {
            LOGE("onProviderDisabled ["+provider+"]");
        }
    };

    /**
     * Receives the "location" broadcasts sent through initBroadcast's PendingIntent, where the fix
     * rides in the KEY_LOCATION_CHANGED extra. It logs the coordinates and nothing else. An intent
     * without that extra makes tmpLocation null, and the exception from reading it is caught and
     * logged.
     */
    private BroadcastReceiver broadcastReceiverLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGE("broadcastReceiverLocation");
            try{
                Location tmpLocation = intent.getParcelableExtra(android.location.LocationManager.KEY_LOCATION_CHANGED);
                LOGE("broadcastReceiverLocation ["+ tmpLocation.getLatitude() +"] ["+ tmpLocation.getLongitude()+"]");
            }catch (Exception e){
                LOGE("broadcastReceiverLocation ["+ e.toString() +"]");
            }
        }
    };



    /*****************************************************************************************************
     *Internal
     *****************************************************************************************************/
    private void LOGD(String value) {
        Log.d(TAG, value);
    }

    private void LOGE(String value) {
        Log.e(TAG, value);
    }
}
