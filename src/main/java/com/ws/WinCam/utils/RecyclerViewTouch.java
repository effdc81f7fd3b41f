/*
 * RecyclerView subclass whose three constructors pass their arguments straight to RecyclerView.
 * Beyond them it holds two float fields that start at -1 and a debug log helper, and overrides
 * nothing, so it behaves as a plain RecyclerView.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewTouch extends RecyclerView {
    private String tag = "RecyclerViewTouch";

    private float lastY=-1;
    private float deltaY=-1;

    public RecyclerViewTouch(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewTouch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewTouch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void LOGD(String value){
        Log.d(tag, value);
    }
}
