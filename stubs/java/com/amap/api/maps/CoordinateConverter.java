// Stand-in for com.amap.api.maps.CoordinateConverter (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * GPS (WGS-84) points get the published WGS-84 to GCJ-02 offset (none outside China's box); other
 * sources are returned as they are.
 */
public class CoordinateConverter {
    public enum CoordType { BAIDU, GPS }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter(Context context) {}

    public CoordinateConverter from(CoordType type) { from = type; return this; }

    public CoordinateConverter coord(LatLng latLng) { coord = latLng; return this; }

    public LatLng convert() {
        if (coord == null || from != CoordType.GPS) return coord;
        double lat = coord.latitude, lng = coord.longitude;
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return coord;
        double a = 6378245.0, ee = 0.00669342162296594323, x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(y) + 40.0 * sin(y / 3.0)) * 2.0 / 3.0
                + (160.0 * sin(y / 12.0) + 320 * sin(y / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(x) + 40.0 * sin(x / 3.0)) * 2.0 / 3.0
                + (150.0 * sin(x / 12.0) + 300.0 * sin(x / 30.0)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat), magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lng + dLng);
    }

    private static double sin(double v) { return Math.sin(v * Math.PI); }

    private static double wave(double x) { return (20.0 * sin(6.0 * x) + 20.0 * sin(2.0 * x)) * 2.0 / 3.0; }
}
