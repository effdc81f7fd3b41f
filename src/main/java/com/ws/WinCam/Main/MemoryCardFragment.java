/*
 * Shows the files on a memory card reached through the host activity, and forwards download and
 * delete requests to that host. The list is filled by broadcasts: each "broadcastNTInfo" intent
 * with the file-list event carries one file's fields into the FileAdapter. Other events on the
 * same action clear the list or send further command strings through onServerComm. onViewCreated
 * registers both receivers and requests the listing, and onDestroyView unregisters them. A row's
 * download or delete button opens a confirmation dialog and copies the row's data into fields. The
 * Yes listener reads those fields and passes the request to the host.
 */
package com.ws.WinCam.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.R;
import com.ws.WinCam.utils.Consts;
import com.ws.WinCam.utils.DialogControl;
import com.ws.WinCam.utils.FileAdapter;
import com.ws.WinCam.utils.SysLog;

public class MemoryCardFragment extends Fragment implements FileAdapter.OnFileAdapter {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView rv_file;
    private RecyclerView.LayoutManager rv_file_layout;
    private FileAdapter fileAdapter;

    /**
     * Index of the row awaiting confirmation, or -1 if none. A value of 0 or more is valid, which
     * is why the Yes handlers test >= 0. The row's file is taken when the dialog opens, so a list
     * reloaded meanwhile does not change which file is meant.
     */
    private int deleteIndex = -1;
    /**
     * Works like deleteIndex for downloads, with -1 meaning none pending. The path, name and size
     * beside it are copied from the row when its dialog opens.
     */
    private int downloadIndex = -1;
    private String deletePath, downloadPath, downloadName;
    private long downloadSize;

