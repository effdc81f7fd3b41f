/*
 * Adapter that feeds a list of strings to a Spinner. It inflates spinner_item for the closed view
 * and spinner_item_dropdown, with the spinnerBackground colour, for each open row. The count is
 * the list size, and each row's text is the string at its position.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ws.WinCam.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private String TAG          ="SpinnerAdapter";
    /**
     * False silences LOGD; LOGE logs regardless of this flag.
     */
    private boolean printLog    =false;

    private List<String> itemList       =new ArrayList<>();

    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list change what
     * getCount and the views report.
     */
    public SpinnerAdapter(Context tmpContext, List<String> tmpList){
        this.context=tmpContext;

        itemList= tmpList;
    }

    @Override
    public int getCount() {
        LOGD("getCount ["+itemList.size()+"]");

        return itemList.size();
    }

    @Override
    public String getItem(int position) {
        LOGD("getItem ["+position+"]");

        return null;
    }

    @Override
    public long getItemId(int position) {
        LOGD("getItemId ["+position+"]");

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LOGD("getView");

        // Each call inflates a new view with no parent. A position at or past the list size leaves
        // the inflated text unchanged and logs an error.
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
        if(view!=null){
            TextView tv = (TextView)view.findViewById(R.id.tv_spinner_item);

            if(position<itemList.size()){
                tv.setText(itemList.get(position));
            } else{
                LOGE("position over item list size");
            }
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LOGD("getDropDownView");

        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item_dropdown, null);
        if(view!=null){
            TextView tv = (TextView)view.findViewById(R.id.tv_spinner_item);
            view.setBackgroundColor(context.getResources().getColor(R.color.spinnerBackground));

            // Unlike getView, there is no bounds check here, so position must be below the list
            // size.
            tv.setText(itemList.get(position));
          }

        return view;
    }

    private void LOGD(String value){
        if(printLog) {
            Log.d(TAG, value);
        }
    }

    private void LOGE(String value){
        Log.e(TAG, value);
    }
}
