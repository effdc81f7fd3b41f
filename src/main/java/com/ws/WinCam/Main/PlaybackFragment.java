/*
 * Plays a recorded video and draws the matching GPS track on a Google map as playback advances.
 * For a "playback_video" file, onStart starts three things: the asynchronous map load that fills
 * mMap, the VLC player once the view has been measured, and the host's GPS parsing of the same
 * file through onGPSParser. Parsed fixes come back as "broadcastGPS" broadcasts and are appended
 * to latLngList, and the first one is drawn at once through drawMapPath(). While the video plays,
 * runVideo polls the player every second and redraws the track up to the fix whose index equals
 * the elapsed seconds. Pause, end of media and onDetach stop that polling, and onDetach also stops
 * parsing and releases the player.
 */
package com.ws.WinCam.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.WinCam.R;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;
import com.ws.WinCam.utils.VideoViewerVLC;

import java.util.ArrayList;
import java.util.List;

public class PlaybackFragment extends Fragment implements OnMapReadyCallback, VideoViewerVLC.onMediaListener {
    private String tag = "PlaybackFragment";

    /**
     * Bundle keys: ARG_PARAM1 carries the file type and ARG_PARAM2 the file path, as onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Only "playback_video" starts the player and the map in onStart; "playback_image" and null
     * leave the fragment idle.
     */
    private String fileType = null;
    private String filePath = null;

    private OnFragmentInteractionListener mListener;

    private VideoViewerVLC videoViewerVLC;

    /**
     * Gate for runVideo: while true, the runnable stops reposting itself. Pause, end of media and
     * onDetach set it, and play clears it.
     */
    private boolean    runStop = false;
    /**
     * Set when the player reports the end; the next drawMapPath(int) then starts a new
     * PolylineOptions so that a replay does not extend the old track.
     */
    private boolean playFinish = false;

    private Handler    handler;
    /**
     * Polls once a second. Playback time in milliseconds divided by 1000 gives the fix index, so
     * 4500 ms gives 4 and draws the segment from fix 3 to fix 4. It reschedules itself until
     * runStop is set or its callbacks are removed.
     */
    private Runnable   runVideo = new Runnable() {
        @Override
        public void run() {
            if(!runStop) {
                drawMapPath(videoViewerVLC.getTime()/1000);
                handler.postDelayed(runVideo, 1000);
            }
        }
    };

    /**
     * Holds every point drawn so far. Each draw clears the map and re-adds this whole polyline, so
     * the visible track grows call by call.
     */
    PolylineOptions polylineOptions = new PolylineOptions();

    private GoogleMap mMap;

    /**
     * Fixes in arrival order; an index into this list is what runVideo compares with elapsed
     * seconds. It is recreated in onViewCreated.
     */
    private List<LatLng> latLngList;
    private LatLng latLngReceive;
    /**
     * Index of the fix last drawn by drawMapPath(); only that overload moves it forward.
     */
    private int pointer = 0;

