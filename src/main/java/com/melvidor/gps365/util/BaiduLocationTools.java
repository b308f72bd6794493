package com.melvidor.gps365.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melvidor.gps365.MelviDorApplication;

/**
 * 手机单次定位（百度定位，GCJ-02 坐标）：收到定位后存为 "纬度&经度"（MelviDorApplication.getPhonePosition
 * 读取的 myLocatioin），再交给设置的监听，然后停止定位。
 */
public class BaiduLocationTools {

    private final LocationClient client;
    private BDAbstractLocationListener listener;
    private boolean registered;

    public BaiduLocationTools(Context context) {
        client = new LocationClient(context);
    }

    public void setLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        client.setLocOption(option);
        if (!registered) {
            registered = true;
            client.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    client.stop();
                    MelviDorApplication.getSharedPreferenceUtil()
                            .putString("myLocatioin", location.getLatitude() + "&" + location.getLongitude());
                    if (listener != null) {
                        listener.onReceiveLocation(location);
                    }
                }
            });
        }
        client.start();
    }
}
