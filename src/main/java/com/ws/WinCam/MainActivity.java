/*
 * Runs the app's main screen. It swaps one of several page fragments into a single container,
 * switching them from the bottom icons, the title button and the fragments' own requests. Pages
 * are described by parallel lists that share one index, the FG_* constants. Requests from
 * fragments become HTTP GET commands or downloads to the device. XML replies are parsed and sent
 * back out as intent broadcasts. onResume binds BTService2, registers two receivers and starts a
 * status loop that redraws the Bluetooth and Wi-Fi icons; onPause undoes each of these, so the two
 * calls must stay paired.
 */
package com.ws.WinCam;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.ws.WinCam.Main.BLEListFragment;
import com.ws.WinCam.Main.HomeFragment;
import com.ws.WinCam.Main.MediaFragment;
import com.ws.WinCam.Main.MemoryCardFragment;
import com.ws.WinCam.Main.PlaybackFragment;
import com.ws.WinCam.Main.SettingFragment;
import com.ws.WinCam.Main.VideoStreamFragment;
import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.DialogControl;
import com.ws.WinCam.utils.FileGPSParserAsync;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;
import com.ws.WinCam.utils.http.HttpClientCmdAsyncTask;
import com.ws.WinCam.utils.http.HttpClientDownloadAsyncTask;
import com.ws.WinCam.utils.xml.CmdInfo;
import com.ws.WinCam.utils.xml.FileInfo;
import com.ws.WinCam.utils.xml.WSInfo;
import com.ws.WinCam.utils.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Each fragment and each async task calls back into this activity through the listener interfaces
 * below. Page changes, network commands and status queries therefore all run here, on the
 * activity's fields.
 */
