/*
 * Keeps a list of Bluetooth LE devices and shows each as a RecyclerView row with its name, MAC and
 * RSSI. The add overloads reject empty fields and any MAC already listed. None of the add or
 * remove methods notifies the RecyclerView, so the caller must do that after changing the list.
 * Tapping a row hands its position and shown values to the onBLEAdapter callback given at
 * construction. The refresh view is a separate container whose inflated content starts at zero
 * height and opens when its visible height is set; BLEListHold can wrap either a row layout or one
 * of these.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.R;

import java.util.ArrayList;
import java.util.List;

public class BLEListAdapter extends RecyclerView.Adapter<BLEListAdapter.BLEListHold> {
    String tag = "BLEListAdapter";

    int ITEM_HEADER = 0;
    int ITEM_MEMBER = 1;

    List<BLEInfo> listBLEInfo = new ArrayList<>();
    onBLEAdapter bleAdapter;
    Context cContext;

    public BLEListAdapter(Context context, onBLEAdapter itemClick) {
        bleAdapter = itemClick;
        cContext = context;
    }

    /**
     * Returns true only when the device was appended. An empty name, MAC or RSSI, or a MAC equal
     * to one already stored, gives false. A null argument throws NullPointerException at isEmpty.
     */
    public boolean add(String name, String mac, String rssi) {
        if((name.isEmpty()) || (mac.isEmpty()) || (rssi.isEmpty()))
            return false;

        int i;
        for(i=0; i<listBLEInfo.size(); i++) {
            if((listBLEInfo.get(i).getMac() != null) && (listBLEInfo.get(i).getMac().equals(mac))) {
                return false;
            }
        }

        listBLEInfo.add(new BLEInfo(name, mac, rssi));
        return true;
    }

    /**
     * Makes the same checks as the three-string add and also stores the paired flag.
     */
    public boolean add(String name, String mac, String rssi, boolean bPaired) {
        if((name.isEmpty()) || (mac.isEmpty()) || (rssi.isEmpty()))
            return false;

        int i;
        for(i=0; i<listBLEInfo.size(); i++) {
            if((listBLEInfo.get(i).getMac() != null) && (listBLEInfo.get(i).getMac().equals(mac))) {
                return false;
            }
        }

        listBLEInfo.add(new BLEInfo(name, mac, rssi, bPaired));
        return true;
    }

    /**
     * Has no RSSI to check. The entry gets "0" as its RSSI, along with the given connected flag.
     */
    public boolean add(String name, String mac, boolean bConnected) {
        if((name.isEmpty()) || (mac.isEmpty()))
            return false;

        int i;
        for(i=0; i<listBLEInfo.size(); i++) {
            if((listBLEInfo.get(i).getMac() != null) && (listBLEInfo.get(i).getMac().equals(mac))) {
                return false;
            }
        }

        listBLEInfo.add(new BLEInfo(name, mac, bConnected));
        return true;
    }

    /**
     * Positions at or past the end are ignored; a negative position makes the list throw.
     */
    public void remove(int position) {
        if(listBLEInfo.size() > position)
            listBLEInfo.remove(position);
    }

    /**
     * Replaces the list object rather than clearing it.
     */
    public void removeAll() { listBLEInfo = new ArrayList<>(); }

    /**
     * Throws for a position outside the list.
     */
    public BLEInfo get(int position) { return listBLEInfo.get(position); }

    public int size() { return listBLEInfo.size(); }

    public interface onBLEAdapter {
        void onClick(int position, String name, String mac, String rssi);
    }

    /**
     * An inner class, so each instance holds a reference to its adapter. paired and connected
     * default to false.
     */
    public class BLEInfo {
        String strName;             //  ble device name
        String strMac;              //  ble mac
        String strRSSI;             //  ble rssi
        boolean bPaired = false;
        boolean bConnected = false;

        public BLEInfo() {}

        public BLEInfo(String name, String mac, String rssi) {
            strName = name;
            strMac = mac;
            strRSSI = rssi;
            bPaired = false;
        }

        public BLEInfo(String name, String mac, String rssi, boolean paired) {
            strName = name;
            strMac = mac;
            strRSSI = rssi;
            bPaired = paired;
        }

        public BLEInfo(String name, String mac, boolean connected) {
            strName = name;
            strMac = mac;
            // No RSSI is passed to this constructor, so it is set to "0".
            strRSSI = "0";
            bConnected = connected;
        }

        public String getName() { return strName; }
        public String getMac() { return strMac; }
        public String getRSSI() { return strRSSI; }
        public boolean getPaired() { return bPaired; }
        public boolean getConnected() { return bConnected; }
    }

    @NonNull
    @Override
    public BLEListHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is only logged; every row uses the same layout.
        LOGD("onCreateViewHolder ["+viewType+"]");

        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_blelist, parent, false);
        return new BLEListHold(relativeLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull BLEListHold holder, int position) {
        // Values are read at bind time and captured by the click listener, which reports them with
        // the bound position.
        final String name = get(position).getName();
        final String mac = get(position).getMac();
        final String rssi = get(position).getRSSI();

        holder.tv_name.setText(name);
        holder.tv_mac.setText(mac);
        holder.tv_rssi.setText(rssi);

        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleAdapter.onClick(position, name, mac, rssi);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listBLEInfo.size();
    }

    public static class BLEListHold extends RecyclerView.ViewHolder {
        public RelativeLayout rl_item;
        public TextView tv_name;
        public TextView tv_mac;
        public TextView tv_rssi;
        public ImageView iv_paired;

        /**
         * Set only by the constructor that takes a refresh view; null for rows inflated from
         * recyclerview_blelist.
         */
        public refresh refresh;

        public BLEListHold(@NonNull RelativeLayout itemView) {
            super(itemView);

            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_ble_item);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_mac = (TextView) itemView.findViewById(R.id.tv_mac);
            tv_rssi = (TextView) itemView.findViewById(R.id.tv_rssi);
            iv_paired = (ImageView) itemView.findViewById(R.id.iv_paired);
        }

        public BLEListHold(refresh refresh) {
            super(refresh);

            // Views are looked up inside the refresh's inflated content, so each field is null
            // unless recyclerview_blelistscanning holds that id.
            rl_item = (RelativeLayout) refresh.findViewById(R.id.rl_ble_item);
            tv_name = (TextView) refresh.findViewById(R.id.tv_name);
            tv_mac = (TextView) refresh.findViewById(R.id.tv_mac);
            tv_rssi = (TextView) refresh.findViewById(R.id.tv_rssi);
            iv_paired = (ImageView) refresh.findViewById(R.id.iv_paired);

            this.refresh = refresh;
        }
    }

    public class refresh extends RelativeLayout {

        public refresh(@NonNull Context context) {
            super(context);
            init();
        }

        RelativeLayout mContentLayout;
        public void init() {
            // 设置ViewGroup LayoutParams
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            setLayoutParams(layoutParams);
            // 设置子View LayoutParams
            setPadding(0, 0, 0, 0);
            // Inflated without a parent, then added with explicit params of full width and height
            // 0, so the content stays hidden until setVisibleHeight enlarges it.
            mContentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_blelistscanning, null);
            RelativeLayout.LayoutParams levLayoutParameters = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            addView(mContentLayout, levLayoutParameters);

            LOGD("init I height ["+getMeasuredHeight()+"] width ["+getMeasuredWidth()+"]");
            // Unspecified measure specs let the container compute its natural size before it is
            // attached; the two logs show the measured size before and after.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); // 测量ViewGroup自己的高度大小
            LOGD("init II height ["+getMeasuredHeight()+"] width ["+getMeasuredWidth()+"]");
        }

        /**
         * Writes the height into the content's layout params, and setLayoutParams then requests a
         * new layout. For example, 120 makes the content 120 pixels tall, and 0 hides it again.
         */
        public void setVisibleHeight(int height) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mContentLayout.getLayoutParams();

            LOGD("setVisibleHeight I ["+layoutParams.width+"] ["+layoutParams.height+"]");
            layoutParams.height = height;
            mContentLayout.setLayoutParams(layoutParams);
            LOGD("setVisibleHeight II ["+layoutParams.width+"] ["+layoutParams.height+"]");
        }

        /**
         * Reads the height from the layout params rather than the measured height, so it returns 0
         * until setVisibleHeight changes it.
         */
        public int getVisibleHeight() {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mContentLayout.getLayoutParams();
            return layoutParams.height;
        }
    }

    private void LOGD(String s) { Log.d(tag, s); }
}
