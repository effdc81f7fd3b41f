/*
 * Drives the home screen, which shows SD-card usage as a pie chart with sizes, the name of the
 * joined Wi-Fi network and the battery level. The host activity, cast to
 * OnFragmentInteractionListener in onAttach, sends every server request, reports Wi-Fi and
 * Bluetooth state and performs screen changes. onStart binds BTService2 and registers five
 * broadcast receivers, and onStop undoes both. Once the service connects, runBatt repeats on
 * handlerBatt every battUpdateInterval ms: it polls both states, refreshes the labels and icons,
 * and re-requests SD data while isPieChartDraw is false. Receivers feed SD totals into
 * pieChartUpdate, battery updates into battUIUpdate, and recording replies into a stream request
 * or a screen change.
 */
package com.ws.WinCam.Main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ws.WinCam.R;
import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.DialogControl;
import com.ws.WinCam.utils.PieChartView;
import com.ws.WinCam.utils.PieChartViewer;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;

/**
 * Every callback here dereferences mListener, so the fragment only works while attached to an
 * activity that implements OnFragmentInteractionListener.
 */
public class HomeFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private OnFragmentInteractionListener mListener;
    private ImageView iv_video_stream;
    /**
     * Set INVISIBLE at view creation and when Wi-Fi turns off; chart data is sent to
     * pcv_sdcard_info2 instead.
     */
    private PieChartView pcv_sdcard_info;
    private PieChartViewer pcv_sdcard_info2;
    private TextView tv_sdcard_total;
    private TextView tv_sdcard_size;
    private TextView tv_free;
    private TextView tv_free_size;
    private TextView tv_used;
    private TextView tv_used_size;
    private ImageView iv_free;
    private ImageView iv_used;

    private TextView tv_sdcard_title;
    private TextView tv_connection_device;

    private ImageView iv_battery;
    private TextView tv_batt_percentage;

    /**
     * Null until onServiceConnected runs, and binding is asynchronous, so runBatt and battUIUpdate
     * can only rely on it after that callback.
     */
    private BTService2 mbtService;
    /**
     * Created in onServiceConnected; onStop removes runBatt from it so polling stops with the
     * fragment.
     */
    private Handler handlerBatt;
    /**
     * Delay in ms between runBatt passes; the first pass runs 1000 ms after the service connects.
     */
    private int battUpdateInterval=10000;

    private TextView tv_connect;
    /**
     * True after pieChartUpdate received a nonzero total; runBatt keeps sending the cmd=6003
     * request only while it is false.
     */
    private boolean isPieChartDraw=false;

    /**
     * Values that onWiFiState and onBTState are compared against; a value outside these three
     * matches no case and does nothing.
     */
    public static final int TURN_OFF=0;
    public static final int TURN_ON=1;
    public static final int CONNECTED=2;

    static int x = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance builds on it.
     */
    public HomeFragment() {
        mbtService=null;
    }


    /**
     * Putting the values in the arguments Bundle lets them survive fragment recreation, unlike
     * plain fields.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SysLog.d("HomeFragment onViewCreated");
        iv_video_stream=(ImageView)view.findViewById(R.id.iv_video_stream);
        iv_video_stream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TURN_OFF and TURN_ON both open the Wi-Fi dialog, which picks a different message
                // for each; only CONNECTED sends the cmd=2016 request.
                int wiFiStatus = mListener.onWiFiState();
                switch (wiFiStatus){
                    case TURN_OFF:
                        showWiFiDialog(wiFiStatus);
                        break;
                    case TURN_ON:
                        showWiFiDialog(wiFiStatus);
                        break;
                    case CONNECTED:
                        mListener.onServerComm("?custom=1&cmd=2016", null);
                        break;
                }

            }
        });

        pcv_sdcard_info=(PieChartView)view.findViewById(R.id.pcv_sdcard_info);
        pcv_sdcard_info.setVisibility(View.INVISIBLE);
        tv_sdcard_title=(TextView)view.findViewById(R.id.tv_sdcard_title);
        tv_sdcard_total=(TextView)view.findViewById(R.id.tv_sdcard_total);
        tv_sdcard_size=(TextView)view.findViewById(R.id.tv_sdcard_size);

        pcv_sdcard_info2=(PieChartViewer)view.findViewById(R.id.pcv_sdcard_info2);

        tv_used=(TextView)view.findViewById(R.id.tv_used);
        tv_used_size=(TextView)view.findViewById(R.id.tv_used_size);
        tv_free=(TextView)view.findViewById(R.id.tv_free);
        tv_free_size=(TextView)view.findViewById(R.id.tv_free_size);

        iv_used=(ImageView)view.findViewById(R.id.iv_used);
        iv_free=(ImageView)view.findViewById(R.id.iv_free);

        // Shows the greyed no-data state before any reply arrives; it must come after every view
        // lookup above because it writes to all of those views.
        pieChartUpdate(0,0,0);

        tv_connect=(TextView)view.findViewById(R.id.tv_connect);
        tv_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int wiFiStatus = mListener.onWiFiState();
                switch (wiFiStatus){
                    case TURN_OFF:
                        showWiFiDialog(wiFiStatus);
                        break;
                    case TURN_ON:
                        showWiFiDialog(wiFiStatus);
                        break;
                    case CONNECTED:
                        // Sends the same cmd=6003 request that onStart, the Wi-Fi receiver and
                        // runBatt send when connected.
                        mListener.onServerComm("?custom=1&cmd=6003", null);
                        break;
                }



            }
        });
        tv_connection_device=(TextView)view.findViewById(R.id.tv_connection_device);

        tv_batt_percentage=(TextView)view.findViewById(R.id.tv_battery_percentage);
        // Battery shows 0% and the empty icon until battUIUpdate runs for the first time.
        tv_batt_percentage.setText("0%");
        tv_batt_percentage.setVisibility(View.VISIBLE);
        iv_battery=(ImageView)view.findViewById(R.id.iv_battery);
        iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_0));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SysLog.d("onAttach ["+context+"]");
        // Failing fast here means the rest of the fragment can assume a non-null listener while
        // attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the listener keeps the fragment from holding on to the activity after detach.
        mListener = null;
        SysLog.d("HomeFragment onDetach !!!");
    }

    private IntentFilter intentFilter,intentFilterNT,intentFilterBTUpdate;

    @Override
    public void onStart() {
        super.onStart();
        SysLog.d("HomeFragment onStart !!!");

        Intent btIntent = new Intent(getActivity(), BTService2.class);
        // bindService returns right away; mbtService is filled in later by btServiceConnection.
        getActivity().bindService(btIntent, btServiceConnection, Context.BIND_AUTO_CREATE);

        // The app's own actions are not exported, so only this app's broadcasts reach them.
        intentFilter = new IntentFilter("broadcastWSInfo");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverWS, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilterNT = new IntentFilter("broadcastNTInfo");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverNT, intentFilterNT, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilterBTUpdate=new IntentFilter("broadcastBTUpdated");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverBTUpdate, intentFilterBTUpdate, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter wifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The system Wi-Fi state broadcast is registered with the plain registerReceiver call
        // rather than the non-exported variant used for the app's own actions.
        getActivity().registerReceiver(broadcastReceiverWiFiState, wifiStateFilter);

        IntentFilter intentFilterTitleBtn = new IntentFilter("broadcastTitleBtn");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverTitleBtn, intentFilterTitleBtn, ContextCompat.RECEIVER_NOT_EXPORTED);


        // Initial sync on start: if Wi-Fi is on and Sysutils.isWiFiConnectionBVR passes, the
        // network name is shown and SD info is requested without waiting for runBatt.
        if(Sysutils.isWiFiEnable(this.getContext())){
            WifiManager wifiManager = (WifiManager)this.getContext().getApplicationContext().getSystemService(this.getContext().WIFI_SERVICE);

            if(Sysutils.isWiFiConnectionBVR(this.getContext())){
                SysLog.d("wifiManager.getConnectionInfo().getSSID().length() ["+wifiManager.getConnectionInfo().getSSID().length()+"]");
                // getSSID wraps a UTF-8 name in double quotes, and substring(1, length-1) drops
                // the first and last character; for "\"Cam\"" of length 5 it takes indices 1 to 4,
                // giving Cam.
                tv_connection_device.setText(wifiManager.getConnectionInfo().getSSID().substring(1,wifiManager.getConnectionInfo().getSSID().length()-1));
                tv_connection_device.setVisibility(View.VISIBLE);
                mListener.onServerComm("?custom=1&cmd=6003", null);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        SysLog.d("HomeFragment onStop !!!");
        // Each unregister has its own try because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered; one failure then skips
        // none of the later steps.
        try{
            getActivity().unregisterReceiver(broadcastReceiverWS);
        }catch(Exception e){
            SysLog.e("HomeFragment onStop broadcastReceiverWS ["+e.toString()+"]");
        }
        try{
            getActivity().unregisterReceiver(broadcastReceiverNT);
        }catch(Exception e){
            SysLog.e("HomeFragment onStop broadcastReceiverNT ["+e.toString()+"]");
        }
        try{
            getActivity().unregisterReceiver(broadcastReceiverBTUpdate);
        }catch(Exception e){
            SysLog.e("HomeFragment onStop broadcastReceiverBTUpdate ["+e.toString()+"]");
        }
        try{
            getActivity().unregisterReceiver(broadcastReceiverWiFiState);
        }catch(Exception e){
            SysLog.e("HomeFragment onStop broadcastReceiverWiFiState ["+e.toString()+"]");
        }
        try{
            getActivity().unregisterReceiver(broadcastReceiverTitleBtn);
        }catch(Exception e){
            SysLog.e("HomeFragment onStop broadcastReceiverTitleBtn ["+e.toString()+"]");
        }
        try{
            getActivity().unbindService(btServiceConnection);
        }catch(Exception e){
            SysLog.e("HomeFragment onStop btServiceConnection ["+e.toString()+"]");
        }
        // handlerBatt is still null if the service never connected, so the guard avoids calling
        // removeCallbacks on null.
        if(handlerBatt!=null)
            handlerBatt.removeCallbacks(runBatt);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the screen keys sent here, such as act_video_stream and act_ble_scan_list.
         */
        void onFragmentInteraction(String event);
        /**
         * Takes a query string sent to the camera server; every call in this fragment passes null
         * as addon.
         */
        void onServerComm(String action,String addon);
        /**
         * Both state methods must return TURN_OFF, TURN_ON or CONNECTED for the switches here to
         * react.
         */
        int onWiFiState();
        int onBTState();
    }

    /**
     * Only the SD-card info event is handled; any other WSEvent value is ignored.
     */
    private BroadcastReceiver broadcastReceiverWS = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int wsEvent = intent.getIntExtra("WSEvent", 0);
            switch (wsEvent){
                case Consts.WIFI_CMD_ID_GET_SDCARD_INFO:
                    int totalSD = intent.getIntExtra("WSSDCardTotal", 0);
                    int usedSD = intent.getIntExtra("WSSDCardUsed", 0);
                    int remainSD = intent.getIntExtra("WSSDCardRemain", 0);
                    int lockVideoSize =intent.getIntExtra("WSSDCardLock", 0);
                    int lockVideoCnt =intent.getIntExtra("WSSDCardLockSize", 0);
                    // A reply draws only if its total is positive and used plus remain equals it
                    // exactly: 100, 40, 60 is drawn, while 100, 40, 50 is dropped and the chart
                    // keeps its previous state.
                    if(totalSD>0){
                        if(usedSD+remainSD==totalSD){
                            pieChartUpdate(totalSD,usedSD,remainSD);
                        }
                    }

                    break;
            }

        }
    };
    private BroadcastReceiver broadcastReceiverNT = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Event, status and value all default to 0 when the extra is missing.
            int commvent = intent.getIntExtra("broadcastEvent", 0);
            int commStatus = intent.getIntExtra("broadcastStatus", 0);
            int commState = intent.getIntExtra("broadcastValue", 0);
            if(commvent==Consts.WIFI_CMD_ID_GET_RECORDING){
                SysLog.d("status ["+commStatus+"] ["+commState+"]");
                // Value 0 sends cmd=2001&par=1; any other value moves straight to the stream
                // screen.
                if(commState==0){ //request video streaming
                    mListener.onServerComm("?custom=1&cmd=2001&par=1",null);
                }else{ //video streaming start
                    mListener.onFragmentInteraction("act_video_stream");
                }
            }else if(commvent==Consts.WIFI_CMD_ID_START_REC){
                SysLog.d("WIFI_CMD_ID_START_REC status ["+commStatus+"] ["+commState+"]");
                mListener.onFragmentInteraction("act_video_stream");
            }

        }
    };
    private BroadcastReceiver broadcastReceiverBTUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String collStatus = intent.getStringExtra("broadcastBTUpdatedEvent");
            // The event string only signals a change; battUIUpdate reads the actual level from the
            // bound service.
            if(collStatus.equals("broadcastBTUpdateBatt")){
                battUIUpdate();
            }
        }
    };

    private BroadcastReceiver broadcastReceiverWiFiState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Transitional states such as enabling, disabling and unknown match no case and
                // leave the screen unchanged.
                switch(state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        //WiFi is turned off
                        pcv_sdcard_info.setVisibility(View.INVISIBLE);
                        tv_connect.setVisibility(View.VISIBLE);
                        tv_connection_device.setVisibility(View.GONE);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Same sequence as the start-up check in onStart: show the unquoted
                        // network name, then request SD info.
                        WifiManager wifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(getContext().WIFI_SERVICE);
                        SysLog.d("WIFI_STATE_ENABLED");

                        if(Sysutils.isWiFiConnectionBVR(getContext())){
                            tv_connection_device.setText(wifiManager.getConnectionInfo().getSSID().substring(1,wifiManager.getConnectionInfo().getSSID().length()-1));
                            tv_connection_device.setVisibility(View.VISIBLE);
                            mListener.onServerComm("?custom=1&cmd=6003", null);
                        }
                        break;
                }
            }
        }
    };
    BroadcastReceiver broadcastReceiverTitleBtn = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returns 0 only for the exact string fg_home, so only title-button
            // broadcasts for this screen open the BLE scan list.
            int commvent = intent.getStringExtra("broadcastEvent").compareTo("fg_home");
            if(commvent==0){
                mListener.onFragmentInteraction("act_ble_scan_list");
            }

        }
    };
    ServiceConnection btServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            SysLog.d("bind bt service");
            // The cast assumes the binder comes from BTService2, which the intent in onStart
            // names.
            BTService2.BTServiceBinder2 binder = (BTService2.BTServiceBinder2) service;
            mbtService = binder.getService();
            // Each connection creates a new Handler and schedules the first polling pass one
            // second later.
            handlerBatt = new Handler();
            handlerBatt.postDelayed(runBatt, 1000);
        }

        // Disconnection leaves mbtService and the polling in place; polling stops only in onStop.
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Runs two independent switches, Bluetooth and then Wi-Fi, and reposts itself at the end, so
     * it repeats every battUpdateInterval until onStop removes it.
     */
    Runnable runBatt = new Runnable() {
        @Override
        public void run() {
            int btState = mListener.onBTState();
            SysLog.d("!!! runBatt !!! ["+btState+"]");

            switch (btState){
                case TURN_OFF:
                    iv_battery.setImageBitmap(Sysutils.LoadBitmap(getContext(),R.mipmap.battery_0));
                    tv_batt_percentage.setText("0%");
                    break;
                case TURN_ON:
                    iv_battery.setImageBitmap(Sysutils.LoadBitmap(getContext(),R.mipmap.battery_0));
                    tv_batt_percentage.setText("0%");
                    break;
                case CONNECTED:
                    // The icon does not change here; battUIUpdate redraws it only when
                    // broadcastReceiverBTUpdate gets the battery event.
                    mbtService.updateBatt();
                    break;
            }

            int wifiState = mListener.onWiFiState();
            switch (wifiState){
                case TURN_OFF:
                    // Resetting to zero also clears isPieChartDraw, so the next CONNECTED pass
                    // requests SD info again.
                    pieChartUpdate(0,0,0);
                    tv_connect.setVisibility(View.VISIBLE);
                    tv_connection_device.setVisibility(View.GONE);
                    iv_video_stream.setImageBitmap(Sysutils.LoadBitmap(getContext(),R.mipmap.video_streaming_disable));
                    break;
                case TURN_ON:
                    pieChartUpdate(0,0,0);
                    tv_connect.setVisibility(View.VISIBLE);
                    tv_connection_device.setVisibility(View.GONE);
                    iv_video_stream.setImageBitmap(Sysutils.LoadBitmap(getContext(),R.mipmap.video_streaming_disable));
                    break;
                case CONNECTED:
                    tv_connection_device.setVisibility(View.VISIBLE);
                    WifiManager wifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(getContext().WIFI_SERVICE);
                    // Same quote stripping as in onStart, for example "\"Cam\"" becomes Cam.
                    tv_connection_device.setText(wifiManager.getConnectionInfo().getSSID().substring(1,wifiManager.getConnectionInfo().getSSID().length()-1));
                    iv_video_stream.setImageBitmap(Sysutils.LoadBitmap(getContext(),R.mipmap.video_streaming));
                    // Re-requests SD info on each pass until a valid reply draws the chart; after
                    // that the polling stops asking.
                    if(isPieChartDraw==false)
                        mListener.onServerComm("?custom=1&cmd=6003", null);
                    break;
            }
            handlerBatt.postDelayed(runBatt, battUpdateInterval);
        }
    };
    /**
     * Reads the level from the bound service, writes it as text such as "50 %", then picks one of
     * six icons by comparing the mapped value with descending thresholds.
     */
    private void battUIUpdate(){
        int batt=mbtService.getBatt();
        tv_batt_percentage.setText(String.format("%d %%", batt));

        // map the battery percentage onto the ADC scale used for the icon levels
        int adc=712 + 188*batt/100;
        Log.d("battUIUpdate","ADC [" + adc + "]");
        if(adc>=845)
            iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_5));
        else if(adc>=819)
            iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_4));
        else if(adc>=757)
            iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_3));
        else if(adc>=739)
            iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_2));
        else if(adc>=725)
            iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_1));
        else
            iv_battery.setImageBitmap(Sysutils.LoadBitmap(this.getContext(),R.mipmap.battery_0));


    }
    /**
     * Builds the dialog text from the Wi-Fi state and shows it with a settings button and an OK
     * button.
     */
    private void showWiFiDialog(int dlgStatus){
        final Context context= this.getContext();
        String message="";

        // getContext is null once the fragment is detached, and then no dialog is shown.
        if(context !=null) {
            switch (dlgStatus){
                case TURN_OFF:
                    message=this.getResources().getString(R.string.dialog_wifi_content);
                    break;
                case TURN_ON:
                    message=this.getResources().getString(R.string.dialog_wifi_content_connect_device);
                    break;
                // CONNECTED and unknown values return here, so no dialog is built.
                default:
                    return;
            }

            DialogControl.wirelessShow(
                    context,
                    message,
                    this.getResources().getString(R.string.dialog_wifi_btn_setting),btnWiFiSettingListener,
                    this.getResources().getString(R.string.dialog_wifi_btn_ok), btnWiFiOkListener);
        }


    }
    private View.OnClickListener btnWiFiSettingListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogControl.wirelessDismiss();
            // The dialog is dismissed before the system Wi-Fi settings screen opens.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    };
    private View.OnClickListener btnWiFiOkListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogControl.wirelessDismiss();
        }
    };
    /**
     * A total of 0 means there is no data: labels go grey, size texts go empty and isPieChartDraw
     * is cleared; otherwise each size is formatted by Sysutils.unitsConverter(value, 2) and the
     * normal colours are used.
     */
    private void pieChartUpdate(int total,int use,int remain){
        String strTotal="";
        String strUsed="";
        String strFree="";
        int colorTitle=0;
        int colorUsed=0;
        int colorFree=0;

        // Only total decides between the two cases; use and remain are passed on to the chart
        // either way.
        if(total==0){ //no SD card data
            colorTitle= getResources().getColor(R.color.fontGray);
            colorUsed= getResources().getColor(R.color.pieDisable);
            colorFree= getResources().getColor(R.color.pieDisable);
            isPieChartDraw=false;

        }else{
            strTotal=Sysutils.unitsConverter(total,2);
            strUsed=Sysutils.unitsConverter(use,2);
            strFree=Sysutils.unitsConverter(remain,2);
            colorTitle= getResources().getColor(R.color.fontBlack);
            colorUsed= getResources().getColor(R.color.pieUsed);
            colorFree= getResources().getColor(R.color.pieFree);
            isPieChartDraw=true;
        }
        tv_sdcard_title.setTextColor(colorTitle);
        tv_sdcard_total.setTextColor(colorTitle);
        tv_sdcard_size.setTextColor(colorTitle);
        tv_sdcard_size.setText(strTotal);


        tv_used.setTextColor(colorTitle);
        tv_used_size.setTextColor(colorTitle);
        tv_used_size.setText(strUsed);

        tv_free.setTextColor(colorTitle);
        tv_free_size.setTextColor(colorTitle);
        tv_free_size.setText(strFree);

        iv_used.setBackgroundColor(colorUsed);
        iv_free.setBackgroundColor(colorFree);

        // Arguments go in the order total, remain, use, which differs from this method's own
        // parameter order.
        pcv_sdcard_info2.setData(total,remain,use);
    }
}
