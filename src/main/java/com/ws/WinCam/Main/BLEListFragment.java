/*
 * Shows Bluetooth LE devices found by a scan in a bound BTService2, with a panel for the saved
 * paired device, and lets the user connect to a device, forget it, or change a GPS logger setting.
 * onResume binds the service and registers two receivers: "broadcastBTScan" delivers scan results
 * and "broadcastBT" delivers connection events. onServiceConnected fills the list from
 * GATT-connected devices and starts a scan; tapping a row broadcasts a connect request, and the
 * BLE_CONNECT_CHANGE reply either marks the panel connected and stops scanning, or clears it and
 * scans again. Two Handler-driven runnables animate the scanning and connecting labels once a
 * second, and each handler being non-null marks its animation as running. onPause undoes the
 * binding and registrations and cancels both animations.
 */
package com.ws.WinCam.Main;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.R;
import com.ws.WinCam.utils.BLEListAdapter;
import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.BTUtils;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.DialogControl;
import com.ws.WinCam.utils.RecyclerViewTouch;
import com.ws.WinCam.utils.SysDataManager;
import com.ws.WinCam.utils.Sysutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the adapter's callback interface; the adapter is built with this fragment in
 * onViewCreated, and row taps arrive in the onClick(pos, name, mac, rssi) override near the end.
 */
public class BLEListFragment extends Fragment implements BLEListAdapter.onBLEAdapter{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    private String tag = "BLEListFragment";
    private BLEListAdapter bleListAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private RecyclerViewTouch recyclerViewTouch;
    /**
     * Set true when btScan starts a scan and false when it stops one; onPause uses it to stop a
     * scan this fragment started when no device is saved.
     */
    private boolean btManualScan = false; //手動掃描
    private RelativeLayout rl_scan;
    private TextView tv_scan;
    private TextView tv_scanning;
    /**
     * Non-null only while the scan-label animation is scheduled; scanningUI checks it so a second
     * start does not post the runnable twice.
     */
    private Handler hScanning = null;
    private TextView tv_connect_status;
    private TextView tv_connecting;
    /**
     * Created by setConnectionStatus(STATUS_CONNECTING) and cleared by the connect-change receiver
     * or onPause; a null value means no connecting animation is running.
     */
    private Handler hConnecting = null;

    private RelativeLayout rl_ble_device;
    private TextView tv_paired_name;
    private TextView tv_paired_mac;
    private SysDataManager sysDataManager;

    /**
     * Codes passed to setConnectionStatus; STATUS_NULL and STATUS_SCANNING both hide the status
     * and animation texts.
     */
    private static final int STATUS_NULL = 0;
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;
    private static final int STATUS_SCANNING = 3;

    /**
     * Device last shown in the paired panel, set by setPairedDevice; used to refill the panel when
     * a connect reply arrives while it is hidden, and cleared when the device is forgotten.
     */
    private String connectName;
    private String connectMac;

    private ImageView iv_setting;

    private void LOGD(String s){
        Log.d(tag, s);
    }
    /**
     * Replaced with string-array resources in onViewCreated; the animation code reads entry 0 and
     * wraps by size, so each array needs at least one entry.
     */
    private List<String> connectingAnimList = new ArrayList<>();
    private List<String> scanningAnimList = new ArrayList<>();
    /**
     * Current frame indexes into the two lists above; each resets to 0 when its animation starts.
     */
    private int animSeq = 0;
    private int animSeqScan = 0;

