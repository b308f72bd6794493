package com.melvidor.gps365.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.blankj.utilcode.util.ImageUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;

/**
 * 带高德地图的页面基类：子类经 getAMapView() 给出布局中的 MapView，本类把 Activity 的生命周期
 * 转给它，并在 onCreate 后提供 mAmap。
 */
public abstract class BaseAmapViewActivity<T extends ViewBinding> extends BaseActivity<T> {

    protected AMap mAmap;

    private static final int[] MARKERS = {R.drawable.m0_amap, R.drawable.m1_amap, R.drawable.m2_amap,
            R.drawable.m3_amap, R.drawable.m4_amap, R.drawable.m5_amap, R.drawable.m6_amap, R.drawable.m7_amap,
            R.drawable.m8_amap, R.drawable.m9_amap, R.drawable.m10_amap};

    protected abstract MapView getAMapView();

    /** 当前设备的地图图标：预设 0~10 为 m0_amap~m10_amap，其它为 m11_amap */
    protected Bitmap getMapMarkerBitmap() {
        DeviceInfo device = getCurrentDevice();
        int marker = device != null ? device.marker : 0;
        return ImageUtils.getBitmap(marker >= 0 && marker < MARKERS.length ? MARKERS[marker] : R.drawable.m11_amap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAMapView().onCreate(savedInstanceState);
        mAmap = getAMapView().getMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAMapView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAMapView().onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getAMapView().onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAMapView().onDestroy();
    }
}
