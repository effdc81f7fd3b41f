/*
 * Shows and edits camera settings, most of them kept on the device through the bound BTService2
 * and two kept only in local storage through SysDataManager. onViewCreated registers the
 * "broadcastBTUpdated" receiver and binds the service; once bound it requests the device settings,
 * retrying every second while the request is refused. The receiver copies the reported values into
 * the int fields and calls uiUpdate to move the controls to match. Those fields are the shared
 * last-known state: each listener acts only when the control differs from its field, so changes
 * made by uiUpdate are not sent back. Each device change sends the whole cached set through
 * setSetting, and onDetach cancels the retry, unbinds and unregisters.
 */
package com.ws.WinCam.Main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ws.WinCam.R;
import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.DialogControl;
import com.ws.WinCam.utils.SpinnerAdapter;
import com.ws.WinCam.utils.SysDataManager;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;

import java.util.Arrays;

public class SettingFragment extends Fragment {
    /**
     * Prefix that LOGD and LOGE add to every log line.
     */
    private String tag = "SettingFragment";

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private ToggleButton btn_wifi;
    private ToggleButton btn_gps;
    private ToggleButton btn_auto;
    private ToggleButton btn_flip;
    private ToggleButton btn_rec_aud;
    private ToggleButton btn_lapse;
    private ToggleButton btn_time_mark;
    private ToggleButton btn_format_sdcard;
    private ToggleButton btn_unpair;

    private TextView tv_system_time;
    private TextView tv_rec_notify;
    private Spinner sp_rec_time;
    private Spinner sp_time_lapse;
    private Spinner sp_usb_mode;
    private TextView tv_ver;

    private SpinnerAdapter spinnerAdapter;

    private boolean devConnect = false;

    /**
     * Null until onServiceConnected runs; device-bound listeners check it and send nothing while
     * it is null.
     */
    private BTService2 mbtService = null;

    /**
     * Created only when the first settingUpdate request is refused, so it stays null when no retry
     * was ever needed.
     */
    private Handler handlerBTRetry = null;
    private int EventEmpty = 0;
    private final int EventSettingUpdate = 1;
    /**
     * Which retry runBTRetry should perform; EventSettingUpdate keeps it retrying, any other value
     * makes it reset to EventEmpty and stop.
     */
    private int BTRetryEvent = EventEmpty;

    /**
     * Last settings reported by the device or chosen here: toggles hold 0 or 1, while recTime,
     * timeLapse and usbMode hold spinner indexes, with recTime 4 standing for loop recording off.
     */
    private int wifiSwitch;
    private int recTime;
    private int loopRecording;
    private int usbMode;
    private int timeMark;
    private int imgFlip;
    private int recAudio;
    private int timeLapse;
    private int timeLapseOn;
    private int autoCali;
    private int gpsLogger;
    private SysDataManager sysDataManager;

    public SettingFragment() {
        // Required empty public constructor
    }