    /**
     * Handles "broadcastGPS" intents. An update with a LatLng extra is appended, an update without
     * one is dropped, and "gpsEventFinish" does nothing here.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("gpsEvent");
            if("gpsEventUpdate".equals(event)) {
                LatLng latLng = intent.getParcelableExtra("gpsEventUpdateLATLNG");
                if(latLng == null) {
                    return;
                }
                latLngList.add(latLng);
                // Only the first fix triggers a draw, so the start position shows before playback
                // begins; later fixes wait for runVideo.
                if(latLngList.size() == 1) {
                    drawMapPath();
                }
            } else if("gpsEventFinish".equals(event)) {

            }
        }
    };

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String clickEvent);
        /**
         * Called with true and the media path from onStart, and with false and null from onDetach.
         */
        void onGPSParser(boolean start, String mediaPath);
    }

    public PlaybackFragment() {
        // Required empty public constructor
    }

    public static PlaybackFragment newInstance(String param1, String param2) {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onStart skips all setup.
        if (getArguments() != null) {
            fileType = getArguments().getString(ARG_PARAM1);
            filePath = getArguments().getString(ARG_PARAM2);
            SysLog.d("Type ["+fileType+"] path ["+filePath+"]");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up a BroadcastReceiver.
        IntentFilter i = new IntentFilter("broadcastGPS");
        // Registered on the activity as not exported, so broadcasts from other apps are not
        // delivered; onDetach unregisters it.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, i, ContextCompat.RECEIVER_NOT_EXPORTED);

        latLngList = new ArrayList<>();
        // Bound to the thread running onViewCreated, the main thread, so runVideo and its map
        // calls run there.
        handler = new Handler();

        videoViewerVLC = (VideoViewerVLC) view.findViewById(R.id.vvlc_playback);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(fileType != null && filePath !=null) {
            if(fileType.equals("playback_image")) {

            } else if(fileType.equals("playback_video")) {
                // This is only logged; setup continues regardless.
                if(getActivity() == null) {
                    SysLog.e("getActivity == null");
                }

                // The map is a child fragment of this layout. Its callback sets mMap later, and
                // until then every draw returns false.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map_google);
                if (mapFragment != null) {
                    mapFragment.getMapAsync(this);
                } else {
                    SysLog.e("Google Map mapping failed");
                }

                // Initialise the player once the view has been laid out and its size is known
                videoViewerVLC.post(new Runnable() {
                    @Override
                    public void run() {
                        LOGE("UI Layout Size2 ["+videoViewerVLC.getHeight()+"] ["+videoViewerVLC.getWidth()+"]");
                        // Passing this as the listener routes the player's button presses to
                        // clickEvent and its state changes to playerEvent.
                        videoViewerVLC.init(filePath, new Point(videoViewerVLC.getWidth(), videoViewerVLC.getHeight()), PlaybackFragment.this);
                    }
                });

                // Starts parsing the same file; its fixes come back through broadcastReceiver.
                mListener.onGPSParser(true, filePath);
            }
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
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
        // The flag is set before the callbacks are removed, so a runVideo that is already running
        // does not post itself again. The receiver is unregistered and the player released before
        // the listener is dropped.
        runStop = true;
        handler.removeCallbacks(runVideo);
        mListener.onGPSParser(false, null);
        getActivity().unregisterReceiver(broadcastReceiver);
        videoViewerVLC.release();
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        SysLog.d("onMapReady");

        mMap = googleMap;
    }

    /**
     * Draws the segment from pointer to pointer+1 and moves pointer forward; with one fix it adds
     * that point twice, a zero-length line. Returns false when the list is empty, the map is not
     * ready or no later fix exists.
     */
    private boolean drawMapPath() {
        SysLog.d("drawMapPath ["+latLngList.size()+"] ["+pointer+"] [" +
                ""+videoViewerVLC.getTime()+"] ["+latLngList.get(pointer).latitude+","+latLngList.get(pointer).longitude+"]");

        // Nothing is drawn until onMapReady has handed over the map.
        if(latLngList.size() <= 0 || mMap == null) {
            return false;
        } else {
            // Draws when a later fix exists or on the first draw. With one fix and pointer 0 it
            // takes the single-point branch. With three fixes and pointer 1 it draws 1 to 2 and
            // leaves pointer at 2. With pointer 2 the test fails and nothing changes.
            if((latLngList.size() > pointer+1) || (pointer <= 0)) {
                // clear removes the previous polyline and marker. polylineOptions still holds all
                // earlier points, so the whole track is redrawn.
                mMap.clear();

                LatLng latLngFrom = new LatLng(latLngList.get(pointer).latitude, latLngList.get(pointer).longitude);

                polylineOptions.add(latLngFrom);
                LatLng latLngTo;

                if(latLngList.size() > 1) {
                    pointer++;
                    latLngTo = new LatLng(latLngList.get(pointer).latitude, latLngList.get(pointer).longitude);
                    polylineOptions.add(latLngTo);
                } else {
                    latLngTo = new LatLng(latLngList.get(pointer).latitude, latLngList.get(pointer).longitude);
                    polylineOptions.add(latLngTo);
                }

                Polyline polyline = mMap.addPolyline(polylineOptions);
                polyline.setWidth(10);
                polyline.setColor(Color.parseColor("#FF0000"));
                polyline.setJointType(JointType.ROUND);

                // The camera follows the newest point at zoom 19, and one marker is placed there
                // after each clear.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(latLngTo, 19f));

                MarkerOptions options = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(Sysutils.LoadBitmap(getContext(), R.mipmap.map_mark)))
                        .position(latLngTo);
                mMap.addMarker(options);

                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Draws the track up to the fix whose index is position, the elapsed playback seconds from
     * runVideo. It returns false while the map is not ready, the list is empty, or position is not
     * below the last index. With 10 fixes, positions 0 to 8 draw, and 9 or more return false.
     */
    private boolean drawMapPath(int position) {
        SysLog.d("drawMapPath ["+position+"] ["+latLngList.size()+"]");

        if(latLngList.size() <= 0 || mMap == null) {
            return false;
        } else {
            if((latLngList.size() > position+1) || (position <= 0)) {
                if(playFinish) {
                    polylineOptions = new PolylineOptions();
                    playFinish = false;
                }

                mMap.clear();

                LatLng latLngTo;

                // Adds the previous and the current fix, so consecutive calls repeat points (3,4
                // then 4,5), which keeps the line continuous. After a seek, the new pair is joined
                // to the old end by a straight line.
                if(latLngList.size() > 1 && position > 0) {
                    LatLng latLngFrom = new LatLng(latLngList.get(position-1).latitude, latLngList.get(position-1).longitude);
                    polylineOptions.add(latLngFrom);

                    latLngTo = new LatLng(latLngList.get(position).latitude, latLngList.get(position).longitude);
                    polylineOptions.add(latLngTo);
                } else {
                    // At position 0, or with a single fix, only that fix is added.
                    latLngTo = new LatLng(latLngList.get(position).latitude, latLngList.get(position).longitude);
                    polylineOptions.add(latLngTo);
                }

                Polyline polyline = mMap.addPolyline(polylineOptions);
                polyline.setWidth(10);
                polyline.setColor(Color.parseColor("#FF0000"));
                polyline.setJointType(JointType.ROUND);

                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(latLngTo, 19f));

                MarkerOptions options = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(Sysutils.LoadBitmap(getContext(), R.mipmap.map_mark)))
                        .position(latLngTo);
                mMap.addMarker(options);

                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public void clickEvent(String event, int seek) {
        // PLAY resumes the player and the polling. runVideo is posted without delay so the map
        // updates at once.
        if(event.equals(VideoViewerVLC.PLAY)) {
            SysLog.d("Click play");

            videoViewerVLC.play();
            if(runStop) { runStop = false; }
            handler.post(runVideo);
        } else if(event.equals(VideoViewerVLC.PAUSE)) {
            SysLog.d("Click pause");

            videoViewerVLC.pause();
            if(!runStop) { runStop = true; }
            handler.removeCallbacks(runVideo);
        } else if(event.equals(VideoViewerVLC.SEEK)) {
            SysLog.d("Click seek ["+seek+"]");

            // Only the player moves; the next runVideo tick reads the new time and draws from that
            // index.
            videoViewerVLC.seek(seek);
        }
    }

    @Override
    public void playerEvent(String event) {
        // At the end of media, polling stops, and playFinish makes the next draw start a new
        // track.
        if(event.equals(VideoViewerVLC.ENDREACHED)) {
            playFinish = true;
            if(!runStop) { runStop = true; }
            handler.removeCallbacks(runVideo);
        }
    }

    private void LOGD(String s) { Log.d(tag, s); }
    private void LOGE(String s) { Log.e(tag, s); }
}
