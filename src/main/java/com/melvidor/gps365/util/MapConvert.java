/*
 * Decides, for a device or playback point shown on a Google map, whether its coordinates pass
 * through unchanged, through MapUtil.GPS_GJ, or through MapUtil.GJ_GPS. The choice rests on three
 * inputs: a region code (from the playback record when it has a non-blank one, otherwise from
 * GpsFieldParser), rectangle tests against a mainland box and Hong Kong, Macau and Taiwan boxes,
 * and whether GpsFieldParser.isWgs84LocateTyp accepts the point's source value. All members are
 * static and hold no state, so calls can come in any order.
 */
package com.melvidor.gps365.util;

import com.google.android.gms.maps.model.LatLng;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.PlaybackDeviceInfo;

public class MapConvert {

    // 港澳台经纬度范围（用于预过滤）
    private static final double HK_MIN_LON = 113.8;
    private static final double HK_MAX_LON = 114.5;
    private static final double HK_MIN_LAT = 22.1;
    private static final double HK_MAX_LAT = 22.5;

    private static final double MACAU_MIN_LON = 113.5;
    private static final double MACAU_MAX_LON = 113.65;
    private static final double MACAU_MIN_LAT = 22.05;
    private static final double MACAU_MAX_LAT = 22.25;

    private static final double TAIWAN_MIN_LON = 119.5;
    private static final double TAIWAN_MAX_LON = 122.0;
    private static final double TAIWAN_MIN_LAT = 21.5;
    private static final double TAIWAN_MAX_LAT = 25.5;

    // 中国大陆外接矩形范围
    private static final double MAINLAND_MIN_LON = 73.66;
    private static final double MAINLAND_MAX_LON = 135.05;
    private static final double MAINLAND_MIN_LAT = 18.15;
    private static final double MAINLAND_MAX_LAT = 53.55;

    /**
     * 是否在中国大陆范围内（外接矩形内，且不在港澳台范围内）
     */
    public static boolean isInMainlandChina(double lon, double lat) {
        // Example: (114.1, 22.3) passes the outer box but falls in the Hong Kong box, so the
        // result is false; (116.4, 39.9) is inside the outer box and in none of the three, so
        // true.
        if (!isInMainlandBoundary(lon, lat)) {
            return false;
        }

        if (isInHongKong(lon, lat) || isInMacau(lon, lat) || isInTaiwan(lon, lat)) {
            return false;
        }

        return true;
    }

    /**
     * Google 地图是否需要 GCJ-02→WGS84 纠偏的地域判断。<br>
     * 港(HK)/澳(MO)/台(TW)：恒定纠偏；<br>
     * 区域码为空、XX 或 CN：仅当经纬度落在港/澳/台经纬度范围内才纠偏；<br>
     * 其他：不纠偏。<br>
     */
    private static boolean needsGcjToWgsForGoogle(DeviceInfo item) {
        if (item == null) {
            return false;
        }

        String regionCode = resolveRegionCode(item, null);
        return needsGcjToWgsForGoogle(regionCode, item.longitude_google, item.latitude_google);
    }

    private static boolean needsGcjToWgsForGoogle(String regionCode) {
        return needsGcjToWgsForGoogle(regionCode, 0, 0);
    }

    private static boolean needsGcjToWgsForGoogle(String regionCode, double longitude, double latitude) {
        // Codes are compared case-sensitively; a playback region is upper-cased by
        // resolveRegionCode, but a device code is used here exactly as GpsFieldParser returns it.
        if ("HK".equals(regionCode) || "MO".equals(regionCode) || "TW".equals(regionCode)) {
            return true;
        }

        // A point of exactly (0, 0) counts as no position, so for it only the HK, MO and TW codes
        // lead to conversion.
        boolean hasLatLng = hasValidLatLng(longitude, latitude);
        boolean inHkRange = hasLatLng && isInHongKong(longitude, latitude);
        boolean inMoRange = hasLatLng && isInMacau(longitude, latitude);
        boolean inTwRange = hasLatLng && isInTaiwan(longitude, latitude);

        if (inHkRange || inMoRange || inTwRange) {
            // Example: ("CN", 121.5, 25.0) lies in the Taiwan box and returns true, while ("US",
            // 121.5, 25.0) returns false.
            return regionCode == null || regionCode.isEmpty() || "XX".equals(regionCode) || "CN".equals(regionCode);
        }
        return false;
    }

    /**
     * 设备区域码是否为中国大陆（CN）。<br>
     */
    private static boolean isMainlandRegion(DeviceInfo item) {
        return isMainlandRegion(resolveRegionCode(item, null));
    }

    private static boolean isMainlandRegion(String regionCode) {
        return "CN".equals(regionCode);
    }

    private static String resolveRegionCode(DeviceInfo item, PlaybackDeviceInfo playbackItem) {
        // A playback region wins only when it has non-blank text, and " hk " becomes "HK".
        if (playbackItem != null && playbackItem.region != null && !playbackItem.region.trim().isEmpty()) {
            return playbackItem.region.trim().toUpperCase();
        }
        return GpsFieldParser.resolveRegionCode(item);
    }

    // Google 地图点位：按 DeviceInfo 判定并转换坐标。
    public static LatLng googleMapLatLngFromDevice(DeviceInfo item, double latitude, double longitude) {
        return convertLatLng(new LatLng(latitude, longitude), item);
    }

