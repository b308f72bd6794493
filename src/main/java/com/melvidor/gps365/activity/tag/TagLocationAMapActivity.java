/*
 * Hosts the AMap variant of the tag-location page. It embeds an AMap MapView in the base class's
 * container and converts the incoming point according to the caller's map type. It then drops a
 * non-draggable device marker there and centres the camera on it at zoom 16. A camera listener
 * keeps the marker on the camera target and writes that target into selectedLat and selectedLng,
 * which the base class returns on Save. The remaining lifecycle overrides forward each callback to
 * the MapView.
 */
package com.melvidor.gps365.activity.tag;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.melvidor.gps365.util.CommonUtils;
import com.melvidor.gps365.util.DeviceMarkerIconFactory;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;

/** 标记位置：高德地图实现，使用设备图钉（DeviceMarkerIconFactory）；图钉随地图中心移动 */
public class TagLocationAMapActivity extends BaseTagLocationActivity {

    private MapView mapView;
    private AMap aMap;
    private Marker marker;

    @Override
    protected void initMap(Bundle savedInstanceState) {
        mapView = new MapView(this);
        mapContainer.addView(mapView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The MapView gets its onCreate with the saved state before getMap is called; the
        // overrides below forward the later lifecycle calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setTouchPoiEnable(false); // 禁止点击地图上的 POI
        // Map text sits at z-index 0, below the z-index of 50 given to the marker after it is
        // added.
        aMap.setMapTextZIndex(0);
        
        // 根据调用方地图类型转换坐标
        if (BaseTagLocationActivity.MAP_TYPE_GOOGLE.equals(currentMapType)) {
            // 来自谷歌地图：不在中国大陆时用 MapUtil.GPS_GJ 转换
            if (!MapConvert.isInMainlandChina(selectedLng, selectedLat)) {
                // GPS_GJ returns the point as "lat,lng" text; element 0 is parsed as latitude and
                // element 1 as longitude. For "g" inside mainland China the point is kept
                // unchanged.
                String gjPlatLon = MapUtil.GPS_GJ(selectedLat, selectedLng);
                String[] gjArray = gjPlatLon.split(",");
                selectedLat = Double.parseDouble(gjArray[0]);
                selectedLng = Double.parseDouble(gjArray[1]);
            }
        } else if (!BaseTagLocationActivity.MAP_TYPE_AMAP.equals(currentMapType)) {
            // 既不是高德也不是谷歌：按设备转换坐标
            LatLng tagPos = CommonUtils.convertLatLng(new LatLng(selectedLat, selectedLng), getCurrentDevice());
            // This branch is also reached when currentMapType is null, as with the two-argument
            // launcher; only "a" skips conversion entirely.
            selectedLat = tagPos.latitude;
            selectedLng = tagPos.longitude;
        }
        // The marker and camera use the possibly converted fields, so Save without moving the map
        // returns the converted point, not the raw input.
        LatLng latLng = new LatLng(selectedLat, selectedLng);
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(DeviceMarkerIconFactory.amapIcon(this, getCurrentDevice()))
                .draggable(false)); // 图钉不可拖拽
        marker.setZIndex(50f);
        // 镜头移到图钉位置，缩放级别 16
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // This runs on every camera step, not only when movement finishes, so Save
                // reflects the centre even mid-gesture; onCameraChangeFinish adds nothing.
                if (cameraPosition != null && cameraPosition.target != null && marker != null) {
                    LatLng target = cameraPosition.target;
                    marker.setPosition(target);
                    selectedLat = target.latitude;
                    selectedLng = target.longitude;
                }
            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is assigned in initMap during onCreate; the null check covers callbacks that
        // arrive if it was never assigned.
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }
}
