/*
 * Backs a RecyclerView list of files. Each row shows the file's name, a readable size and the
 * modified date, and taps on its three icons reach an OnLocalFileAdapter listener as an event
 * string plus the row index. The adapter owns its list, which setFile appends to and removeItem
 * shrinks; neither notifies the RecyclerView, so callers must do that after a change. The context
 * stored in onCreateViewHolder is used while binding, both for the press tint and for the logged
 * path.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.FileViewHolder> {

    private OnLocalFileAdapter mListen;
    private Context context;
    private String TAG = LocalFileAdapter.class.getSimpleName();
    private List<File> fileList;
    /**
     * Layout resource inflated for every row; its root must be a LinearLayout that holds the six
     * views FileViewHolder looks up.
     */
    private int LayoutID;

    /**
     * Event names sent to the listener: EVENT_PLAY comes from the type icon, EVENT_PLAY_GPS from
     * the play icon and EVENT_DELETE from the delete icon.
     */
    public static String EVENT_DELETE = "eventDelete";
    public static String EVENT_PLAY = "eventPlay";
    public static String EVENT_PLAY_GPS = "eventPlayGPS";

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_type;
        public ImageView iv_play;
        public ImageView iv_delete;

        public TextView tv_name;
        public TextView tv_date;
        public TextView tv_size;

        public FileViewHolder(LinearLayout layout) {
            super(layout);
            iv_type = (ImageView)layout.findViewById(R.id.iv_type);
            iv_play = (ImageView)layout.findViewById(R.id.iv_play);
            iv_delete = (ImageView)layout.findViewById(R.id.iv_delete);

            tv_name = (TextView)layout.findViewById(R.id.tv_name);
            tv_date = (TextView)layout.findViewById(R.id.tv_date);
            tv_size = (TextView)layout.findViewById(R.id.tv_size);
        }
    }

    public LocalFileAdapter(int LayoutID, OnLocalFileAdapter mListen) {
        this.LayoutID = LayoutID;
        this.mListen = mListen;

        fileList = new ArrayList<File>();
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(LayoutID, parent, false);
        FileViewHolder fileViewHolder = new FileViewHolder(linearLayout);

        context = parent.getContext();

        return fileViewHolder;
    }

    /**
     * The listeners capture index as the position at bind time, so after removeItem the rows must
     * be rebound for taps to report the right entry.
     */
    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, final int index) {
        LOGD("onBindViewHolder [" + index + "] [" + FileUtils.getFilePath(context) +  fileList.get(index).getName() + "]");

        holder.tv_name.setText(fileList.get(index).getName());
        holder.tv_size.setText(calFileSize(fileList.get(index).length()));
        holder.tv_date.setText(TimeToDate(fileList.get(index).lastModified()));

        // Logs the last three characters, or the whole name when it is shorter.
        LOGD("[" + fileList.get(index).getName().substring(Math.max(0, fileList.get(index).getName().length() - 3)) + "]");

        holder.iv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListen.onClick(EVENT_PLAY, index);
            }
        });

        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListen.onClick(EVENT_PLAY_GPS, index);
            }
        });

        final ImageView iv_play = holder.iv_play;

        // Tints the icon with item_press_color while pressed and back to black on release or
        // cancel. Returning false leaves the event unconsumed, so the click listener still fires.
        holder.iv_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        iv_play.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.item_press_color)));

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {

                        iv_play.setImageTintList(ColorStateList.valueOf(Color.parseColor("#000000")));

                        break;
                    }
                }

                return false;
            }
        });

        final ImageView iv_delete = holder.iv_delete;

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListen.onClick(EVENT_DELETE, index);
            }
        });

        holder.iv_delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        iv_delete.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.item_press_color)));

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        iv_delete.setImageTintList(ColorStateList.valueOf(Color.parseColor("#000000")));

                        break;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Appends rather than replaces, so calling it again with the same files lists them twice.
     */
    public void setFile(List<File> fileList) {
        this.fileList.addAll(fileList);
    }

    public String getFileName(int index) {
        return fileList.get(index).getName();
    }

    public void removeItem(int index) {
        this.fileList.remove(index);
    }

    /**
     * Divides by 1024 at each step while the value is above 1024, so exactly 1024 bytes shows as
     * "1024.00 b". Example: 1536000 bytes is 1500 Kb, which is still above 1024, so it shows as
     * "1.46 Mb".
     */
    private String calFileSize(float len) {
        if (len > 1024) {
            float kb = len / 1024;

            if (kb > 1024) {
                float mb = kb / 1024;

                if (mb > 1024) {
                    float gb = mb / 1024;

                    return String.format("%4.2f Gb", gb);
                }

                return String.format("%4.2f Mb", mb);
            }

            return String.format("%4.2f Kb", kb);
        }

        return String.format("%4.2f b", len);
    }

    /**
     * Formats in the device's default time zone, making a new formatter on each call.
     */
    private String TimeToDate(long time) {
        // "HH" is the 24-hour clock, so morning and afternoon times differ.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time);

        return sdf.format(calendar.getTime());
    }

    private void LOGD(String str) {
        Log.d(TAG, str);
    }

    /**
     * event is one of the EVENT_ constants, and index is the row's position when it was bound.
     */
    public interface OnLocalFileAdapter {
        void onClick(String event, int index);
    }
}
