/*
 * Lists media files saved on the device and lets the user play or delete them. onViewCreated reads
 * the files from FileUtils.CheckSaveFile2 into a LocalFileAdapter, which reports row clicks back
 * through onClick with an event and a row index. Play events send the host activity a target tag,
 * an image or video type and the full path, chosen from the file name's last four characters. A
 * delete event only stores the pending path and row and opens a confirmation dialog. Its Yes
 * listener removes the file and the row, and both buttons reset the pending state. The host
 * activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.ws.WinCam.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.R;
import com.ws.WinCam.utils.DialogControl;
import com.ws.WinCam.utils.FileUtils;
import com.ws.WinCam.utils.LocalFileAdapter;
import com.ws.WinCam.utils.SysLog;

import java.io.File;
import java.util.List;

public class MediaFragment extends Fragment implements LocalFileAdapter.OnLocalFileAdapter {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView rv_local_file;
    private RecyclerView.LayoutManager rv_local_file_layout;
    private LocalFileAdapter localFileAdapter;

    /**
     * Holds the delete waiting for confirmation. A null path with index -1 means none is pending.
     * onClick sets both values, and both dialog listeners reset them.
     */
    private String delFilePath = null;
    private int delFileIndex = -1;
    /**
     * Closes the dialog and drops the pending delete without touching the file or the list.
     */
    private View.OnClickListener btnNoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            delFilePath = null;
            delFileIndex = -1;
        }
    };
    private View.OnClickListener btnYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            // A press with nothing pending does nothing. The path and index are always set
            // together in onClick, so both are tested only as a guard.
            if(delFilePath != null && delFileIndex != -1){
                // The row is removed only when FileUtils reports the file removed, so a failed
                // delete leaves the row in the list.
                if(FileUtils.removeFile(delFilePath)){
                    localFileAdapter.removeItem(delFileIndex);
                    localFileAdapter.notifyDataSetChanged();
                }
            }
            // The reset runs whether or not the removal succeeded, so the next delete starts with
            // nothing pending.
            delFilePath = null;
            delFileIndex = -1;
        }
    };

    private OnFragmentInteractionListener mListener;

    public MediaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MediaFragment.
     */
    public static MediaFragment newInstance(String param1, String param2) {
        MediaFragment fragment = new MediaFragment();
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
        return inflater.inflate(R.layout.fragment_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is read before the adapter exists. A null result leaves the adapter without
        // files, so the list shows empty.
        List<File> fileList = FileUtils.CheckSaveFile2(getContext());

        rv_local_file = view.findViewById(R.id.rv_local_file);
        rv_local_file_layout = new LinearLayoutManager(getContext());
        rv_local_file.setLayoutManager(rv_local_file_layout);
        // Adapter
        localFileAdapter = new LocalFileAdapter(R.layout.recyclerview_local_file, this);
        rv_local_file.setAdapter(localFileAdapter);
        if(fileList != null){
            localFileAdapter.setFile(fileList);
            localFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every play and delete path calls mListener, so a host that does not implement the
        // interface is rejected here at attach time.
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
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
        void onVideoGPS(String activity, String address);
        void onPlayback(String activity, String type, String address);
    }

    @Override
    public void onClick(String event, int position) {
        // The position is the adapter row. Every action below works on the path built as savePath
        // plus this name.
        String fileName = localFileAdapter.getFileName(position);
        String savePath = FileUtils.getSavePath(getContext());

        if(event.equals(LocalFileAdapter.EVENT_PLAY_GPS)){
            SysLog.d("Play [" + position + "] [" + localFileAdapter.getFileName(position) + "] [" + FileUtils.getFilePath(getContext()) + "] [" + FileUtils.CheckFileExist(FileUtils.getFilePath(getContext()) + localFileAdapter.getFileName(position)) + "]");

            // The type comes from the last four characters, compared case-sensitively. "clip.MOV"
            // gives ".MOV" and plays as video. "a.Jpg" or "x.jpeg" match no branch, so nothing
            // happens. A name shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException.
            String subStr = fileName.substring(fileName.length() - 4);
            if(subStr.equals(".JPG") || subStr.equals(".jpg") || subStr.equals(".PNG") || subStr.equals(".png")){
                // The first argument is the only difference from the EVENT_PLAY branch below,
                // where "act_video_playback" is sent instead of "act_video_gpspath".
                mListener.onPlayback("act_video_gpspath", "playback_image", savePath + fileName);
            }
            else if(subStr.equals(".MP4") || subStr.equals(".mp4") || subStr.equals(".AVI") || subStr.equals(".avi") || subStr.equals(".MOV") || subStr.equals(".mov")){
                mListener.onPlayback("act_video_gpspath", "playback_video", savePath + fileName);
            }
        }
        else if(event.equals(LocalFileAdapter.EVENT_PLAY)){
            String subStr = fileName.substring(fileName.length() - 4);
            if(subStr.equals(".JPG") || subStr.equals(".jpg") || subStr.equals(".PNG") || subStr.equals(".png")){
                mListener.onPlayback("act_video_playback", "playback_image", savePath + fileName);
            }
            else if(subStr.equals(".MP4") || subStr.equals(".mp4") || subStr.equals(".AVI") || subStr.equals(".avi") || subStr.equals(".MOV") || subStr.equals(".mov")){
                mListener.onPlayback("act_video_playback", "playback_video", savePath + fileName);
            }
        }
        else if(event.equals(LocalFileAdapter.EVENT_DELETE)){
            SysLog.d("Delete [" + position + "]");

            // Nothing is deleted yet. The path and row are kept for btnYesListener, which performs
            // the removal only after the user confirms.
            delFilePath = savePath + fileName;
            delFileIndex = position;
            DialogControl.wirelessShow(getContext(),
                    getString(R.string.dialog_delete_content),
                    getString(R.string.dialog_delete_btn_no),
                    btnNoListener,
                    getString(R.string.dialog_delete_btn_yes),
                    btnYesListener);
        }
    }
}
