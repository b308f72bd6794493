/*
 * Base for the pick-a-location screen. A static launcher picks the Google or AMap subclass from
 * Config.mapType and passes the starting point and the caller's map type as intent extras.
 * onCreate copies those extras into shared protected fields, then hands off to the subclass's
 * initMap. The Save button returns whatever selectedLat and selectedLng hold when tapped, and the
 * map subclasses overwrite those fields as the camera moves, so the result is the last map centre.
 */
package com.melvidor.gps365.activity.tag;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;

/**
 * 标记位置页面基类
 * 图钉不可拖拽，移动地图时图钉随地图中心移动，保存时返回所选经纬度。
 */
public abstract class BaseTagLocationActivity extends BaseActivity {

    public static final String MAP_TYPE_GOOGLE = "g";
    public static final String MAP_TYPE_AMAP = "a";

    /**
     * Fallback starting point, used as the getDoubleExtra default when the launching intent
     * carries no initial_lat or initial_lng.
     */
    protected double selectedLat = 22.543096;
    protected double selectedLng = 114.057865;
    /**
     * Map type this page itself runs on ("g" or "a"); it is echoed back in the result under
     * "mapType" only when non-null.
     */
    protected String mapType;
    /** 调用方当前地图类型：a=高德, g=谷歌，用于转换传入的坐标 */
    protected String currentMapType;
    protected FrameLayout mapContainer;

    /** 启动本页，Config.mapType 为 2 时用谷歌地图（mapType=g），否则用高德地图（mapType=a） */
    public static void startTagLocationActivity(BaseActivity activity, int requestCode, double latGoogle, double lngGoogle, String currentMapType) {
        int type = Config.mapType;
        // Any Config.mapType other than 2, for example 0 or 1, selects the AMap page with mapType
        // "a".
        Class<?> clazz = (type == 2) ? TagLocationGoogleActivity.class : TagLocationAMapActivity.class;
        String mapType = (type == 2) ? MAP_TYPE_GOOGLE : MAP_TYPE_AMAP;
        Intent intent = new Intent(activity, clazz);
        // 传入图钉初始经纬度
        intent.putExtra("initial_lat", latGoogle);
        intent.putExtra("initial_lng", lngGoogle);
        intent.putExtra("map_type", mapType);
        intent.putExtra("current_map_type", currentMapType);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 启动本页并传入当前设备的谷歌坐标 */
    public static void startTagLocationActivity(BaseActivity activity, int requestCode) {
        // Passes null as the caller's map type, so each subclass sends these coordinates through
        // its device-based conversion branch.
        startTagLocationActivity(activity, requestCode, 
            activity.getCurrentDevice().latitude_google, 
            activity.getCurrentDevice().longitude_google,
            null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_location_common);
        setTitle(R.string.tag_location_title);
        mapContainer = findViewById(R.id.map_container);
        // 图钉经纬度：由调用方传入，无则用深圳默认
        double initLat = getIntent().getDoubleExtra("initial_lat", selectedLat);
        double initLng = getIntent().getDoubleExtra("initial_lng", selectedLng);
        selectedLat = initLat;
        selectedLng = initLng;
        mapType = getIntent().getStringExtra("map_type");
        currentMapType = getIntent().getStringExtra("current_map_type");
        // Save reads the fields at tap time, so it returns the latest map centre once a subclass
        // has updated them.
        setRightFinish(R.string.save, view -> {
            Intent result = new Intent();
            result.putExtra("lat", selectedLat);
            result.putExtra("lng", selectedLng);
            if (mapType != null) {
                result.putExtra("mapType", mapType);
            }
            setResult(RESULT_OK, result);
            finish();
        });
        // initMap runs last because subclasses read selectedLat, selectedLng and currentMapType,
        // which must already hold the intent values.
        initMap(savedInstanceState);
    }

    /** 子类在此实现地图初始化 */
    protected abstract void initMap(Bundle savedInstanceState);
}
