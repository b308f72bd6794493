package com.melvidor.gps365.activity.debug;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.melvidor.gps365.base.BaseAmapViewActivity;

/**
 * 调试：只显示一张高德地图。
 */
public class DebugNewAMapActivity extends BaseAmapViewActivity {

    private MapView mapView;

    @Override
    protected MapView getAMapView() {
        if (mapView == null) {
            mapView = new MapView(this);
        }
        return mapView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAMapView());
    }
}
