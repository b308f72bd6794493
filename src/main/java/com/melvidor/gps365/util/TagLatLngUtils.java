/*
 * Parses a "lat,lng" string that may start with a one-letter a or g prefix and builds an AMap
 * LatLng from it. The LatLng goes through CommonUtils.convertLatLng unless the prefix is a.
 */
package com.melvidor.gps365.util;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

public final class TagLatLngUtils {

    private TagLatLngUtils() {
    }

    /**
     * 解析坐标字符串（可能包含前缀 a/g）。
     *
     * @return [纬度, 经度]，解析失败返回 null
     */
    public static double[] parseLatLngComponents(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return null;
        }
        String coordinateString = timeStr;
        // Example: "a22.5,113.9" loses its prefix, splits into two parts and yields [22.5, 113.9].
        // Three parts or a number that cannot be parsed yield null.
        if (coordinateString.startsWith("a") || coordinateString.startsWith("g")) {
            coordinateString = coordinateString.substring(1);
        }
        String[] parts = coordinateString.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            return new double[]{lat, lng};
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * 解析后转为高德地理编码使用的 GCJ-02 LatLng（前缀 a 的坐标直接返回）。
     */
    public static LatLng toGcjLatLngForAmapGeocode(String timeStr, Object locale) {
        double[] components = parseLatLngComponents(timeStr);
        if (components == null) {
            return null;
        }
        LatLng latLng = new LatLng(components[0], components[1]);
        // Only the a prefix skips conversion; g-prefixed and unprefixed strings go to
        // convertLatLng with the given locale.
        if (timeStr != null && timeStr.startsWith("a")) {
            return latLng;
        }
        return CommonUtils.convertLatLng(latLng, locale);
    }
}
