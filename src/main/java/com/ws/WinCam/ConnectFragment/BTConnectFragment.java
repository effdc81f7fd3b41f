package com.ws.WinCam.ConnectFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Page of ConnectActivity, which shows or hides it; it has no view of its own.
 */
public class BTConnectFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The system recreates fragments through this no-argument constructor, so any values have to
     * travel in the arguments bundle.
     */
    public BTConnectFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle, which is kept when the system recreates the
     * fragment.
     */
    public static BTConnectFragment newInstance(String param1, String param2) {
        BTConnectFragment fragment = new BTConnectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
}
