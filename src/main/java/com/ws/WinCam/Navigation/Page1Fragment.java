/*
 * Shows one page of the tour in the layout all five tour pages share, with its own page text. A
 * tap on the skip control hands Consts.ACT_SKIP to the host activity. onAttach keeps the host as
 * the listener and fails at once if the host does not implement the callback; onDetach drops it
 * again.
 */
package com.ws.WinCam.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ws.WinCam.R;
import com.ws.WinCam.utils.Consts;

/**
 * Page 1 of the tour; its skip control asks the host activity to leave the tour.
 */
public class Page1Fragment extends Fragment {
    /**
     * Host activity, set in onAttach and null again after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public Page1Fragment() {
        // Required empty public constructor
    }

    /**
     * The false keeps the inflater from adding the view, since the fragment manager attaches the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Text and listener are set here because the views exist only once onCreateView has
        // inflated them.
        TextView tv_page = (TextView) view.findViewById(R.id.tv_page);
        tv_page.setText(R.string.navigation_page1);

        TextView tv_skip = (TextView) view.findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the action string is sent; what leaving the tour means is decided by the
                // host.
                mListener.onFragmentInteraction(Consts.ACT_SKIP);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the callback fails at attach, not later at the first tap.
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
        // Dropping the reference keeps the fragment from holding the activity once detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String action);
    }
}