    public static LatLng convertLatLng(LatLng latLng, DeviceInfo item) {
        if (item == null) return latLng;
        double lng = latLng.longitude;
        double lat = latLng.latitude;
        // With useGdCoords set, only the GJ_GPS decision in applyGcjToWgsForGoogle applies and the
        // mainland branch below is never reached.
        if (item.useGdCoords) {
            String regionCode = resolveRegionCode(item, null);
            return applyGcjToWgsForGoogle(lat, lng, regionCode, item.icon);
        }
        // Taken when the point is in the mainland box outside the three regions or when the code
        // is "CN", so a "CN" device standing in the Taiwan box ends here and never reaches GJ_GPS.
        if (isInMainlandChina(lng, lat) || isMainlandRegion(item)) {
            // WGS84 定位源转换为 GCJ-02（见 {@link GpsFieldParser#isWgs84LocateTyp}）
            if (GpsFieldParser.isWgs84LocateTyp(item.icon)) {
                // The converted result is read as a "lat,lng" string, latitude first.
                String gps[] = MapUtil.GPS_GJ(lat, lng).split(",");
                lat = Double.valueOf(gps[0]);
                lng = Double.valueOf(gps[1]);
                return new LatLng(lat, lng);
            }
            return new LatLng(lat, lng);
        }

        // Every "CN" code has already returned above, so this converts only for HK, MO or TW
        // codes, or for null, empty or "XX" codes whose point lies in one of the three boxes, and
        // only when isWgs84LocateTyp rejects the source.
        String regionCode = resolveRegionCode(item, null);
        if (needsGcjToWgsForGoogle(regionCode, lng, lat) && !GpsFieldParser.isWgs84LocateTyp(item.icon)) {
            String[] gps = MapUtil.GJ_GPS(lat, lng).split(",");
            lat = Double.valueOf(gps[0]);
            lng = Double.valueOf(gps[1]);
        }

        return new LatLng(lat, lng);
    }

    /**
     * Mirrors the device version, but takes the flag and source from playbackItem and lets a
     * non-blank playback region override the device code; if either argument is null the input
     * LatLng is returned as is.
     */
    public static LatLng convertLatLng(LatLng latLng, DeviceInfo item, PlaybackDeviceInfo playbackItem) {
        if (item == null || playbackItem == null) return latLng;
        double lng = latLng.longitude;
        double lat = latLng.latitude;
        String regionCode = resolveRegionCode(item, playbackItem);
        if (playbackItem.useGdCoords) {
            return applyGcjToWgsForGoogle(lat, lng, regionCode, playbackItem.source);
        }
        if (isInMainlandChina(lng, lat) || isMainlandRegion(regionCode)) {
            if (GpsFieldParser.isWgs84LocateTyp(playbackItem.source)) {
                String gps[] = MapUtil.GPS_GJ(lat, lng).split(",");
                lat = Double.valueOf(gps[0]);
                lng = Double.valueOf(gps[1]);
                return new LatLng(lat, lng);
            }
            return new LatLng(lat, lng);
        }

        if (needsGcjToWgsForGoogle(regionCode, lng, lat) && !GpsFieldParser.isWgs84LocateTyp(playbackItem.source)) {
            String[] gps = MapUtil.GJ_GPS(lat, lng).split(",");
            lat = Double.valueOf(gps[0]);
            lng = Double.valueOf(gps[1]);
        }

        return new LatLng(lat, lng);
    }

    /**
     * Example: region "HK" with a source that isWgs84LocateTyp rejects goes through GJ_GPS; the
     * same point with an accepted source, or with region "US" outside the boxes, comes back
     * unchanged as a new LatLng.
     */
    private static LatLng applyGcjToWgsForGoogle(double lat, double lng, String regionCode, int source) {
        boolean needsTransform = needsGcjToWgsForGoogle(regionCode, lng, lat);
        if (!needsTransform || GpsFieldParser.isWgs84LocateTyp(source)) {
            return new LatLng(lat, lng);
        }
        String[] gps = MapUtil.GJ_GPS(lat, lng).split(",");
        lat = Double.parseDouble(gps[0]);
        lng = Double.parseDouble(gps[1]);
        return new LatLng(lat, lng);
    }

    private static boolean isInMainlandBoundary(double lon, double lat) {
        return lon >= MAINLAND_MIN_LON && lon <= MAINLAND_MAX_LON
                && lat >= MAINLAND_MIN_LAT && lat <= MAINLAND_MAX_LAT;
    }

    private static boolean hasValidLatLng(double longitude, double latitude) {
        return latitude != 0 || longitude != 0;
    }

    private static boolean isInHongKong(double lon, double lat) {
        return lon >= HK_MIN_LON && lon <= HK_MAX_LON && lat >= HK_MIN_LAT && lat <= HK_MAX_LAT;
    }

    private static boolean isInMacau(double lon, double lat) {
        return lon >= MACAU_MIN_LON && lon <= MACAU_MAX_LON && lat >= MACAU_MIN_LAT && lat <= MACAU_MAX_LAT;
    }

    private static boolean isInTaiwan(double lon, double lat) {
        return lon >= TAIWAN_MIN_LON && lon <= TAIWAN_MAX_LON && lat >= TAIWAN_MIN_LAT && lat <= TAIWAN_MAX_LAT;
    }
}