    private ServiceConnection btServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            SysLog.d("bind bt service");
            BTService2.BTServiceBinder2 binder = (BTService2.BTServiceBinder2) iBinder;
            mbtService = binder.getService();
            // settingUpdate returning false means the request was not accepted, so runBTRetry
            // tries again every 1000 ms until it is.
            if (mbtService.settingUpdate() == false) {
                handlerBTRetry = new Handler();
                BTRetryEvent = EventSettingUpdate;
                handlerBTRetry.postDelayed(runBTRetry, 1000);
            }
            // Shown whether or not the first request went out; the settings broadcast receiver
            // dismisses it after filling the controls.
            DialogControl.loadingShow(getContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IntentFilter intentFilter;
        Intent intent;

        // Registered before binding so the reply to the settingUpdate made on connection has a
        // receiver; RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        intentFilter = new IntentFilter("broadcastBTUpdated");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverBTUpdated, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intent = new Intent(getActivity(), BTService2.class);
        getActivity().bindService(intent, btServiceConnection, Context.BIND_AUTO_CREATE);

        // Loaded here because the GPS and auto toggles below take their starting state from the
        // stored values.
        sysDataManager = new SysDataManager();
        sysDataManager.load(getContext());
        SysLog.e("Sam load sysDataManager !!!");

        btn_wifi = (ToggleButton) view.findViewById(R.id.btn_wifi);
        btn_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When uiUpdate sets the button, wifiSwitch already holds the new value, so enable
                // equals isChecked and nothing is sent.
                boolean enable = wifiSwitch > 0;
                // Until the service is bound nothing is sent; the next settings update puts the
                // control back to the device's value.
                if (enable != isChecked && mbtService != null) {
                    wifiSwitch = isChecked ? 1 : 0;
                    mbtService.setWiFi(wifiSwitch);
                    DialogControl.loadingShow(getContext());
                }
            }
        });

        btn_gps = (ToggleButton) view.findViewById(R.id.btn_gps);
        // The field is set from storage and the button is checked before the listener is attached,
        // so this first setChecked saves nothing.
        gpsLogger = sysDataManager.getSettingGpsLogger() ? 1 : 0;
        btn_gps.setChecked(sysDataManager.getSettingGpsLogger());
        btn_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SysLog.d("[" + gpsLogger + "] [" + isChecked + "]");
                boolean enable = gpsLogger > 0;
                if (enable != isChecked) {
                    gpsLogger = isChecked ? 1 : 0;
                    // setSettingInfo takes both stored flags at once, so the current autoCali
                    // value goes with the new GPS value.
                    sysDataManager.setSettingInfo(gpsLogger > 0, autoCali > 0);
                    sysDataManager.save(getContext());
                }
            }
        });

        btn_auto = (ToggleButton) view.findViewById(R.id.btn_auto);
        autoCali = sysDataManager.getSettingAutoCali() ? 1 : 0;
        btn_auto.setChecked(sysDataManager.getSettingAutoCali());
        btn_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SysLog.d("[" + autoCali + "] [" + isChecked + "]");
                boolean enable = autoCali > 0;
                if (enable != isChecked) {
                    autoCali = isChecked ? 1 : 0;
                    // Saved locally; only switching it on also reaches the device, by sending the
                    // date and time when the service is bound.
                    sysDataManager.setSettingInfo(gpsLogger > 0, autoCali > 0);
                    sysDataManager.save(getContext());
                    if (isChecked && mbtService != null) {
                        mbtService.setDateTime();
                    }
                }
            }
        });

        tv_system_time = (TextView) view.findViewById(R.id.tv_system_time);
        // Set once when the view is created and not refreshed afterwards.
        tv_system_time.setText(Sysutils.getCurDateTime());

        sp_rec_time = (Spinner) view.findViewById(R.id.sp_rec);
        // This spinnerAdapter field is later replaced by the time-lapse adapter and again in
        // uiUpdate, so it only keeps the most recent adapter.
        spinnerAdapter = new SpinnerAdapter(getContext(), Arrays.asList(getResources().getStringArray(R.array.select_recording_time)));
        sp_rec_time.setAdapter(spinnerAdapter);
        sp_rec_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SysLog.d("record time [" + i + "] [" + recTime + "] ["+(mbtService != null ? mbtService.getBTVer() : 0)+"]");
                // Besides taps, this also runs after uiUpdate calls setSelection; recTime already
                // equals i then, so nothing is sent.
                if (recTime != i && mbtService != null) {
                    recTime = i;
                    LOGD("recTime [" + i + "]");
                        // Index 4 or above is sent as a first argument of 0 with a time of 0, for
                        // example index 4 gives (0, timeMark, 0, ...), while index 2 gives (1,
                        // timeMark, 2, ...); every other cached setting goes along unchanged.
                        mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);

                        DialogControl.loadingShow(getContext());
                }

                // Runs on every selection, including ones made by uiUpdate, so the notice always
                // matches the shown recording time.
                if (recTime >= 4) {
                    tv_rec_notify.setVisibility(TextView.VISIBLE);
                } else {
                    tv_rec_notify.setVisibility(TextView.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tv_rec_notify = (TextView) view.findViewById(R.id.tv_rec_notify);

        btn_flip = (ToggleButton) view.findViewById(R.id.btn_flip);
        btn_flip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                boolean enable = imgFlip > 0;
                if (enable != isChecked && mbtService != null) {
                    imgFlip = isChecked ? 1 : 0;
                    // The whole cached set is sent with only imgFlip changed, since setSetting
                    // takes every value at once.
                    mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);
                    DialogControl.loadingShow(getContext());
                }
            }
        });

        btn_lapse = (ToggleButton) view.findViewById(R.id.btn_lapse);
        btn_lapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                boolean enable = timeLapseOn > 0;
                if (enable != isChecked && mbtService != null) {
                    timeLapseOn = isChecked ? 1 : 0;
                    mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);
                    DialogControl.loadingShow(getContext());
                }
            }
        });
        sp_time_lapse = (Spinner) view.findViewById(R.id.sp_lapse);
        spinnerAdapter = new SpinnerAdapter(getContext(), Arrays.asList(getResources().getStringArray(R.array.select_time_lapse)));
        sp_time_lapse.setAdapter(spinnerAdapter);
        sp_time_lapse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The new interval is always cached but sent only while time lapse is on;
                // otherwise it goes out with the next setSetting call, such as turning time lapse
                // on.
                if (timeLapse != i && mbtService != null) {
                    timeLapse = i;
                    if (timeLapseOn > 0) {
                        mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);
                        DialogControl.loadingShow(getContext());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_rec_aud = (ToggleButton) view.findViewById(R.id.btn_rec_aud);
        btn_rec_aud.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                boolean enable = recAudio > 0;
                if (enable != isChecked && mbtService != null) {
                    recAudio = isChecked ? 1 : 0;
                    mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);
                    DialogControl.loadingShow(getContext());
                }
            }
        });

        sp_usb_mode = (Spinner) view.findViewById(R.id.sp_usb);
        // A local adapter, so the spinnerAdapter field still refers to the time-lapse adapter.
        SpinnerAdapter usbAdapter = new SpinnerAdapter(getContext(), Arrays.asList(getResources().getStringArray(R.array.select_usb_mode)));
        sp_usb_mode.setAdapter(usbAdapter);
        sp_usb_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (usbMode != i && mbtService != null) {
                    usbMode = i;
                    mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);
                    DialogControl.loadingShow(getContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Filled in by uiUpdate from the versions the service reports.
        tv_ver = (TextView) view.findViewById(R.id.tv_ver);

        btn_time_mark = (ToggleButton) view.findViewById(R.id.btn_time_mark);
        btn_time_mark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                boolean enable = timeMark > 0;
                if (enable != isChecked && mbtService != null) {
                    timeMark = isChecked ? 1 : 0;
                    mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 0, recAudio, imgFlip, timeLapseOn, timeLapse);
                    DialogControl.loadingShow(getContext());
                }
            }
        });

        btn_format_sdcard = (ToggleButton) view.findViewById(R.id.btn_format);
        btn_format_sdcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The toggle acts as a button: checking it opens the confirmation, and both dialog
                // answers uncheck it again, which re-enters here with the button unchecked and
                // opens nothing.
                if (btn_format_sdcard.isChecked()) {
                    DialogControl.wirelessShow(getContext(), getString(R.string.dialog_format_sdcard_content), getString(R.string.dialog_format_sdcard_btn_no), btnNoListener, getString(R.string.dialog_format_sdcard_btn_yes), btnYesListener);
                }
            }
        });

        btn_unpair = (ToggleButton) view.findViewById(R.id.btn_unpair);
        btn_unpair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Same pattern as the format toggle: checking opens the unpair confirmation and
                // both answers uncheck it.
                if (btn_unpair.isChecked()) {
                    DialogControl.wirelessShow(getContext(), getString(R.string.dialog_unpair_content), getString(R.string.dialog_unpair_btn_no), btnUnpairNoListener, getString(R.string.dialog_unpair_btn_yes), btnUnpairYesListener);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host throws
        // here when the fragment attaches.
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
        mListener = null;
        // Removes a pending retry so runBTRetry cannot run after the fragment has left its
        // activity.
        if (handlerBTRetry != null) {
            handlerBTRetry.removeCallbacks(runBTRetry);
        }

        // Unbinds only when a connection was delivered; any exception from unbinding or
        // unregistering is logged, not thrown.
        if (mbtService != null) {
            try {
                getActivity().unbindService(btServiceConnection);
            } catch (Exception e) {
                LOGE(e.toString());
            }
        }

        try {
            getActivity().unregisterReceiver(broadcastReceiverBTUpdated);
        } catch (Exception e) {
            LOGE(e.toString());
        }
    }

    /**
     * For a recording-status event, a nonzero broadcastValue sends the cmd=2001 command through
     * the host and zero sends cmd=6001; a stop-recording event always sends cmd=6001.
     */
    BroadcastReceiver broadcastReceiverNT = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int b_event;

            b_event = intent.getIntExtra("broadcastEvent", 0);
            if (b_event == Consts.WIFI_CMD_ID_GET_RECORDING) {
                int status = intent.getIntExtra("broadcastValue", 0);
                if (status != 0) {
                    //Start
                    SysLog.d("System recording");
                    mListener.onServerComm("?custom=1&cmd=2001&par=0", " ");
                } else {
                    //Stop
                    SysLog.d("System stop record");
                    mListener.onServerComm("?custom=1&cmd=6001", " ");
                }
            } else if (b_event == Consts.WIFI_CMD_ID_STOP_REC) {
                mListener.onServerComm("?custom=1&cmd=6001", " ");
            }
        }
    };

    BroadcastReceiver broadcastReceiverWS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Handles only the "broadcastBTUpdatedSetting" event, copying every value from the service
     * into the fields before uiUpdate so the listeners see no differences.
     */
    BroadcastReceiver broadcastReceiverBTUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String b_event;

            b_event = intent.getStringExtra("broadcastBTUpdatedEvent");
            if (b_event.equals("broadcastBTUpdatedSetting")) {
                SysLog.d("Setting updated");
                wifiSwitch = mbtService.getWiFi();
                recTime = mbtService.getRecTime();
                imgFlip = mbtService.getFlip();
                timeLapseOn = mbtService.getTimeLapseOn();
                timeLapse = mbtService.getTimeLapse();
                recAudio = mbtService.getRecAudioOn();
                usbMode = mbtService.getUSB();
                timeMark = mbtService.getTimeMark();
                // From BT_LOOP_RECORD_VER on, the device reports loop recording separately; 0
                // there is shown as recording-time index 4, so loop 0 with a reported time of 2
                // ends up as recTime 4.
                if (mbtService.getBTVer() >= Consts.BT_LOOP_RECORD_VER) {
                    loopRecording = mbtService.getLoopRecording();
                    if (loopRecording == 0) {
                        recTime = 4;
                    }
                }
                uiUpdate();
                DialogControl.loadingDismiss();
            }
        }
    };

    /**
     * Callbacks the host activity must supply; onServerComm receives a command string and a
     * parameter string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String str);
        void onServerComm(String cmd, String param);
    }

    /**
     * Moves every control to the cached values; the fields are set first, so the listeners fired
     * by setChecked and setSelection find no difference and send nothing.
     */
    private void uiUpdate() {
        // setChecked is skipped only when both the field and the button are off; in every other
        // case the button is set to the field.
        if (wifiSwitch > 0 || btn_wifi.isChecked()) {
            btn_wifi.setChecked(wifiSwitch > 0);
        }

        if (gpsLogger > 0 || btn_gps.isChecked()) {
            btn_gps.setChecked(gpsLogger > 0);
        }

        if (autoCali > 0 || btn_auto.isChecked()) {
            btn_auto.setChecked(autoCali > 0);
        }

        LOGD("Tmp [" + sp_rec_time.getSelectedItemPosition() + "] ["+sp_rec_time.getSelectedItemPosition() +"]");
        // Rebuilds the recording-time list: firmware at or above BT_LOOP_RECORD_VER gets every
        // entry, older firmware all but the last, so an array of N entries offers N-1 choices
        // there.
        spinnerAdapter = new SpinnerAdapter(getContext(), Arrays.asList(getResources().getStringArray(R.array.select_recording_time)).subList(0, mbtService.getBTVer()>=Consts.BT_LOOP_RECORD_VER?Arrays.asList(getResources().getStringArray(R.array.select_recording_time)).size():Arrays.asList(getResources().getStringArray(R.array.select_recording_time)).size()-1));
        sp_rec_time.setAdapter(spinnerAdapter);

        // A newly set adapter starts at the first entry, so the selection is only moved when
        // recTime is not 0.
        if (recTime != sp_rec_time.getSelectedItemPosition()) {
            LOGD("Set position [" + recTime + "] ["+sp_rec_time.getSelectedItemPosition()+"]");
            sp_rec_time.setSelection(recTime);
        }

        if (imgFlip > 0 || btn_flip.isChecked()) {
            btn_flip.setChecked(imgFlip > 0);
        }

        if (timeLapseOn > 0 || btn_lapse.isChecked()) {
            btn_lapse.setChecked(timeLapseOn > 0);
        }

        // The time-lapse and USB spinners keep their adapters and only move when the cached index
        // differs from the shown one.
        if (timeLapse != sp_time_lapse.getSelectedItemPosition()) {
            sp_time_lapse.setSelection(timeLapse);
        }

        if (recAudio > 0 || btn_rec_aud.isChecked()) {
            btn_rec_aud.setChecked(recAudio > 0);
        }

        if (usbMode != sp_usb_mode.getSelectedItemPosition()) {
            sp_usb_mode.setSelection(usbMode);
        }

        if (timeMark > 0 || btn_time_mark.isChecked()) {
            btn_time_mark.setChecked(timeMark > 0);
        }

        // Each version number is padded to two digits, so versions 3 and 12 give " 03.12" after
        // the label.
        tv_ver.setText(getResources().getString(R.string.setting_version) + String.format(" %02d.%02d", mbtService.getBVRVer(), mbtService.getBTVer()));
    }

    /**
     * Posts itself again after 1000 ms while settingUpdate keeps failing. It stops once a request
     * is accepted, BTRetryEvent is anything other than EventSettingUpdate, or onDetach removes it.
     */
    private Runnable runBTRetry = new Runnable() {
        @Override
        public void run() {
            if (BTRetryEvent == EventSettingUpdate) {
                if (mbtService.settingUpdate() == false) {
                    BTRetryEvent = EventSettingUpdate;
                    handlerBTRetry.postDelayed(runBTRetry, 1000);
                }
            } else {
                BTRetryEvent = EventEmpty;
            }
        }
    };

    private View.OnClickListener btnNoListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Declining only closes the dialog and unchecks the format toggle.
            DialogControl.wirelessDismiss();
            btn_format_sdcard.setChecked(false);
        }
    };

    private View.OnClickListener btnYesListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            if (mbtService != null) {
                // Sends the cached settings with the fifth argument set to 1, the only path that
                // does so; when unbound, nothing is sent and the dialog still closes.
                mbtService.setSetting(recTime >= 4 ? 0 : 1, timeMark, recTime >= 4 ? 0 : recTime, usbMode, 1, recAudio, imgFlip, timeLapseOn, timeLapse);
                DialogControl.loadingShow(getContext());
            }
            // Unchecked in every case so the toggle can be used again.
            btn_format_sdcard.setChecked(false);
        }
    };

    private View.OnClickListener btnUnpairNoListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            btn_unpair.setChecked(false);
        }
    };

    private View.OnClickListener btnUnpairYesListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            // Reloads stored settings if none are held, so saving below does not write a blank
            // SysDataManager over them.
            if (sysDataManager == null) {
                sysDataManager = new SysDataManager();
                sysDataManager.load(getContext());
            }
            // Clears the stored BLE pairing and saves it before disconnecting, so the cleared
            // pairing is stored even when no link is open.
            sysDataManager.setBLEInfo(null, null);
            sysDataManager.save(getContext());
            btn_unpair.setChecked(false);
            // Disconnects only a bound and connected service; otherwise only the stored pairing is
            // cleared.
            if (mbtService != null && mbtService.isBTConnected()) {
                mbtService.disconnect();
            }
            LOGE("Erase BLE Mac address !!!");
        }
    };

    /**
     * Debug log with the tag prefix, for example "SettingFragment:recTime [2]".
     */
    private void LOGD(String str) {
        SysLog.d(tag+":"+str);
    }

    /**
     * Error log with the same tag prefix.
     */
    private void LOGE(String str) {
        SysLog.e(tag+":"+str);
    }
}