    /**
     * Puts both parameters in the arguments bundle so they survive re-creation of the fragment;
     * onCreate reads them back.
     */
    public static BLEListFragment newInstance(String param1, String param2) {
        BLEListFragment fragment = new BLEListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blelist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        // Arrays.asList returns a fixed-size list backed by the resource array; the code only
        // reads from it.
        connectingAnimList = Arrays.asList(getResources().getStringArray(R.array.ble_list_connecting_anim));
        scanningAnimList = Arrays.asList(getResources().getStringArray(R.array.ble_list_scanning_anim));

        // Loads the saved paired device name and MAC and the settings used below.
        sysDataManager = new SysDataManager();
        sysDataManager.load(getContext());

        bleListAdapter = new BLEListAdapter(getContext(), this);

        recyclerView = (RecyclerView) view.findViewById(R.id.ble_scan_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setAdapter( bleListAdapter );

        rl_scan = (RelativeLayout) view.findViewById(R.id.rl_scan_bar);
        rl_scan.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // isScan() returning 0 means idle, so a click toggles between starting and
                // stopping the scan; before the service is bound, binding starts the scan itself.
                if (mbtService != null)
                    btScan(mbtService.isScan() == 0);
                LOGD("rl_scan");
            }
        });
        // Only recolours the labels, red while pressed and grey on release; returning false leaves
        // the event unconsumed so the click listener above still fires. tv_scan and tv_scanning
        // are looked up below, but the listener only runs after this method returns.
        rl_scan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        tv_scan.setTextColor(Color.parseColor("#FF0000"));
                        tv_scanning.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case MotionEvent.ACTION_BUTTON_PRESS:
                        break;
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_scan.setTextColor(Color.parseColor("#808080"));
                        tv_scanning.setTextColor(Color.parseColor("#808080"));
                        break;
                }
                return false;
            }
        });
        tv_scan = (TextView)view.findViewById(R.id.tv_scan);
        tv_scanning = (TextView)view.findViewById(R.id.tv_scanning);
        tv_connect_status = (TextView)view.findViewById(R.id.tv_connect_status);
        tv_connecting = (TextView)view.findViewById(R.id.tv_connecting);
        rl_ble_device = (RelativeLayout)view.findViewById(R.id.rl_ble_device);
        // A long press vibrates for 100 ms and asks whether to forget the device; the yes button
        // runs deleteDeviceBtnYes.
        rl_ble_device.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);

                DialogControl.wirelessShow(getContext(), getString(R.string.dialog_delete_device_content),
                        getString(R.string.dialog_delete_device_btn_no), deleteDeviceBtnNo,
                        getString(R.string.dialog_delete_device_btn_yes), deleteDeviceBtnYes);

                return false;
            }
        });
        tv_paired_name = (TextView) view.findViewById(R.id.tv_paired_name);
        tv_paired_mac = (TextView)view.findViewById(R.id.tv_paired_mac);

        iv_setting = (ImageView)view.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                LOGD("iv_setting");

                // Reloads saved settings so the dialog's toggle starts from the stored GPS logger
                // value; gpsLoggerEn then holds the user's unsaved choice until gpsLoggerBtn
                // writes it.
                if(sysDataManager == null)
                    sysDataManager = new SysDataManager();
                sysDataManager.load(getContext());

                gpsLoggerEn = sysDataManager.getSettingGpsLogger();
                    DialogControl.style2Show(getContext(), getString(R.string.dialog_gps_logger_content),
                            getString(R.string.dialog_gps_logger_btn), gpsLoggerBtn,
                            gpsLoggerEn, gpsLoggerToggleBtn);
            }
        });
        iv_setting.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        iv_setting.setImageTintList(ColorStateList.valueOf(Color.parseColor("#FF0000")));
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_setting.setImageTintList(null);
                        break;
                }
                return false;
            }
        });
        // The panel appears only when both name and MAC are saved. The status starts as SCANNING,
        // which hides the status texts until a scan result or connection reply updates them.
        if(sysDataManager.getBLEName() != null && sysDataManager.getBLEMacAddress() != null) {
            tv_paired_name.setText(sysDataManager.getBLEName());
            tv_paired_mac.setText(sysDataManager.getBLEMacAddress());
            rl_ble_device.setVisibility(View.VISIBLE);
            setConnectionStatus(STATUS_SCANNING);
        }else{
            rl_ble_device.setVisibility(View.INVISIBLE);
            tv_connect_status.setVisibility(View.INVISIBLE);
            tv_connecting.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LOGD("onAttach");
        // The host activity must implement the listener; otherwise attaching throws, because the
        // dialog buttons call mListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Binds and registers on every resume, as onPause unbinds and unregisters.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent btServiceIntent = new Intent(getActivity(), BTService2.class);
        getActivity().bindService(btServiceIntent, btServiceConnection, Context.BIND_AUTO_CREATE);

        // Both receivers are registered as not exported, so broadcasts from other apps are not
        // delivered to them.
        IntentFilter intentFilter = new IntentFilter("broadcastBTScan");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilterBT = new IntentFilter("broadcastBT");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverBT, intentFilterBT, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOGD("onPause");
        try {
            // The scan is stopped only if this fragment started it and no device is saved; with a
            // saved device the scan keeps running after pause. Any exception here is logged, and
            // unbinding is then skipped.
            if (btManualScan && (sysDataManager.getBLEName() == null || sysDataManager.getBLEMacAddress() == null))
                btScan(false);

            getActivity().unbindService(btServiceConnection);
        }catch(Exception e){
            LOGD("BLEListFragment onStop btServiceConnection [" + e.toString() + "]");
        }

        // Each unregister has its own try, so a failure on one receiver does not skip the other.
        try{
            getActivity().unregisterReceiver(broadcastReceiverBT);
        }catch(Exception e){
            LOGD("BLEListFragment onStop broadcastReceiverBT [" + e.toString() + "]");
        }
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch(Exception e){
            LOGD("BLEListFragment onStop broadcastReceiver [" + e.toString() + "]");
        }

        // Removing the callbacks and nulling both handlers lets the next resume restart the
        // animations from frame 0, since btScan(true) after rebinding calls scanningUI, which only
        // starts when hScanning is null.
        DialogControl.loadingDismiss();
        if(hScanning != null){
            hScanning.removeCallbacks(runnableScanAnim);
            hScanning = null;
        }

        if(hConnecting != null){
            hConnecting.removeCallbacks(runnableConnectingAnim);
            hConnecting = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LOGD("onDetach");
        mListener = null;
    }

    /**
     * Set in onServiceConnected; the dialog buttons check it for null, while btScan uses it
     * directly.
     */
    private BTService2 mbtService = null;
    /**
     * Working copy of the GPS logger choice, changed by the dialog toggle and saved by
     * gpsLoggerBtn.
     */
    private boolean gpsLoggerEn = false;
    /**
     * Binding starts an initial scan only after the service arrives, because btScan dereferences
     * mbtService; a scan click before this point does nothing.
     */
    ServiceConnection btServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGD("bind bt service");
            BTService2.BTServiceBinder2 binder = (BTService2.BTServiceBinder2)service;
            mbtService = binder.getService();
            BTUtils btUtils = new BTUtils();
            // Of the GATT-connected devices whose name passes isBTNameBVR, the one with the saved
            // MAC goes to the paired panel as connected, and the rest are added to the list with
            // the flag true.
            List<BluetoothDevice> bluetoothDevices = btUtils.getGattConnDevice();

            if(bluetoothDevices != null) {
                for(int i=0; i<bluetoothDevices.size(); i++){
                    if(Sysutils.isBTNameBVR(bluetoothDevices.get(i).getName())){
                        if(bluetoothDevices.get(i).getAddress().equals(sysDataManager.getBLEMacAddress())){
                            setPairedDevice(bluetoothDevices.get(i).getName(), bluetoothDevices.get(i).getAddress());
                            setConnectionStatus(STATUS_CONNECTED);
                        }else{
                            bleListAdapter.add(bluetoothDevices.get(i).getName(), bluetoothDevices.get(i).getAddress(), true);
                        }
                    }
                }
            }
            bleListAdapter.notifyDataSetChanged();
            btScan(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("broadcastBTName");
            String mac = intent.getStringExtra("broadcastBTMac");
            String rssi = intent.getStringExtra("broadcastBTRSSI");
            // Results with a null name are ignored. A result whose MAC matches the saved one is
            // not listed; instead it shows the paired panel as connecting, and repeated hits only
            // reset the animation frame.
            if(name != null){
                if(mac.equals(sysDataManager.getBLEMacAddress())){
                    setPairedDevice(name, mac);
                    setConnectionStatus(STATUS_CONNECTING);
                }else {
                    // The list is redrawn only when add reports true.
                    if (bleListAdapter.add(name, mac, rssi)) {
                        bleListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiverBT = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing event extra reads as 0 and a missing change flag reads as false.
            int broadcastEvent = intent.getIntExtra("broadcastBTEvent", 0);
            boolean broadcastConnectChange;

            broadcastConnectChange = intent.getBooleanExtra("broadcastConnectChange", false);
            // Only event BLE_CONNECT_CHANGE is acted on; any other value, including the default 0 when
            // the extra is missing, is ignored.
            if(broadcastEvent == Consts.BLE_CONNECT_CHANGE){
                // true means connected: the connecting animation stops, the panel is refilled from
                // connectName/connectMac if it was hidden, the settings icon appears and scanning
                // stops.
                if(broadcastConnectChange){
                    if(hConnecting != null) {
                        hConnecting.removeCallbacks(runnableConnectingAnim);
                        hConnecting = null;
                    }
                    if(rl_ble_device.getVisibility() == View.INVISIBLE) {
                        setPairedDevice(connectName, connectMac);
                    }
                    setConnectionStatus(STATUS_CONNECTED);
                    iv_setting.setVisibility(View.VISIBLE);

                    btScan(false);
                }else{
                    // On disconnect the saved data is reread, because deleteDeviceBtnYes may have
                    // cleared it; then the panel is hidden if no device is saved any more, the
                    // settings icon is hidden, and scanning restarts.
                    reloadDatabase();
                    if(sysDataManager.getBLEName() == null || sysDataManager.getBLEMacAddress() == null) {
                        setPairedDevice(null, null);
                    }
                    setConnectionStatus(STATUS_NULL);
                    iv_setting.setVisibility(View.INVISIBLE);
                    btScan(true);
                }
            }

        }
    };

    private Runnable runnableConnectingAnim = new Runnable() {
        @Override
        public void run() {
            // Cycles animSeq through 0..size-1 and wraps, e.g. with 4 frames: 0,1,2,3,0. It
            // reposts itself every 1000 ms until its handler's callbacks are removed.
            if(animSeq < connectingAnimList.size()-1)
                animSeq++;
            else if(animSeq >= connectingAnimList.size()-1)
                animSeq = 0;

            tv_connecting.setText(connectingAnimList.get(animSeq));
            hConnecting.postDelayed(runnableConnectingAnim, 1000);
        }
    };

    /**
     * Uses the same wrap-around as runnableConnectingAnim over scanningAnimList, driven by
     * hScanning.
     */
    private Runnable runnableScanAnim = new Runnable() {
        @Override
        public void run() {
            // With 3 frames: 0 becomes 1, 1 becomes 2, and 2 wraps to 0.
            if(animSeqScan < scanningAnimList.size()-1)
                animSeqScan++;
            else if(animSeqScan >= scanningAnimList.size()-1)
                animSeqScan = 0;

            tv_scanning.setText(scanningAnimList.get(animSeqScan));
            hScanning.postDelayed(runnableScanAnim, 1000);
        }
    };

    /**
     * Reloads before saving so that only the GPS flag changes and the stored auto-calibration
     * value is written back unchanged. It then replaces the settings dialog with a Wi-Fi prompt
     * that has the saved device name formatted in.
     */
    View.OnClickListener gpsLoggerBtn = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(sysDataManager == null)
                sysDataManager = new SysDataManager();
            sysDataManager.load(getContext());

            sysDataManager.setSettingInfo(gpsLoggerEn, sysDataManager.getSettingAutoCali());
            sysDataManager.save(getContext());

            DialogControl.style2Dismiss();
            DialogControl.wirelessShow(getContext(), String.format(getString(R.string.dialog_bvr_wifi_en_content), sysDataManager.getBLEName()),
                    getString(R.string.dialog_bvr_wifi_en_btn_ok), bvrWifiEnBtnOk,
                    getString(R.string.dialog_bvr_wifi_en_btn_setting), bvrWifiEnBtnSetting);
        }
    };

    /**
     * Keeps the toggle state in memory only; nothing is saved until the dialog's button is
     * pressed.
     */
    CompoundButton.OnCheckedChangeListener gpsLoggerToggleBtn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            gpsLoggerEn = b;
            LOGD("gpsLoggerToggleBtn [" + gpsLoggerEn + "] [" + b +"]");
        }
    };

    /**
     * Closes the prompt and asks the host activity to handle "act_home".
     */
    View.OnClickListener bvrWifiEnBtnOk = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            mListener.onFragmentInteraction("act_home");
        }
    };

    /**
     * Sends setWiFi(1) to the service if it is bound, then asks the host for "act_home_setting".
     */
    View.OnClickListener bvrWifiEnBtnSetting = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            if(mbtService != null)
                mbtService.setWiFi(1);
            mListener.onFragmentInteraction("act_home_setting");
        }
    };

    /**
     * Clears the remembered device in memory and in saved settings, then disconnects if a link is
     * up. When broadcastReceiverBT later gets a disconnect change, reloadDatabase finds no saved
     * device and hides the panel.
     */
    View.OnClickListener deleteDeviceBtnYes = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();

            if(sysDataManager == null)
                sysDataManager = new SysDataManager();
            sysDataManager.load(getContext());

            connectName = null;
            connectMac = null;

            sysDataManager.setBLEInfo(null, null);
            sysDataManager.save(getContext());

            if(mbtService != null && mbtService.isBTConnected())
                mbtService.disconnect();
        }
    };

    View.OnClickListener deleteDeviceBtnNo = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * This fragment sends the commands "act_home" and "act_home_setting".
         */
        void onFragmentInteraction(String cmd);
        int onBTisScan();
        void onBTScan(int scanState);
    }

    @Override
    public void onClick(int pos, String name, String mac, String rssi) {
        LOGD("onClick [" + pos + "] [" + name + "] [" + mac +"] ["  + rssi +"]");
        // The connect request goes out as a broadcast on the same action this fragment listens on;
        // event BLE_CONNECT_DEVICE is not acted on by broadcastReceiverBT, so only the
        // BLE_CONNECT_CHANGE reply changes the UI.
        Intent intent = new Intent("broadcastBT");
        intent.putExtra("broadcastBTEvent", Consts.BLE_CONNECT_DEVICE);
        intent.putExtra("broadcastBTName", name);
        intent.putExtra("broadcastBTMac", mac);
        getContext().sendBroadcast(intent);

        // The chosen device moves from the list to the paired panel as connecting at once, before
        // any reply arrives.
        setPairedDevice(name, mac);
        setConnectionStatus(STATUS_CONNECTING);
        bleListAdapter.remove(pos);
        bleListAdapter.notifyDataSetChanged();
    }

    /**
     * Both values non-null: remembers the device and shows the panel. Otherwise: hides the panel,
     * blanks the MAC and resets the status. sysDataManager is not written here.
     */
    private void setPairedDevice(String name, String mac){
        if(name != null && mac != null) {
            connectName = name;
            connectMac = mac;
            rl_ble_device.setVisibility(View.VISIBLE);
            tv_paired_name.setVisibility(View.VISIBLE);
            tv_paired_name.setText(name);

            tv_paired_mac.setText(mac);
        }else{
            rl_ble_device.setVisibility(View.INVISIBLE);
            tv_paired_name.setVisibility(View.INVISIBLE);
            tv_paired_mac.setText("");

            setConnectionStatus(STATUS_NULL);
        }
    }

    /**
     * CONNECTING resets the animation to frame 0 and schedules the first advance after 1000 ms,
     * but only when no connecting handler exists. CONNECTED only hides the animated text and does
     * not cancel hConnecting. Unknown codes change nothing.
     */
    private void setConnectionStatus(int iStatus){
        switch (iStatus){
            case STATUS_NULL:
                tv_connect_status.setVisibility(View.INVISIBLE);
                tv_connecting.setVisibility(View.INVISIBLE);
                break;
            case STATUS_CONNECTING:
                tv_connect_status.setVisibility(View.VISIBLE);
                tv_connect_status.setText(R.string.ble_list_connecting);
                animSeq = 0;
                tv_connecting.setVisibility(View.VISIBLE);
                tv_connecting.setText(connectingAnimList.get(0));
                if(hConnecting == null) {
                    hConnecting = new Handler();
                    hConnecting.postDelayed(runnableConnectingAnim, 1000);
                }
                break;
            case STATUS_CONNECTED:
                tv_connect_status.setVisibility(View.VISIBLE);
                tv_connect_status.setText(R.string.ble_list_connected);
                tv_connecting.setVisibility(View.INVISIBLE);

                break;
            case STATUS_SCANNING:
                tv_connect_status.setVisibility(View.INVISIBLE);
                tv_connecting.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * isScan() of 0 means idle. Starting clears any old entries so the list holds only fresh
     * results, then calls Scan(1). Stopping calls Scan(0) only when a scan runs. In both cases the
     * label animation follows the request even if the scan state was already right. mbtService
     * must be bound before this is called.
     */
    private void btScan(boolean enable) {
        if(enable) {
            if (mbtService.isScan() == 0) {
                if(bleListAdapter.size() > 0) {
                    bleListAdapter.removeAll();
                    bleListAdapter.notifyDataSetChanged();
                }
                mbtService.Scan(1);
                btManualScan = true;
            }
            scanningUI(true);
        }else{
            if(mbtService.isScan() != 0){
                mbtService.Scan(0);
                btManualScan = false;
            }
            scanningUI(false);
        }
    }

    /**
     * Idempotent through the hScanning null check: starting shows the scanning label with frame 0
     * and posts the first advance after 1000 ms; stopping cancels it and restores the idle scan
     * label.
     */
    private void scanningUI(boolean enable){
        if(enable){
            if(hScanning == null) {
                hScanning = new Handler();
                hScanning.postDelayed(runnableScanAnim, 1000);
                animSeqScan = 0;
                tv_scan.setText(R.string.ble_list_scanning);
                tv_scanning.setText(scanningAnimList.get(animSeqScan));
            }
        }else{
            if(hScanning != null){
                hScanning.removeCallbacks(runnableScanAnim);
                hScanning = null;
                animSeqScan = 0;
                tv_scan.setText(R.string.ble_list_scan);
                tv_scanning.setText(scanningAnimList.get(animSeqScan));
            }
        }
    }

    /**
     * Creates the manager if needed, rereads the stored settings into it and returns the same
     * instance.
     */
    private SysDataManager reloadDatabase(){
        if(sysDataManager == null)
            sysDataManager = new SysDataManager();
        sysDataManager.load(getContext());

        return sysDataManager;
    }
}
