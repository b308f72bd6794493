/*
 * Static helpers for activity liveness, map coordinate conversion, Google Play services checks,
 * server and region identification, and storing token fields. convertLatLng decides for each
 * device object whether a point must be converted from GPS coordinates into the map's system.
 * saveTokenInfo copies selected JSON fields into Config and persists them through the
 * application's SharedPreferenceUtil.
 */
package com.melvidor.gps365.util;

import android.app.Activity;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Returns false for a null, finishing or destroyed activity, so callers can skip UI work on a
     * dead screen.
     */
    public static boolean isAvailableActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    public static LatLng convertLatLng(LatLng from) {
        // Uses MelviDorApplication.currentDevice, which may be null; then the point is returned
        // unchanged.
        return CommonUtils.convertLatLng(from, MelviDorApplication.currentDevice);
    }

    /**
     * Converts only when the device does not already use GD coordinates and its type field (icon
     * for DeviceInfo, source for PlaybackDeviceInfo) is a WGS84 type per GpsFieldParser. Any other
     * object or case returns the input point.
     */
    public static LatLng convertLatLng(LatLng latLng, Object device) {
        if (device == null) return latLng;
        if (device instanceof DeviceInfo) {
            DeviceInfo deviceInfo = (DeviceInfo)device;
            if (!deviceInfo.useGdCoords && GpsFieldParser.isWgs84LocateTyp(deviceInfo.icon)) {
                return MapUtil.convert(latLng, CoordinateConverter.CoordType.valueOf("GPS"), Utils.getApp());
            }
        } else if (device instanceof PlaybackDeviceInfo) {
            PlaybackDeviceInfo trackDeviceInfo = (PlaybackDeviceInfo)device;
            if (!trackDeviceInfo.useGdCoords && GpsFieldParser.isWgs84LocateTyp(trackDeviceInfo.source)) {
                return MapUtil.convert(latLng, CoordinateConverter.CoordType.valueOf("GPS"), Utils.getApp());
            }
        }
        return latLng;
    }

    /**
     * Any exception from the availability check counts as not available.
     */
    public static boolean isSupportGoogleService() {
        // 判断谷歌服务是否可用
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Utils.getApp());
            return result == ConnectionResult.SUCCESS;
        }
        catch (Exception e) {
        }

        return false;
    }

    public static boolean isInChina() {
        // Config.ZONE starts at 8, so this returns true until ZONE is changed.
        return Config.ZONE == 8;
    }

    /**
     * Requires an exact, case-insensitive match to one of the three host prefixes. The default
     * SERVER_URL, an address-style URL, matches none and yields the empty string.
     */
    public static String getServerType() {
        String serverType = "";
        String serverUrl = Config.SERVER_URL;
        if (com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(Config.DOMAIN_NAME_PREFIX_239, serverUrl)) {
            return "m";
        } else if (com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(Config.DOMAIN_NAME_PREFIX_191, serverUrl)) {
            return "t";
        } else if (com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(Config.DOMAIN_NAME_PREFIX_117, serverUrl)) {
            return "k";
        }

        return serverType;
    }

    /**
     * Each field has its own try, so a missing or malformed field does not stop the others from
     * being applied.
     */
    public static void saveTokenInfo (JSONObject root) {
        SharedPreferenceUtil sputil = MelviDorApplication.getSharedPreferenceUtil();

        {
            try {
                // getString throws when alert is absent. In that case Config.ALERT keeps its old
                // value and nothing is saved.
                Config.ALERT = root.getString("alert").toUpperCase();
                sputil.putString(Config.ZX_ALERT, Config.ALERT);
            }
            catch (Exception e) {
            }
        }

        {
            try {
                // light and lost are applied only when present. The trimmed text replaces the
                // Config value and is saved under the matching key, so an empty value clears it.
                if (root.has("light")) {
                    String v = root.optString("light", "");
                    Config.MAP_LIGHT_MODELS = (v == null) ? "" : v.trim();
                    sputil.putString(Config.ZX_MAP_LIGHT_MODELS, Config.MAP_LIGHT_MODELS);
                }
            }
            catch (Exception e) {
            }

            try {
                if (root.has("lost")) {
                    String v = root.optString("lost", "");
                    Config.LOST_CONTACT_MODELS = (v == null) ? "" : v.trim();
                    sputil.putString(Config.ZX_LOST_CONTACT_MODELS, Config.LOST_CONTACT_MODELS);
                }
            }
            catch (Exception e) {
            }
        }
    }
}
