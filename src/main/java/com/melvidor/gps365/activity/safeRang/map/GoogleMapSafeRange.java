package com.melvidor.gps365.activity.safeRang.map;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * 画围栏用的 Google MapView：setInterceptTouchEvent(true) 时触摸不再交给地图（不平移、不缩放），
 * 而由本 View 的 OnTouchListener 收到，用于手绘围栏。
 */
public class GoogleMapSafeRange extends MapView {

    private boolean interceptTouchEvent = false;

    public GoogleMapSafeRange(Context context) {
        super(context);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }
}
