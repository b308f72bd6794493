/*
 * Hosts the Google Maps variant of the tag-location page. initMap only embeds the MapView and
 * requests the map asynchronously. onMapReady converts the incoming point via
 * initialLatLngForGoogleMap, stores it back in selectedLat and selectedLng, places a non-draggable
 * device marker and centres there at zoom 16. A camera-move listener then keeps the marker and the
 * selected fields on the camera target, which the base class returns on Save. The other lifecycle
 * overrides forward each callback to the MapView.
 */
package com.melvidor.gps365.activity.tag;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvidor.gps365.util.DeviceMarkerIconFactory;
import com.melvidor.gps365.util.MapConvert;
import com.melvidor.gps365.util.MapUtil;

/** 标记位置：谷歌地图实现，使用设备图钉（DeviceMarkerIconFactory）；图钉随地图中心移动 */
public class TagLocationGoogleActivity extends BaseTagLocationActivity implements OnMapReadyCallback {

    private MapView mapView;
    private GoogleMap googleMap;
    private Marker marker;

    @Override
    protected void initMap(Bundle savedInstanceState) {
        mapView = new MapView(this);
        mapContainer.addView(mapView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mapView.onCreate(savedInstanceState);
        // Until onMapReady fires, selectedLat and selectedLng still hold the unconverted intent
        // values, so a Save tapped before then returns those.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        LatLng latLng = initialLatLngForGoogleMap();
        // Writing the converted point back means that saving without moving the map returns this
        // converted position rather than the raw input.
        selectedLat = latLng.latitude;
        selectedLng = latLng.longitude;
        marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(DeviceMarkerIconFactory.googleIcon(this, getCurrentDevice()))
                .draggable(false)); // 图钉不可拖拽
        marker.setZIndex(50f);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // This fires repeatedly while the camera moves, so the marker tracks the centre
        // continuously and Save reads the latest target.
        googleMap.setOnCameraMoveListener(() -> {
            if (googleMap != null && marker != null) {
                LatLng target = googleMap.getCameraPosition().target;
                marker.setPosition(target);
                selectedLat = target.latitude;
                selectedLng = target.longitude;
            }
        });
    }

    /**
     * 根据调用方地图类型计算谷歌地图上的图钉经纬度：
     * - 来自高德且不在中国大陆：用 MapUtil.GJ_GPS 转换
     * - 来自谷歌：直接使用
     * - 其他：按设备转换
     */
    private LatLng initialLatLngForGoogleMap() {
        LatLng sourceLatLng = new LatLng(selectedLat, selectedLng);
        if (BaseTagLocationActivity.MAP_TYPE_AMAP.equals(currentMapType)) {
            // 来自高德地图：不在中国大陆时转换
            if (!MapConvert.isInMainlandChina(sourceLatLng.longitude, sourceLatLng.latitude)) {
                // GJ_GPS returns the point as "lat,lng" text; element 0 becomes latitude and
                // element 1 longitude. An AMap point inside mainland China falls through and is
                // used unchanged.
                String gpsPlatLon = MapUtil.GJ_GPS(sourceLatLng.latitude, sourceLatLng.longitude);
                String[] gpsArray = gpsPlatLon.split(",");
                return new LatLng(Double.parseDouble(gpsArray[0]), Double.parseDouble(gpsArray[1]));
            }
            return sourceLatLng;
        }
        if (BaseTagLocationActivity.MAP_TYPE_GOOGLE.equals(currentMapType)) {
            // 来自谷歌地图，直接用
            return sourceLatLng;
        }
        // 既不是高德也不是谷歌：按设备转换为谷歌坐标
        return MapConvert.googleMapLatLngFromDevice(getCurrentDevice(), selectedLat, selectedLng);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is assigned in initMap; the null check covers lifecycle callbacks that arrive if
        // it never was.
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