    private View.OnClickListener deleteBtnNoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the index is reset. The old path fields may stay behind, but the Yes listeners
            // ignore them while the index is -1.
            DialogControl.wirelessDismiss();
            deleteIndex = -1;
        }
    };
    private View.OnClickListener deleteBtnYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            if(deleteIndex >= 0){
                // The delete goes to the host as the "?del=1" command, with the file path as the
                // tag. The list is not changed here; a later FILE_DELETE broadcast with status 0
                // triggers the reload.
                mListener.onServerComm("?del=1", deletePath);
            }
            deleteIndex = -1;
        }
    };

    private View.OnClickListener downloadBtnNoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            downloadIndex = -1;
        }
    };
    private View.OnClickListener downloadBtnYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogControl.wirelessDismiss();
            if(downloadIndex >= 0){
                // Name, size and path are the values captured when the dialog opened, not re-read
                // from the adapter.
                mListener.onFileDownload(downloadPath, downloadName, downloadSize);
            }
            downloadIndex = -1;
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to defaults: 0 for the event, size and attribute, and null
            // for the strings.
            int broadcastEvent = intent.getIntExtra("broadcastEvent", 0);
            if(broadcastEvent == Consts.WIFI_CMD_ID_FILELIST){
                String fileName = intent.getStringExtra("fileName");
                String fileDate = intent.getStringExtra("fileDate");
                long fileSize = intent.getLongExtra("fileSize", 0);
                String filePath = intent.getStringExtra("filePath");
                int fileAttribute = intent.getIntExtra("fileAttribute", 0);

                // Each file-list broadcast carries the fields of a single file, handed to setFile
                // as one entry.
                fileAdapter.setFile(fileName, fileDate, fileSize, filePath, fileAttribute);
                fileAdapter.notifyDataSetChanged();
            }
            else if(broadcastEvent == Consts.WIFI_CMD_ID_GET_RECORDING){
                int broadcastValue = intent.getIntExtra("broadcastValue", 0);
                // A nonzero value sends the 2001 command with par=0 and leaves the list alone.
                // Zero clears the list and then sends the 3015 request, the same as the
                // WIFI_CMD_ID_STOP_REC branch below.
                if(broadcastValue != 0){
                    SysLog.d("System recording");
                    mListener.onServerComm("?custom=1&cmd=2001&par=0", " ");
                }
                else{
                    SysLog.d("System stop record");
                    fileAdapter.clearFile();
                    mListener.onServerComm("?custom=1&cmd=3015", " ");
                }
            }
            else if(broadcastEvent == Consts.WIFI_CMD_ID_STOP_REC){
                fileAdapter.clearFile();
                mListener.onServerComm("?custom=1&cmd=3015", " ");
            }
            else if(broadcastEvent == Consts.WIFI_CMD_ID_FILE_DELETE){
                // The default of -1 means a missing status, or any status other than 0, leaves the
                // list as it is.
                int broadcastStatus = intent.getIntExtra("broadcastStatus", -1);
                if(broadcastStatus == 0) {
                    SysLog.d("Delete file completed");
                    // The listing starts over at 2016, so the deleted file disappears through the
                    // clear before the 3015 request.
                    mListener.onServerComm("?custom=1&cmd=2016", " ");
                }
            }
        }
    };

    BroadcastReceiver broadcastReceiverBTN = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastEvent = intent.getStringExtra("broadcastEvent");
            // Only the "fg_memory_card" event reloads the listing. Title-button broadcasts
            // carrying any other string are ignored.
            if(broadcastEvent.equals("fg_memory_card")) {
                // 載入記憶卡存儲檔案
                mListener.onServerComm("?custom=1&cmd=2016", null);
            }
        }
    };


    private OnFragmentInteractionListener mListener;

    public MemoryCardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MemoryCardFragment.
     */
    public static MemoryCardFragment newInstance(String param1, String param2) {
        MemoryCardFragment fragment = new MemoryCardFragment();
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
        return inflater.inflate(R.layout.fragment_memory_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rv_file = view.findViewById(R.id.rv_file);
        rv_file_layout = new LinearLayoutManager(getContext());
        rv_file.setLayoutManager(rv_file_layout);
        // Adapter
        fileAdapter = new FileAdapter(R.layout.recyclerview_file, this);
        rv_file.setAdapter(fileAdapter);

        // Both receivers are registered on the activity each time the view is created, and
        // unregistered when it is destroyed. The pairing must stay balanced, or unregisterReceiver
        // throws for a receiver that was never registered.
        IntentFilter broadcastIF = new IntentFilter("broadcastNTInfo");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, broadcastIF, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter broadcastIFBTN = new IntentFilter("broadcastTitleBtn");
        // The initial listing request below uses mListener. It is available because onAttach,
        // which sets it, runs before onViewCreated.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiverBTN, broadcastIFBTN, ContextCompat.RECEIVER_NOT_EXPORTED);

        // 載入記憶卡存儲檔案
        mListener.onServerComm("?custom=1&cmd=2016", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The constructor cannot take the host, so the listener is taken from the attached
        // context. Every command sent from the receivers and dialogs goes through it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering must use the same activity the receivers were registered on in
        // onViewCreated.
        super.onDestroyView();
        // 解除廣播
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(broadcastReceiverBTN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The receivers are already removed with the view, before the listener they call.
        mListener = null;
    }

    @Override
    public void onClick(String event, int position) {
        if(event.equals(FileAdapter.EVENT_DOWNLOAD)){
            SysLog.d("Download file [" + position + "] [" + fileAdapter.getFileName(position) + "]");

            // The dialog opens before the fields below are set. This works because the Yes
            // listener runs only on a later tap, after they are filled.
            DialogControl.wirelessShow(getContext(),
                    getResources().getString(R.string.dialog_download_content),
                    getString(R.string.dialog_download_btn_no),
                    downloadBtnNoListener,
                    getString(R.string.dialog_download_btn_yes),
                    downloadBtnYesListener);
            downloadIndex = position;
            downloadPath = fileAdapter.getFilePath(position);
            downloadName = fileAdapter.getFileName(position);
            downloadSize = fileAdapter.getFileSize(position);
        }
        else if(event.equals(FileAdapter.EVENT_DELETE)){
            SysLog.d("Delete file [" + position + "] [" + fileAdapter.getFilePath(position) + "]");

            DialogControl.wirelessShow(getContext(),
                    getResources().getString(R.string.dialog_delete_content),
                    getString(R.string.dialog_delete_btn_no),
                    deleteBtnNoListener,
                    getString(R.string.dialog_delete_btn_yes),
                    deleteBtnYesListener);
            // The path is read from the adapter now, so deleteBtnYesListener sends this row's file
            // even if the list changes before the user confirms.
            deleteIndex = position;
            deletePath = fileAdapter.getFilePath(position);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
        void onServerComm(String param, String tag);
        void onFileDownload(String fileURI, String filePath, long fileSize);
    }
}