public class MainActivity extends AppCompatActivity implements                                  HomeFragment.OnFragmentInteractionListener,
                                                                                                MemoryCardFragment.OnFragmentInteractionListener,
                                                                                                MediaFragment.OnFragmentInteractionListener,
                                                                                                SettingFragment.OnFragmentInteractionListener,
                                                                                                PlaybackFragment.OnFragmentInteractionListener,
                                                                                                VideoStreamFragment.OnFragmentInteractionListener,
                                                                                                BLEListFragment.OnFragmentInteractionListener,
                                                                                                HttpClientCmdAsyncTask.OnHttpCmdResult,
                                                                                                HttpClientDownloadAsyncTask.OnHttpDownloadTaskResult,
                                                                                                FileGPSParserAsync.onListener{

    /**
     * Prefix that LOGD and LOGE put in front of every log message from this class.
     */
    private String                      tag = "MainActivity";

    /**
     * Each page fragment is created once in onCreate and reused on every switch. Only
     * playbackFragment is rebuilt later, by chgFGPlayback, when a GPS path is opened.
     */
    private HomeFragment                homeFragment;
    private MemoryCardFragment          memoryCardFragment;
    private MediaFragment               mediaFragment;
    private SettingFragment             settingFragment;
    private PlaybackFragment            playbackFragment;
    private VideoStreamFragment         videoStreamFragment;
    private BLEListFragment             bleListFragment;

    /**
     * These lists are parallel and indexed by the FG_* constants. Index 0 is a placeholder for
     * FG_EMPTY, so fragmentList.get(FG_MEDIA) returns the media fragment and
     * pageTitleList.get(FG_MEDIA) returns its title.
     */
    private List<Fragment>              fragmentList;
    private List<String>                pageTitleList;
    private List<Integer>               btnTitleVisible;
    private List<Bitmap>                btnTitleSrc;
    private List<Integer>               backVisible;
    /**
     * Holds only the placeholder and the four bottom icons, at indexes 0 to 4. rmFG and replaceFG
     * therefore tint icons only for pages up to FG_SETTING.
     */
    private List<ImageView>             ivList;

    /**
     * Page numbers that also serve as positions in every parallel list, so their values must match
     * the order in which onCreate adds entries.
     */
    private final int                   FG_EMPTY        = 0;
    private final int                   FG_HOME         = 1;
    private final int                   FG_MEMORY       = 2;
    private final int                   FG_MEDIA        = 3;
    private final int                   FG_SETTING      = 4;
    private final int                   FG_PLAYBACK     = 5;
    private final int                   FG_VIDEOSTREAM  = 6;
    private final int                   FG_BLELIST      = 7;
    /**
     * Starts at FG_EMPTY, so the first chgFG always sees a change. The rmFG(0) it triggers returns
     * at once because slot 0 holds null.
     */
    private int                         cur_fg          = FG_EMPTY;
    /**
     * Page names. Positions 1 to 4 are compared with the "video_click" extra in onCreate, and the
     * entry at cur_fg is sent with the title-button broadcast.
     */
    private String[]                    FGList          = {"fg_empty","fg_home","fg_memory_card","fg_media","fg_setting","fg_bleflist"};

    private RelativeLayout              rl_top_bar;
    private LinearLayout                ll_bottom_bar;
    private ImageView                   iv_home,iv_memory,iv_media,iv_setting;
    private TextView                    tv_title;
    private ImageView                   iv_title;
    private ImageView                   iv_wifi,iv_bt;
    private ImageView                   iv_back;

    /**
     * Page requested by whoever started this activity. clickNum stays 0 when the request is absent
     * or unknown, and home is then opened.
     */
    private String                      clickEvent      = null;
    private int                         clickNum        = 0;

    /**
     * Non-null only while the download stall monitor is scheduled. downloadMonitorThread uses it
     * to avoid starting a second monitor.
     */
    private Handler                     hDownload       = null;
    /**
     * Last command task started. It is kept so that cancelling the loading dialog can cancel it,
     * and each new command overwrites it.
     */
    private HttpClientCmdAsyncTask      httpClientCmdAsyncTask;
    private CmdInfo                     cmdInfo;
    private FileInfo                    fileInfo;
    private WSInfo                      wsInfo;
    private Intent                      iBroadcast;
    /**
     * Current download task. It is replaced on every retry and cancelled from the download dialog.
     */
    HttpClientDownloadAsyncTask         httpDownload;
    private FileGPSParserAsync          fileGPSParserAsync;

    /**
     * Set by every progress report. runDownload compares timeCnt with the current time and
     * disconnects httpConn when progress has stopped.
     */
    private HttpURLConnection           httpConn        = null;
    private long                        timeCnt;
    /**
     * Set in onServiceConnected and cleared in onPause. Every caller that may run without the
     * service checks it for null first.
     */
    private BTService2                  mBTService      = null;

    /**
     * A new handler is created on every onResume. runLoop reposts itself on it every loopInterval
     * milliseconds.
     */
    private Handler                     handlerLoop     = null;
    private int                         loopInterval    = 5000; //5s

    private int                         btCurState      = 0;
    private int                         wifiCurState    = 0;

    /**
     * Builds the page tables, wires every view to its action, and finally opens either the page
     * requested by the starting intent or home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When the intent has no extras, getExtras() returns null. The exception from the next
        // call is caught here, clickEvent stays null, and home is shown.
        try {
            clickEvent = getIntent().getExtras().getString("video_click");
            if(clickEvent!=null) {
                LOGD("received event from other activity [" + clickEvent + "]");

                // For example, "fg_media" matches FGList[3], so clickNum becomes 3 and chgFG(3)
                // opens media at the end of onCreate. An unmatched string gives 0, and home opens.
                if( clickEvent.equals(FGList[FG_HOME]) )                clickNum = FG_HOME;
                else if( clickEvent.equals(FGList[FG_MEMORY]) )         clickNum = FG_MEMORY;
                else if( clickEvent.equals(FGList[FG_MEDIA]) )          clickNum = FG_MEDIA;
                else if( clickEvent.equals(FGList[FG_SETTING]) )        clickNum = FG_SETTING;
                else                                                    clickNum = FG_EMPTY;
            }
        }catch(Exception e){
            LOGE("["+e.toString()+"]");
        }

        // Each list first gets an entry for FG_EMPTY. The blocks that follow must run in FG order
        // so that entry n belongs to page n.
        fragmentList = new ArrayList<>();
        fragmentList.add(null);
        ivList = new ArrayList<>();
        ivList.add(null);
        pageTitleList = new ArrayList<>();
        pageTitleList.add(null);
        btnTitleVisible = new ArrayList<>();
        btnTitleVisible.add(View.GONE);
        btnTitleSrc = new ArrayList<>();
        btnTitleSrc.add(null);
        backVisible = new ArrayList<>();
        backVisible.add(View.GONE);
        // Home shows the title button with a search icon. Memory card shows it with a refresh
        // icon. Media, settings and the later pages hide it.
        homeFragment = HomeFragment.newInstance("123","321");
        fragmentList.add(homeFragment);
        pageTitleList.add(getResources().getString(R.string.page_title_home));
        btnTitleVisible.add(View.VISIBLE);
        btnTitleSrc.add(Sysutils.LoadBitmap(getApplicationContext(),R.mipmap.search_2));
        backVisible.add(View.GONE);
        memoryCardFragment = MemoryCardFragment.newInstance("123","321");
        fragmentList.add(memoryCardFragment);
        pageTitleList.add(getResources().getString(R.string.page_title_memory_card));
        btnTitleVisible.add(View.VISIBLE);
        btnTitleSrc.add(Sysutils.LoadBitmap(getApplicationContext(),R.mipmap.refresh_3));
        backVisible.add(View.GONE);
        mediaFragment = MediaFragment.newInstance("123","321");
        fragmentList.add(mediaFragment);
        pageTitleList.add(getResources().getString(R.string.page_title_media));
        btnTitleVisible.add(View.GONE);
        btnTitleSrc.add(null);
        backVisible.add(View.GONE);
        settingFragment = SettingFragment.newInstance("123","321");
        fragmentList.add(settingFragment);
        pageTitleList.add(getResources().getString(R.string.page_title_setting));
        btnTitleVisible.add(View.GONE);
        btnTitleSrc.add(null);
        backVisible.add(View.GONE);
        playbackFragment = PlaybackFragment.newInstance("123","321");
        fragmentList.add(playbackFragment);
        pageTitleList.add(getResources().getString(R.string.page_title_gps_logger));
        btnTitleVisible.add(View.GONE);
        btnTitleSrc.add(null);
        // Playback is the only page that shows the back arrow. iv_back's listener then returns to
        // media.
        backVisible.add(View.VISIBLE);

        videoStreamFragment = VideoStreamFragment.newInstance("123","321");
        fragmentList.add(videoStreamFragment);
        // The video stream page gets a blank title. chgFG does not accept it; only
        // chgFGVideoStream opens it, and that method hides both bars.
        pageTitleList.add(" ");
        btnTitleVisible.add(View.GONE);
        btnTitleSrc.add(null);
        backVisible.add(View.GONE);

        bleListFragment = BLEListFragment.newInstance("123","321");
        fragmentList.add(bleListFragment);
        pageTitleList.add(getResources().getString(R.string.page_title_ble_scan_list));
        btnTitleVisible.add(View.GONE);
        btnTitleSrc.add(null);
        backVisible.add(View.GONE);

        // The bottom icons are added to ivList in the order home, memory, media, setting, so
        // ivList.get(FG_x) is the icon of page x.
        iv_home = (ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chgFG(FG_HOME);
            }
        });
        // Returning false leaves the long press unconsumed, so releasing still delivers the normal
        // click and opens home.
        iv_home.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        ivList.add(iv_home);

        iv_memory = (ImageView)findViewById(R.id.iv_memory);
        iv_memory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The memory card page opens only while Wi-Fi is on and isWiFiConnectionBVR
                // reports a connection. In either other case the Wi-Fi dialog is offered instead.
                if(Sysutils.isWiFiEnable(getApplicationContext())){
                    if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))
                        chgFG(FG_MEMORY);
                    else
                        showWiFiDialog();
                }else
                    showWiFiDialog();
            }
        });
        ivList.add(iv_memory);

        iv_media = (ImageView)findViewById(R.id.iv_media);
        iv_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chgFG(FG_MEDIA);
            }
        });
        ivList.add(iv_media);

        iv_setting = (ImageView)findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chgFG(FG_SETTING);
            }
        });
        ivList.add(iv_setting);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.page_title_home));
        iv_title = (ImageView)findViewById(R.id.iv_title);
        // Sends "broadcastTitleBtn" with the current page's FGList name, so the receiver can tell
        // which page's button was pressed.
        iv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("broadcastTitleBtn");
                i.putExtra("broadcastEvent",FGList[cur_fg]);
                sendBroadcast(i);
            }
        });
        // Tints the button red from press to release. Returning false lets the click listener
        // above still fire.
        iv_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        iv_title.setImageTintList(ColorStateList.valueOf(Color.parseColor("#AA0000")));
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_title.setImageTintList(null);
                        break;
                }

                return false;
            }
        });

        iv_wifi = (ImageView)findViewById(R.id.iv_wifi);
        iv_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        iv_bt = (ImageView)findViewById(R.id.iv_bt);
        iv_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });

        // Acts only on the playback page, where it goes back to media; on every other page the
        // arrow does nothing.
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cur_fg == FG_PLAYBACK)
                    chgFG(FG_MEDIA);
            }
        });

        rl_top_bar = (RelativeLayout)findViewById(R.id.rl_top_bar);
        ll_bottom_bar = (LinearLayout)findViewById(R.id.ll_bottom_bar);

        // clickNum is non-zero only for pages 1 to 4, so every requested page passes chgFG's page
        // check.
        if(clickEvent!=null && clickNum!=0)
            chgFG(clickNum);
        else
            chgFG(FG_HOME);
    }

    /**
     * Undone step by step in onPause. The Bluetooth receiver is registered as not exported, so
     * only broadcasts from this app reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LOGD("onResume--");

        bindService(new Intent(this, BTService2.class), connection, Context.BIND_AUTO_CREATE);

        IntentFilter BTfilterBC = new IntentFilter("broadcastBT");
        ContextCompat.registerReceiver(this, BTBroadcastReceiver, BTfilterBC, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filterWiFiState = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiverWiFiState, filterWiFiState);

        // onPause removes runLoop from this handler, so each resume starts exactly one loop, and
        // the first check runs at once.
        handlerLoop = new Handler();
        handlerLoop.post(runLoop);

        Sysutils.HideNavigationBar(getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOGD("onPause--");

        // onResume bound the service whether or not the connection was delivered yet, so it is
        // always unbound. mBTService is cleared so other code sees the service as gone.
        LOGE("unbindService - BT");
        unbindService(connection);
        mBTService = null;

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // unregister is caught and logged separately and one failure does not skip the rest.
        try{
            unregisterReceiver(BTBroadcastReceiver);
        }catch(Exception e){
            LOGE("BTBroadcastReceiver ["+e.toString()+"]");
        }

        try{
            unregisterReceiver(broadcastReceiverWiFiState);
        }catch(Exception e){
            LOGE("broadcastReceiverWiFiState ["+e.toString()+"]");
        }
        try{
            handlerLoop.removeCallbacks(runLoop);
        }catch(Exception e){
            LOGD("removeCallbacks - runLoop ["+e.toString()+"]");
        }
    }

    /**
     * Dispatches on the event string sent by a fragment. Strings that match none of the branches
     * are ignored.
     */
    @Override
    public void onFragmentInteraction(String event) {

        if(event.equals("act_video_stream")) {
            startActivity(new Intent(this, VideoStreamActivity.class));
        }
        else if(event.equals("act_video_playback")) {
            chgFG(FG_PLAYBACK);
        }
        else if(event.equals("act_ble_scan_list")){
            // Bluetooth is checked first and location second. With Bluetooth off the BT dialog
            // shows; with Bluetooth on and location off the location dialog shows; only with both
            // on does the BLE list open.
            if(Sysutils.isBTEnable())
                if(Sysutils.isLocationEnable(getApplicationContext()))
                    chgFG(FG_BLELIST);
                else
                    showLocationDialog();
            else
                showBTDialog();
        }
        else if(event.equals("act_home")){
            chgFG(FG_HOME);
        }
        else if(event.equals("act_home_setting")){
            // Switches to home before the system Wi-Fi settings screen opens over the activity.
            chgFG(FG_HOME);
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Only the listed commands are sent; any other string sends nothing. The base URL depends on
     * Consts.orgIP and the command is appended to it. Commands ending in "par=" or "str=" get
     * param appended, so "?custom=1&cmd=7002&par=" with param "1" becomes base +
     * "?custom=1&cmd=7002&par=1". A new task is made each time because an AsyncTask runs once.
     */
    @Override
    public void onServerComm(String cmd, String param) {
        if(cmd.equals("?custom=1&cmd=3015")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=3015", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=2016")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=2016", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=2009")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=2009", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=2001&par=0")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=2001&par=0", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=6001")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=6001", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=7002&par=")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=7002&par="+param, HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=7003&par=")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=7003&par="+param, HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=7004&par=")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=7004&par="+param, HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=7005&par=")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=7005&par="+param, HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=7006&par=")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=7006&par="+param, HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=6003")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=6003", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=7001&str=")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=7001&str="+param, HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?del=1")){
            // Here param is the file path and goes before the command: base + path + "?del=1".
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+param+"?del=1", HttpClientCmdAsyncTask.GET);
        }else if(cmd.equals("?custom=1&cmd=2001&par=1")){
            httpClientCmdAsyncTask = new HttpClientCmdAsyncTask(this);
            httpClientCmdAsyncTask.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+"?custom=1&cmd=2001&par=1", HttpClientCmdAsyncTask.GET);
        }
    }

    /**
     * Starts a new download task from base URL + path, passing the file name and the size as a
     * decimal string.
     */
    @Override
    public void onFileDownload(String path, String name, long size) {
        httpDownload = new HttpClientDownloadAsyncTask(getApplicationContext(),this);
        httpDownload.execute((Consts.orgIP?"http://192.168.1.254":"http://192.168.1.104")+path, name, ""+size);
    }

    /**
     * Parses a command reply. The status returned by XmlParser.start picks which parsed object is
     * read and which fields are broadcast, on "broadcastNTInfo" or "broadcastWSInfo".
     */
    @Override
    public void RecvXML(String xmlStr) {
        LOGD(xmlStr);
        XmlParser xmlParser = new XmlParser();
        // String.getBytes() uses the platform default charset, which on Android is UTF-8.
        InputStream in = new ByteArrayInputStream(xmlStr.getBytes());
        int status = xmlParser.start(in);

        // One broadcast is sent per file, each carrying the same event and one file's fields; a
        // list of 3 files gives 3 broadcasts, and an empty list gives none.
        if(status==XmlParser.GET_FILELIST) {
            fileInfo = xmlParser.getFileInfo();
            LOGD("Total [" + fileInfo.getFileNum() + "]");
            if (fileInfo.getFileNum() > 0) {
                for (int i = 0; i < fileInfo.getFileNum(); i++) {
                    LOGD("Number [" + i + "] Name [" + fileInfo.getFileName(i) + "] Size [" + fileInfo.getFileSize(i) + "] Date [" + fileInfo.getFileDate(i) + "] Path [" + fileInfo.getFilePath(i) + "]");
                    iBroadcast = new Intent("broadcastNTInfo");
                    iBroadcast.putExtra("broadcastEvent",status);
                    iBroadcast.putExtra("fileName",fileInfo.getFileName(i));
                    iBroadcast.putExtra("fileDate",fileInfo.getFileDate(i));
                    iBroadcast.putExtra("fileSize",fileInfo.getFileSize(i));
                    iBroadcast.putExtra("filePath",fileInfo.getFilePath(i));
                    iBroadcast.putExtra("fileAttribute",fileInfo.getFileAttrib(i));
                    sendBroadcast(iBroadcast);
                }
            }
        }else if(status==Consts.WIFI_CMD_ID_GET_SETTING){
            wsInfo = xmlParser.getWsInfo();
            iBroadcast = new Intent("broadcastWSInfo");
            iBroadcast.putExtra("WSEvent",status);
            iBroadcast.putExtra("WSRecTime",wsInfo.getRecTime());
            iBroadcast.putExtra("WSImgFlip",wsInfo.getImgFlip());
            iBroadcast.putExtra("WSTimeLapse",wsInfo.getTimeLapse());
            iBroadcast.putExtra("WSRecAudio",wsInfo.getRecAudio());
            iBroadcast.putExtra("WSUSB",wsInfo.getUSBMode());
            sendBroadcast(iBroadcast);
        }else if(status==Consts.WIFI_CMD_ID_GET_SYSTIME){
            wsInfo = xmlParser.getWsInfo();
            iBroadcast = new Intent("broadcastWSInfo");
            iBroadcast.putExtra("WSEvent", status);
            iBroadcast.putExtra("WSDevDate", wsInfo.getDevDate());
            iBroadcast.putExtra("WSDevTime", wsInfo.getDevTime());
            sendBroadcast(iBroadcast);
        }else if(status==Consts.WIFI_CMD_ID_GET_SDCARD_INFO){
            wsInfo = xmlParser.getWsInfo();
            iBroadcast = new Intent("broadcastWSInfo");
            iBroadcast.putExtra("WSEvent", status);
            iBroadcast.putExtra("WSSDCardTotal", wsInfo.getSDCardTotal());
            iBroadcast.putExtra("WSSDCardUsed", wsInfo.getSDCardUsed());
            iBroadcast.putExtra("WSSDCardRemain", wsInfo.getSDCardRemain());
            iBroadcast.putExtra("WSSDCardLock", wsInfo.getSDCardLock());
            iBroadcast.putExtra("WSSDCardLockSize", wsInfo.getSDCardLockSize());
            sendBroadcast(iBroadcast);
        }else if(status==Consts.WIFI_CMD_ID_GET_SDCARD_INFO){
            wsInfo = xmlParser.getWsInfo();
            LOGD("Cmd : [" + wsInfo.getCmd() + "] Total ["+wsInfo.getSDCardTotal()+"] Used ["+wsInfo.getSDCardUsed()+"] Remain ["+wsInfo.getSDCardRemain()+"] Lock ["+wsInfo.getSDCardLock()+"]");
            iBroadcast = new Intent("broadcastWSInfo");
            iBroadcast.putExtra("WSEvent",status);
            iBroadcast.putExtra("WSSDCardTotal",wsInfo.getSDCardTotal());
            iBroadcast.putExtra("WSSDCardUsed",wsInfo.getSDCardUsed());
            iBroadcast.putExtra("WSSDCardRemain",wsInfo.getSDCardRemain());
            iBroadcast.putExtra("WSSDCardLock",wsInfo.getSDCardLock());
            sendBroadcast(iBroadcast);
        }else{
            // A status of 0 sends nothing. Any other status is read as a generic command result
            // whose status and value are parsed as decimal integers.
            if(status!=0){
                cmdInfo = xmlParser.getCmdInfo();
                LOGD("Cmd : [" + cmdInfo.getCmd() + "] Status : ["+cmdInfo.getStatus()+"] Value : ["+cmdInfo.getValue()+"]");
                iBroadcast = new Intent("broadcastNTInfo");
                iBroadcast.putExtra("broadcastEvent",status);
                iBroadcast.putExtra("broadcastStatus",Integer.parseInt(cmdInfo.getStatus(),10));
                // A missing value is sent as 0. A non-numeric status or value makes
                // Integer.parseInt throw NumberFormatException, which is not caught here.
                iBroadcast.putExtra("broadcastValue", (cmdInfo.getValue()!=null)?(Integer.parseInt(cmdInfo.getValue(),10)):(0));
                sendBroadcast(iBroadcast);
            }
        }
    }

    /**
     * Called by the command task to show or hide the loading dialog. Cancelling the dialog
     * dismisses it and cancels the task in httpClientCmdAsyncTask.
     */
    @Override
    public void DrawLoading(boolean toggle) {
        LOGD("DrawLoading "+toggle);
        if(toggle){
            DialogControl.loadingShow(this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    LOGE("loading cancel!!!");
                    DialogControl.loadingDismiss();
                    if(!httpClientCmdAsyncTask.getStatus().toString().equals(AsyncTask.Status.FINISHED))
                        httpClientCmdAsyncTask.cancel(true);
                }
            });
        }else
            DialogControl.loadingDismiss();
    }

    /**
     * Read failures are only logged; no dialog or broadcast follows.
     */
    @Override
    public void RecvFail() {
        LOGE("Reading fail");
    }

    @Override
    public void DownloadResult(long size) {
        LOGD("DownloadResult ["+size+"]");
    }

    /**
     * Shows or hides the download dialog. The dialog's button and cancelling the dialog both end
     * the download task and stop the stall monitor; hiding it also stops the monitor.
     */
    @Override
    public void DrawDownload(boolean toggle) {
        if(toggle){
            DialogControl.download2Show(this,"AA",getResources().getString(R.string.dialog_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            httpDownload.cancel(true);
                            DialogControl.download2Dismiss();
                            downloadMonitorThread(false);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            DialogControl.download2Dismiss();
                            LOGD("httpDownload status ["+httpDownload.getStatus()+"]");
                            // Only a task that has not finished is cancelled.
                            if(!httpDownload.getStatus().equals(AsyncTask.Status.FINISHED)) {
                                LOGD("download cancel !!!");
                                httpDownload.cancel(true);
                            }
                            downloadMonitorThread(false);
                        }
                    });
        }else {
            DialogControl.download2Dismiss();
            downloadMonitorThread(false);
        }
    }

    /**
     * Same as the overload above, but the dialog shows the given file name.
     */
    @Override
    public void DrawDownload(boolean toggle, String fileName) {
        if(toggle){
            DialogControl.download2Show(this,fileName,getResources().getString(R.string.dialog_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            httpDownload.cancel(true);
                            DialogControl.download2Dismiss();
                            downloadMonitorThread(false);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DialogControl.download2Dismiss();
                    LOGD("httpDownload status ["+httpDownload.getStatus()+"]");
                    if(!httpDownload.getStatus().equals(AsyncTask.Status.FINISHED)) {
                        LOGD("download cancel !!!");
                        httpDownload.cancel(true);
                    }
                    downloadMonitorThread(false);
                }
            });
        }else {
            DialogControl.download2Dismiss();
            downloadMonitorThread(false);
        }
    }

    /**
     * Forwards a byte count to the download dialog's counter.
     */
    @Override
    public void UpdateDownload(int byte_cnt) {
        DialogControl.downloadUpdate(byte_cnt);
    }

    /**
     * Each progress report restarts the stall clock. The first report starts the monitor; later
     * ones find hDownload set and start no second monitor. The latest connection is kept so
     * runDownload can close it.
     */
    @Override
    public void UpdateDownload(float percentage,HttpURLConnection mHttpURLConnection) {
        DialogControl.download2Update(percentage);
        downloadMonitorThread(true);
        timeCnt = System.currentTimeMillis();
        httpConn = mHttpURLConnection;
    }

    /**
     * Restarts the download with a new task, using the four-argument form, but only while Wi-Fi is
     * on and connected to the device. Otherwise the dialog closes and the monitor stops.
     */
    @Override
    public void DownloadRetry(String http_url, String file_path, String file_name, long file_size) {
        if(Sysutils.isWiFiEnable(getApplicationContext())){
            if(Sysutils.isWiFiConnectionBVR(getApplicationContext())){
                httpDownload = new HttpClientDownloadAsyncTask(getApplicationContext(),this);
                httpDownload.execute(http_url, file_path, file_name,String.valueOf(file_size));
            }else{
                LOGE("Wi-Fi disconnect specific device name");
                DialogControl.download2Dismiss();
                downloadMonitorThread(false);
            }
        }else{
            LOGE("Wi-Fi disable !!!");
            DialogControl.download2Dismiss();
            downloadMonitorThread(false);
        }


    }

    /**
     * Back key presses are consumed so they never close this activity; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        LOGD("keycode [" + keyCode + "]");
        if(keyCode==KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Video playback opens PlaybackActivity with type and path and finishes this activity. A GPS
     * path instead swaps in a new playback fragment here.
     */
    @Override
    public void onPlayback(String event, String type, String path) {
        if(event.equals("act_video_playback")) {
            Intent intent = new Intent(this, PlaybackActivity.class);
            intent.putExtra("playback_type", type);
            intent.putExtra("file_path", path);
            startActivity(intent);
            finish();
        }else if(event.equals("act_video_gpspath")){
            chgFGPlayback(type,path);
        }
    }

    /**
     * Opens GPSPathActivity with the GPS path. Other events are ignored.
     */
    @Override
    public void onVideoGPS(String event, String gpsPath) {
        if(event.equals("act_video_gpspath")){
            Intent intent = new Intent(this, GPSPathActivity.class);
            intent.putExtra("video_gps", gpsPath);
            startActivity(intent);
        }
    }

    @Override
    public void onGPSParser(boolean status, String path) {
        // An AsyncTask can run only once, so a finished instance is replaced by a new one, and one
        // that is still running is left to go on.
        if(status==true){
            // A new instance is made only when none exists or the last one finished. The lines
            // after it run in both cases.
            if(this.fileGPSParserAsync==null || this.fileGPSParserAsync.getStatus() == AsyncTask.Status.FINISHED)
                this.fileGPSParserAsync = new FileGPSParserAsync(this);

                LOGD("onGPSParser getStatus ["+this.fileGPSParserAsync.getStatus()+"] ["+this.fileGPSParserAsync.isCancelled()+"]");
                // AsyncTask can be called once
                if (this.fileGPSParserAsync.getStatus() != AsyncTask.Status.RUNNING)
                    this.fileGPSParserAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }else{
            // Cancels the running parser, waits in a loop until it reports cancellation, then
            // drops the reference so the next start creates a new task.
            LOGD("onGPSParser cancel ["+this.fileGPSParserAsync.getStatus()+"] ["+this.fileGPSParserAsync.isCancelled()+"]");
            this.fileGPSParserAsync.cancel(true);

            while(!this.fileGPSParserAsync.isCancelled()) ;

            this.fileGPSParserAsync = null;
        }

    }

    // -1: no service, 0: BT off, 1: disconnected, 2: connected
    @Override
    public int onBTState() {
        // Bluetooth is checked before the service, so Bluetooth being off gives 0 even when no
        // service is bound.
        if(Sysutils.isBTEnable()) {
            if(mBTService==null){
                return -1;
            }else if(mBTService.isBTConnected()){

                return 2;
            }else {
                return 1;
            }
        }else
            return 0;
    }

    // -1: no service, 0: WiFi off, 1: not connected to the device, 2: connected to the device
    @Override
    public int onWiFiState() {
        LOGD("onWiFiState!!!");
        if(Sysutils.isWiFiEnable(getApplicationContext())) {
            if(mBTService==null){
                LOGE("WiFi mBTService == null");
                return -1;
            }else if(mBTService.getWiFi()>0){
                if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))        return 2;
                else                                                            return 1;
            }else {
                if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))        return 2;
                else                                                            return 1;
            }

        }else {
            LOGE("WiFi Turn off");
            return 0;
        }
    }

    /**
     * Lets a fragment switch pages, with the same page check as chgFG.
     */
    @Override
    public void onChgFG(int num) {
        chgFG(num);
    }

    /**
     * Broadcasts each parsed GPS point as a LatLng under "broadcastGPS", with event
     * "gpsEventUpdate".
     */
    @Override
    public void update(FileGPSParserAsync.freeGPSMOV point) {
        Intent i = new Intent("broadcastGPS");
        i.putExtra("gpsEvent","gpsEventUpdate");
        i.putExtra("gpsEventUpdateLATLNG",new LatLng(point.getLatitude(),point.getLongitude()));
        sendBroadcast(i);

        LOGD("update ["+point.getLatitude()+","+point.getLongitude()+"]");
    }

    /**
     * Sends only the finish event. Receivers already got each point through update().
     */
    @Override
    public void finish(List<FileGPSParserAsync.freeGPSMOV> list) {
        Intent i = new Intent("broadcastGPS");
        i.putExtra("gpsEvent","gpsEventFinish");
        sendBroadcast(i);
    }

    @Override
    public int onBTisScan() {
        // Without the service no scan runs, so 0, idle, is reported.
        return (mBTService != null) ? mBTService.isScan() : 0;
    }

    /**
     * Without the service the scan request is dropped.
     */
    @Override
    public void onBTScan(int mode) {
        if(mBTService!=null)
            mBTService.Scan(mode);
    }

    /**
     * Accepts only home, memory, media, settings and the BLE list. For example, going from home to
     * media shows both bars, removes home and tints its icon black, puts media in and tints its
     * icon red, sets the media title, and hides the title button and back arrow. Asking for the
     * current page changes nothing.
     */
    private void chgFG(int num){

        if(num==FG_HOME || num==FG_MEMORY || num==FG_MEDIA || num==FG_SETTING || num==FG_BLELIST){
            rl_top_bar.setVisibility(View.VISIBLE);
            ll_bottom_bar.setVisibility(View.VISIBLE);

            if(cur_fg!=num) {
                rmFG(cur_fg);

                cur_fg = num;
                replaceFG(cur_fg);

                tv_title.setText(pageTitleList.get(num));
                iv_title.setVisibility(btnTitleVisible.get(num));
                // Pages with no bitmap keep the previous image, but every such page also hides the
                // title button.
                if(btnTitleSrc.get(num)!=null)
                    iv_title.setImageBitmap(btnTitleSrc.get(num));

                iv_back.setVisibility(backVisible.get(num));
            }

        }
    }

    /**
     * Builds a playback fragment with type and path as its arguments and stores it in the
     * FG_PLAYBACK slot, so a later rmFG removes this instance. The title is left as it was and the
     * bottom bar is made invisible, which keeps its space.
     */
    private void chgFGPlayback(String type , String path){
        rmFG(cur_fg);

        playbackFragment = new PlaybackFragment();
        playbackFragment = PlaybackFragment.newInstance(type,path);

        fragmentList.set(FG_PLAYBACK,playbackFragment);

        // Shows the back arrow, whose listener returns to media while the playback page is open.
        iv_back.setVisibility(backVisible.get(FG_PLAYBACK));

        replaceFG(FG_PLAYBACK);

        cur_fg = FG_PLAYBACK;

        ll_bottom_bar.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the video stream page without the title and button tables and removes both bars from
     * the layout.
     */
    private void  chgFGVideoStream(){
        rmFG(cur_fg);

        cur_fg = FG_VIDEOSTREAM;

        replaceFG(cur_fg);

        rl_top_bar.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.GONE);
    }

    /**
     * Slot 0 holds null, so FG_EMPTY is skipped. The removal is committed asynchronously, like any
     * fragment transaction commit.
     */
    private void rmFG(int num){
        if(fragmentList.get(num)==null)
            return;

        getSupportFragmentManager().beginTransaction()
                .remove(fragmentList.get(num)).commit();

        // ivList has entries only up to FG_SETTING, so the BLE list and the later pages have no
        // icon to reset.
        if(num<=FG_SETTING)
            ivList.get(num).setImageTintList(ColorStateList.valueOf(Color.parseColor("#000000")));

        LOGD("rmFG [" + num + "]");
    }

    /**
     * replace() swaps out whatever is in R.id.fg_main, so the container shows a single page even
     * if the earlier removal has not run yet.
     */
    private void replaceFG(int num){

        if(fragmentList.get(num)==null) {
            LOGD("replaceFG null [" + num + "]");
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fg_main,fragmentList.get(num))
                .commit();

        // Marks the selected bottom icon in red; pages above FG_SETTING have no icon.
        if(num<=FG_SETTING)
            ivList.get(num).setImageTintList(ColorStateList.valueOf(Color.parseColor("#FF0000")));

        LOGD("replaceFG ["+num+"]");
    }

    /**
     * The dialog uses the current page's fragment context. On pages not listed, or while the
     * fragment is not attached and getContext() returns null, no dialog is shown.
     */
    private void showBTDialog(){
        Context context = null;
        switch(cur_fg){
            case FG_HOME: context = homeFragment.getContext(); break;
            case FG_MEMORY: context = memoryCardFragment.getContext(); break;
            case FG_MEDIA: context = mediaFragment.getContext(); break;
            case FG_SETTING: context = settingFragment.getContext(); break;
            case FG_BLELIST: context = bleListFragment.getContext(); break;
        }
        if(context!=null){
            DialogControl.wirelessShow(context,
                    getResources().getString(R.string.dialog_bt_content)        ,
                    getResources().getString(R.string.dialog_bt_btn_setting)    , btnBTSettingListener,
                    getResources().getString(R.string.dialog_bt_btn_ok)         , btnBTOkListener);
        }
    }
    /**
     * The BLE list page is not in this switch, so no Wi-Fi dialog shows while it is open.
     */
    private void showWiFiDialog(){
        Context context = null;
        switch(cur_fg){
            case FG_HOME: context = homeFragment.getContext(); break;
            case FG_MEMORY: context = memoryCardFragment.getContext(); break;
            case FG_MEDIA: context = mediaFragment.getContext(); break;
            case FG_SETTING: context = settingFragment.getContext(); break;
        }
        if(context!=null){
            DialogControl.wirelessShow(context,
                    getResources().getString(R.string.dialog_wifi_content)      ,
                    getResources().getString(R.string.dialog_wifi_btn_setting)  , btnWiFiSettingListener,
                    getResources().getString(R.string.dialog_wifi_btn_ok)       , btnWiFiOkListener);
        }
    }
    private void showLocationDialog(){
        Context context = null;
        switch(cur_fg){
            case FG_HOME: context = homeFragment.getContext(); break;
            case FG_MEMORY: context = memoryCardFragment.getContext(); break;
            case FG_MEDIA: context = mediaFragment.getContext(); break;
            case FG_SETTING: context = settingFragment.getContext(); break;
            case FG_BLELIST: context = bleListFragment.getContext(); break;
        }
        if(context!=null){
            DialogControl.wirelessShow(context,
                    getResources().getString(R.string.dialog_location_content)      ,
                    getResources().getString(R.string.dialog_location_btn_setting)  , btnLocationSettingListener,
                    getResources().getString(R.string.dialog_location_btn_ok)       , btnLocationOkListener);
        }
    }
    /**
     * Shows the connecting dialog from the current page's context; cancelling it only dismisses
     * it.
     */
    private void showBTConnecting(){
        Context context = null;
        switch(cur_fg){
            case FG_HOME: context = homeFragment.getContext(); break;
            case FG_MEMORY: context = memoryCardFragment.getContext(); break;
            case FG_MEDIA: context = mediaFragment.getContext(); break;
            case FG_SETTING: context = settingFragment.getContext(); break;
        }
        if(context!=null){
            DialogControl.connectingShow(context).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DialogControl.connectingDismiss();
                }
            });
        }
    }

    /**
     * The settings button of each dialog dismisses it and opens the matching system settings
     * screen.
     */
    private View.OnClickListener btnBTSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    };
    /**
     * The OK button on the Bluetooth dialog moves on to the next missing requirement: the location
     * dialog first, then the Wi-Fi dialog.
     */
    private View.OnClickListener btnBTOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            if(!Sysutils.isLocationEnable(getApplicationContext()))
                showLocationDialog();
            else if(!Sysutils.isWiFiEnable(getApplicationContext()))
                showWiFiDialog();
        }
    };

    private View.OnClickListener btnWiFiSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
    };
    private View.OnClickListener btnWiFiOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
        }
    };

    private View.OnClickListener btnLocationSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    };
    /**
     * The OK button on the location dialog moves on to the Wi-Fi dialog when Wi-Fi is off.
     */
    private View.OnClickListener btnLocationOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            if(!Sysutils.isWiFiEnable(getApplicationContext()))
                showWiFiDialog();
        }
    };

    /**
     * Redraws both status icons and reposts itself every loopInterval milliseconds until onPause
     * removes it. The Bluetooth icon is first reset to off, so it stays off while no service is
     * bound. The Wi-Fi icon is left as it was when Wi-Fi is on but no service is bound.
     */
    Runnable runLoop = new Runnable() {
        @Override
        public void run() {
            iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
            if(Sysutils.isBTEnable()){
                if(mBTService!=null){
                    if(mBTService.isBTConnected()){
                        iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_on_2));
                    }else
                        iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
                }
            }else
                iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));

            if(Sysutils.isWiFiEnable(getApplicationContext())) {
                if(mBTService!=null){
                    // Both branches choose the icon the same way: the connected icon when
                    // isWiFiConnectionBVR is true, otherwise the on icon.
                    if(mBTService.getWiFi()>0)
                        if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))
                            iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_connect));
                        else
                            iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_on_2));
                    else
                        if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))
                            iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_connect));
                         else
                            iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_on_2));
                }
            }else{
                iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));
            }

            handlerLoop.postDelayed(runLoop,loopInterval);
        }
    };

    /**
     * Runs after each bind made in onResume. It keeps the service and redraws both icons at once,
     * without waiting for runLoop.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LOGD("BTService connected !!!");
            mBTService = ((BTService2.BTServiceBinder2) binder).getService();

            // When Bluetooth, Wi-Fi or location is off, its dialog is requested, so several may be
            // requested in one connection.
            if(Sysutils.isBTEnable()){
                if(mBTService.isBTConnected())              iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_on_2));
                else                                        iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
            }else{
                iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
                showBTDialog();
            }
            if(Sysutils.isWiFiEnable(getApplicationContext())){
                // Unlike runLoop, a Wi-Fi level of 0 or less here shows the off icon.
                if(mBTService.getWiFi()>0){
                    if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))
                        iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_connect));
                    else
                        iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_on_2));
                }else
                    iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));
            }else {
                iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));
                showWiFiDialog();
            }

            if(!Sysutils.isLocationEnable(getApplicationContext()))
                showLocationDialog();
        }

        // Only logs; mBTService stays set until onPause clears it.
        public void onServiceDisconnected(ComponentName className) {
            LOGD("BTService disconnected !!!");
        }
    };


    /**
     * Handles app broadcasts keyed by the int extra "broadcastBTEvent"; when that extra is
     * missing, 0 is read.
     */
    private BroadcastReceiver BTBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("broadcastBTEvent",0);
            switch(event){
                case Consts.LOCAL_BT_STATE_CHANGED:     // BT state
                    // Both outcomes show the off icon; only the false case also shows the
                    // Bluetooth dialog.
                    if(intent.getBooleanExtra("broadcastStateChanged",false)) iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
                    else {
                        iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
                        showBTDialog();
                    }
                    break;
                case Consts.BLE_CONNECT_DEVICE:         // connect request
                    String bt_name = intent.getStringExtra("broadcastBTName");
                    String bt_mac  = intent.getStringExtra("broadcastBTMac");
                    // A connect request reaches the service only when both the name and the MAC
                    // address are non-empty.
                    if(!bt_name.isEmpty() && !bt_mac.isEmpty()){
                        mBTService.setBTConnect(bt_name,bt_mac);
                    }

                    break;
                case Consts.BLE_CONNECT_CHANGE:         // connection changed
                    if(intent.getBooleanExtra("broadcastConnectChange",false))
                        iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_on_2));
                    else
                        iv_bt.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.bt_off_2));
                    break;
                case Consts.BLE_BT_VER_R:
                    int btbt_ver = intent.getIntExtra("broadcastBTBTVer",0);
                    break;
                case Consts.BLE_BVR_VER_R:
                    int btbvr_ver = intent.getIntExtra("broadcastBTBVRVer",0);
                    break;
                // The Wi-Fi level reported over Bluetooth sets the icon: with Wi-Fi on, a level
                // above 0 gives connected or on, depending on isWiFiConnectionBVR, and 0 or less
                // gives off. With Wi-Fi off, the Wi-Fi dialog also shows.
                case Consts.BLE_WIFI_SWITCH_R:          // WiFi level
                    int wifiLevel = intent.getIntExtra("broadcastBTWiFi",0);
                    LOGD("BTBroadcastReceiver Read WiFi ["+wifiLevel+"]");
                    if(Sysutils.isWiFiEnable(getApplicationContext())) {
                        if(wifiLevel>0)
                            if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))
                                iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_connect));
                            else
                                iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_on_2));
                        else
                            iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));
                    }else{
                        iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));
                        showWiFiDialog();
                    }
                    break;
                // The reported position and the current time temporarily replace the page title.
                case Consts.BLE_LOCATION_R:             // location
                    String lat = intent.getStringExtra("broadcastBTLatitude");
                    String lon = intent.getStringExtra("broadcastLongitude");
                    tv_title.setText("[" + lat + "," + lon + "]" + Sysutils.getCurTime());
                    break;
                case Consts.BLE_SETTING_R:              // device setting
                    intent.getByteArrayExtra("broadcastBTSetting");
                    break;
                case Consts.BLE_YEAR_R:         int d_year   = intent.getIntExtra("broadcastBTYear",0);  break;
                case Consts.BLE_MONTH_DAY_R:    int d_month  = intent.getIntExtra("broadcastBTMonth",0); int d_day = intent.getIntExtra("broadcastBTDay",0); break;
                case Consts.BLE_HOUR_MIN_R:     int t_hour   = intent.getIntExtra("broadcastBTHour",0);  int t_min = intent.getIntExtra("broadcastBTMin",0);  break;
            }
        }
    };

    /**
     * Reacts to system Wi-Fi state changes. Disabled shows the off icon and the dialog. Enabled
     * redraws the icon only when the service is bound. The transition states only log.
     */
    private BroadcastReceiver broadcastReceiverWiFiState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOGD("broadcastReceiverWiFiState - act ["+action+"]");
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        LOGE("Turning WiFi off");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        LOGE("WiFi off");
                        iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));
                        showWiFiDialog();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        LOGE("Turning WiFi on");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        LOGE("WiFi on");
                        if(mBTService!=null) {
                            if (mBTService.getWiFi()>0)
                                if(Sysutils.isWiFiConnectionBVR(getApplicationContext()))
                                    iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_connect));
                                else
                                    iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_on_2));
                            else
                                iv_wifi.setImageBitmap(Sysutils.LoadBitmap(getApplicationContext(), R.mipmap.wifi_off_2));

                        }
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Logs whether the "networkInfo" extra reports a connection.
     */
    private BroadcastReceiver broadcastReceiverNetworkState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            LOGE("["+networkInfo.isConnected()+"]");
        }
    };

    /**
     * true starts the monitor only if none is running, with the first check 500 ms later; false
     * removes any pending check and clears hDownload.
     */
    private void downloadMonitorThread(Boolean create){
        if(create){
            if(hDownload==null){
                hDownload = new Handler();
                hDownload.postDelayed(runDownload,500);
                LOGD("Create runDownload");
            }
        }else {
            if(hDownload!=null) {
                hDownload.removeCallbacks(runDownload);
                hDownload = null;

                LOGD("Destroy runDownload");
            }
        }

    }
    // disconnects the download when no progress was reported for over 1 s
    private Runnable runDownload = new Runnable() {
        @Override
        public void run() {
            // Checks every 500 ms, so a stall is noticed 1 to 1.5 s after the last report. For
            // example, with timeCnt at 10000, a check at 10600 reposts, and one at 11200 sees 1200
            // and disconnects.
            if((System.currentTimeMillis()-timeCnt)>1000){
                LOGE("Download is blocking ["+System.currentTimeMillis()+"] ["+timeCnt+"]");

                httpConn.disconnect();
                // The monitor has stopped, so the retried download may start a new one.
                hDownload = null;
            }else
                hDownload.postDelayed(runDownload,500);
        }
    };

    /**
     * Both helpers prefix the message with tag and a colon, then hand it to SysLog at debug or
     * error level.
     */
    private void LOGD(String str){
        SysLog.d(tag+":"+str);
    }
    private void LOGE(String str){
        SysLog.e(tag+":"+str);
    }
}
