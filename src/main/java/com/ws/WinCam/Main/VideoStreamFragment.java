package com.ws.WinCam.Main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Page slot FG_VIDEOSTREAM of MainActivity; the live view itself runs in VideoStreamActivity, so
 * this page has no view of its own.
 */
public class VideoStreamFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public VideoStreamFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle, which survives the system recreating the
     * fragment.
     */
    public static VideoStreamFragment newInstance(String param1, String param2) {
        VideoStreamFragment fragment = new VideoStreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback for a host: onFragmentInteraction takes an event string and onChgFG takes an int.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String event);
        void onChgFG(int num);
    }
}
