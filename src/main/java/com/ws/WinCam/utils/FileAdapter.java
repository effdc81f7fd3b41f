/*
 * Backs a RecyclerView list of files held as five parallel lists, one entry per file at the same
 * index. setFile fills the lists and clearFile empties them. Each row shows the name, the date and
 * a human-readable size. Its download and delete icons report the row position, with an event
 * string, to the OnFileAdapter listener given at construction. The getters take the same indexes
 * that the listener reports.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.R;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private String TAG = "FileAdapter";
    private Context context;
    private int LayoutID;
    /**
     * Parallel lists: index i of each describes the same file. They stay aligned because setFile
     * appends to all five and clearFile empties all five.
     */
    private List<String> fileName;
    private List<String> fileDate;
    private List<Long> fileSize;
    private List<String> filePath;
    private List<Integer> fileAttrib;

    /**
     * Receives EVENT_DOWNLOAD or EVENT_DELETE together with the row index.
     */
    public interface OnFileAdapter {
        void onClick(String action,int position);
    }

    public static String EVENT_DOWNLOAD = "download";
    public static String EVENT_DELETE = "delete";


    private OnFileAdapter mListener;

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        //这个方法中拿到的是 inflate方法中加载的layout的顶层 即： linearLayout
        //所以可以在此findViewById查找控件
        public ImageView iv_type;
        public ImageView iv_download;
        public ImageView iv_delete;
        public TextView tv_name;
        public TextView tv_date;
        public TextView tv_size;

        public FileViewHolder(LinearLayout v) {
            super(v);
            iv_type = v.findViewById(R.id.iv_type);
            iv_download = v.findViewById(R.id.iv_download);
            iv_delete = v.findViewById(R.id.iv_delete);
            tv_name = v.findViewById(R.id.tv_name);
            tv_date = v.findViewById(R.id.tv_date);
            tv_size = v.findViewById(R.id.tv_size);
        }
    }


    public FileAdapter(int id, OnFileAdapter listener) {
        LayoutID = id;
        fileName = new ArrayList<String>();
        fileDate = new ArrayList<String>();
        fileSize = new ArrayList<Long>();
        filePath = new ArrayList<String>();
        fileAttrib = new ArrayList<Integer>();

        mListener = listener;
    }

    /**
     * Appends without notifying the RecyclerView, so new rows appear only after the caller signals
     * a data change.
     */
    public void setFile(String name, String date, long size,String path,int attrib) {
        fileName.add(name);
        fileDate.add(date);
        fileSize.add(size);
        filePath.add(path);
        fileAttrib.add(attrib);

    }

    public String getFileName(int position) {
        return fileName.get(position);
    }

    public long getFileSize(int position) {
        return fileSize.get(position);
    }

    public String getFilePath(int position) {
        return filePath.get(position);
    }

    /**
     * Returns true only if there was something to remove. The removal is announced with the size
     * taken before the lists are emptied, so the range covers every former row.
     */
    public boolean clearFile() {
        if (fileName.size()!=0) {
            notifyItemRangeRemoved(0, fileName.size());
            fileName.clear();
            fileDate.clear();
            fileSize.clear();
            filePath.clear();
            fileAttrib.clear();
            LOGD("clearFile [" + fileName.size() + "]");
            return true;
        }

        return false;

    }

    /**
     * Divides by 1024 for each unit step and uses a strict greater-than. So 1024 stays "1024.00
     * b", 1536 gives "1.50 Kb" and 3145728 gives "3.00 Mb". Gb is the largest unit, however big
     * the value.
     */
    private String calFileSize(double size) {
        LOGD("calFileSize [" + size + "]");
        if (size > 1024) {
            size = size / 1024;
            if (size > 1024) {
                size = size / 1024;
                if (size > 1024) {
                    size = size / 1024;
                    return String.format("%4.2f Gb", size);
                } else {
                    return String.format("%4.2f Mb", size);
                }
            } else {
                return String.format("%4.2f Kb", size);
            }
        } else {
            return String.format("%4.2f b", size);
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建新View(View持有者) 被LayoutManager 所调用
        //每当加载一个条目视图时，就调用onCreateViewHolder方法，该方法创建并初始化RecyclerView.ViewHolder,负责渲染出相应类型的试图，填充布局文件
        //LinearLayout从LayoutID对应的布局中创建一个View
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(LayoutID, parent, false);
        FileViewHolder vh = new FileViewHolder(linearLayout);
        // The context is taken from the parent so that onBindViewHolder can load bitmaps with it.
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        LOGD("[" + position + "] [" + fileSize.get(position) + "]");

        //获取被持有View里面相应的数据进行赋值
        holder.tv_name.setText(fileName.get(position));
        holder.tv_date.setText(fileDate.get(position));
        holder.tv_size.setText(calFileSize(fileSize.get(position)));
        if (fileName.get(position).substring(fileName.get(position).length() - 4).equals(".jpg")) {
            holder.iv_type.setImageBitmap(Sysutils.LoadBitmap(context, R.mipmap.video));
        } else {
            holder.iv_type.setImageBitmap(Sysutils.LoadBitmap(context, R.mipmap.video));
        }

        // Bit 0 of the attribute is tested with a mask, so values such as 0x01 and 0x03 both
        // match.
        if ((fileAttrib.get(position)&0x01) != 0) {
            holder.iv_type.setImageBitmap(Sysutils.LoadBitmap(context, R.mipmap.video));
        }
        // The handler captures the position given at bind time, so the listener receives that
        // index. A row rebound at another position gets new handlers.
        holder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGD("Click download [" + position + "]");
                mListener.onClick(EVENT_DOWNLOAD, position);
            }
        });

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGD("Click delete [" + position + "]");
                mListener.onClick(EVENT_DELETE, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the name list alone, which relies on the five lists staying
        // aligned.
        return fileName.size();
    }

    private void LOGD(String text) {
        Log.d(TAG, text);
    }
}
