/*
 * Plays back a GPS track read from a video file as a red path on a Google map. The file path
 * arrives in the "video_gps" extra. onStart checks its extension and, half a second later, runs
 * FileGPSParserAsync on the thread pool, whose update callbacks append each point to latLngList.
 * Separately, runDrawPath fires every second from onCreate and calls drawMapPath, which draws at
 * most one new segment per tick. The path therefore grows while parsing continues, and drawing
 * waits for onMapReady to set mMap.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.WinCam.utils.FileGPSParser;
import com.ws.WinCam.utils.FileGPSParserAsync;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;

import java.util.ArrayList;
import java.util.List;

public class GPSPathActivity extends AppCompatActivity implements FileGPSParser.onListener, FileGPSParserAsync.onListener, OnMapReadyCallback {
    private GoogleMap mMap;
    private Button btn_stop;
    private String filePath = null;
    Polyline polyline;
    private Handler hGPSParser, hDrawPath;
    private FileGPSParser fileGPSParser;
    private FileGPSParserAsync fileGPSParserAsync;

    private LatLng latLng;
    /**
     * lat and lng start at the same point the camera opens on in onMapReady; only the btn_stop
     * handler changes lat.
     */
    private double lat = 25.056211;
    private double lng = 121.593020;
    /**
     * Filled by the parser callbacks and read by drawMapPath; pointer is the index where the next
     * segment starts.
     */
    private List<LatLng> latLngList;
    private int pointer = 0;

    private Runnable runGPSParser = new Runnable(){
        public void run(){
            // An AsyncTask can be executed only once, and executing it twice throws; onStart
            // creates one instance and schedules this runnable once for it.
            fileGPSParserAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{filePath});
        }
    };
    private Runnable runDrawPath = new Runnable(){
        public void run(){
            drawMapPath();
            // Reschedules itself every second, so drawing keeps polling until onDestroy removes
            // it.
            hDrawPath.postDelayed(runDrawPath,1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpspath);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("video_gps");

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady, so nothing is drawn before then.
        mapFragment.getMapAsync(this);

        btn_stop = findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view){
                // Each press draws a short northward segment from the current point, raising lat
                // by 0.00001 degrees (25.056211 becomes 25.056221), and pans the camera to the new
                // end.
                if (mMap == null) return;
                SysLog.d("lat : ["+lat+"]");
                PolylineOptions polylineOptions = new PolylineOptions();
                latLng = new LatLng(lat,lng);
                polylineOptions.add(latLng);
                lat += 0.00001;
                latLng = new LatLng(lat,lng);
                polylineOptions.add(latLng);
                polyline = mMap.addPolyline(polylineOptions);
                polyline.setWidth(10);
                polyline.setColor(Color.parseColor("#FF0000"));
                polyline.setJointType(JointType.ROUND);
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });

        latLngList = new ArrayList<>();
        hDrawPath = new Handler();
        hDrawPath.postDelayed(runDrawPath,1000);

        Sysutils.HideNavigationBar(getWindow().getDecorView());
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The file is parsed once; returning to the activity keeps the points already read.
        if (fileGPSParserAsync != null) return;
        if (filePath!=null){
            SysLog.d("file path ["+filePath+"]");
            // substring(length-4) takes the last four characters, so "clip.mp4" yields ".mp4".
            // Only these six exact spellings pass, so ".Mp4" is rejected, and a path shorter than
            // four characters makes substring throw.
            if (filePath.substring(filePath.length()-4).equals(".MOV") ||
                    filePath.substring(filePath.length()-4).equals(".mov") ||
                    filePath.substring(filePath.length()-4).equals(".MP4") ||
                    filePath.substring(filePath.length()-4).equals(".mp4") ||
                    filePath.substring(filePath.length()-4).equals(".AVI") ||
                    filePath.substring(filePath.length()-4).equals(".avi")){
                fileGPSParserAsync = new FileGPSParserAsync(this);
            }else{
                SysLog.e("file type is wrong");
                // fileGPSParserAsync stays null on this path, so every later onStart repeats the
                // check.
                return;
            }
            hGPSParser = new Handler();
            // The parse starts 500 ms after onStart while runDrawPath keeps polling, so early
            // ticks simply find no points.
            hGPSParser.postDelayed(runGPSParser,500);

        }else{
            SysLog.e("file path is null");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second draw loop so it no longer touches the map once the activity is
        // gone.
        hDrawPath.removeCallbacks(runDrawPath);
    }

    /**
     * Draws the segment from the point at pointer to the next one and advances pointer; returns
     * false when fewer than two undrawn points exist or the map is not ready yet.
     */
    private boolean drawMapPath(){
        PolylineOptions polylineOptions = new PolylineOptions();

        SysLog.d("drawMapPath ["+latLngList.size()+"] ["+pointer+"]");
        if (latLngList.size()<=0 || mMap == null){
            return false;
        }else if(latLngList.size()<=pointer+1){
            return false;
        }else{
            latLng = new LatLng(latLngList.get(pointer).latitude,latLngList.get(pointer).longitude);
            polylineOptions.add(latLng);
            if (latLngList.size()>1){
                pointer++;
                latLng = new LatLng(latLngList.get(pointer).latitude,latLngList.get(pointer).longitude);
                polylineOptions.add(latLng);
            }else{
                latLng = new LatLng(latLngList.get(pointer).latitude,latLngList.get(pointer).longitude);
                polylineOptions.add(latLng);
            }
            Polyline polyline = mMap.addPolyline(polylineOptions);
            polyline.setWidth(10);
            polyline.setColor(Color.parseColor("#FF0000"));
            polyline.setJointType(JointType.ROUND);
            // The camera follows the newest end point, moving one segment per second.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            return true;
        }
    }

    @Override
    public void postResult(FileGPSParser.freeGPS result) {
        SysLog.d("postResult ["+result.getRecSec()+"] ["+result.getNSLat()+"] ["+result.getLatitude()+"] ["+result.getEWLong()+"] ["+result.getLongitude()+"]");
        // Each result adds one point, which drawMapPath uses on a later tick.
        latLngList.add(new LatLng(result.getLatitude(),result.getLongitude()));
    }

    @Override
    public void update(FileGPSParserAsync.freeGPSMOV freeGPSMOV) {
        SysLog.d("update ["+freeGPSMOV.getRecSec()+"] ["+freeGPSMOV.getNSLat()+"] ["+freeGPSMOV.getLatitude()+"] ["+freeGPSMOV.getEWLong()+"] ["+freeGPSMOV.getLongitude()+"]");
        latLngList.add(new LatLng(freeGPSMOV.getLatitude(),freeGPSMOV.getLongitude()));
    }

    @Override
    public void finish(List<FileGPSParserAsync.freeGPSMOV> gpsSignal) {
        // Only logs the count; drawing continues until pointer reaches the last point collected
        // through update.
        SysLog.d("finish ["+gpsSignal.size()+"]");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Move the camera to the default start point
        LatLng startPoint = new LatLng(25.056211,121.593020);
        // Zoom 19 centres closely on the start point, since no parsed point exists yet when the
        // map opens.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint,19));
    }
}
